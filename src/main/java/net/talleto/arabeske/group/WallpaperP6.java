package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p6: the p3 lattice with 6-fold centres at the lattice points, 3-fold centres at the centroids
 * (both kinds now exchanged by the half turn) and 2-fold centres at the edge midpoints.
 */
public class WallpaperP6 extends WallpaperP3 {

    private static WallpaperP6 instance;

    protected WallpaperP6() {}

    public static WallpaperP6 getInstance() {
	if (instance == null)
	    instance = new WallpaperP6();
	return instance;
    }

    public String getName() { return "p6"; }
    public int getOrder() { return 6; }

    public double getRotationAngle() { return Math.PI / 3.0; }
    // all six centroids around the origin are of one kind
    public double getSecondaryAngleStep() { return Math.PI / 3.0; }
    // the nearest centroids lie across the three edges of its triangle
    public double getSecondaryCircleRadius() { return 1.0 / ROOT3; }
    /**
     * The three nearest centroids lie at 30°, 150° and 270°, each 1/√3 ≈ 0.577 from the origin.
     */
    public double getSecondaryStartAngle() { return Math.PI / 6.0; }
    public double getSecondaryCircleStep() { return 2.0 * Math.PI / 3.0; }
    // the other centroid (0, 1/sqrt3), the half turn image of the secondary centre
    public double getMirrorOffsetX() { return 0.0; }
    public double getMirrorOffsetY() { return 1.0 / ROOT3; }

    /**
     * The mirrors flag is ignored, since p6 has rotations only.
     */
    protected void replicate(PatternSource p, boolean mirrors) {
	p.rotateSymmetric(6);
    }

    protected void replicate(DropSource e, boolean mirrors) {
	e.rotateSymmetric(6);
    }

    /**
     * Replaces the p3 marks entirely; super.markCell is not called.
     */
    protected void markCell(Canvas c, double x, double y) {
	centre(c, x, y, 6);
	// These are the centroids (1/2, √3/6) and (1, √3/3) of the triangles (0,0),(1,0),(1/2,√3/2)
	// and (1,0),(3/2,√3/2),(1/2,√3/2).
	centre(c, x + 0.5, y + ROOT3 / 6.0, 3);
	centre(c, x + 1.0, y + ROOT3 / 3.0, 3);
	// These are the midpoints of the three sides of the first triangle.
	centre(c, x + 0.5, y, 2);
	centre(c, x + 0.25, y + ROOT3 / 4.0, 2);
	centre(c, x + 0.75, y + ROOT3 / 4.0, 2);
    }
}
