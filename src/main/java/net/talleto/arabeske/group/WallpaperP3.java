package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p3: hexagonal lattice spanned by (1,0) and (1/2, sqrt3/2); 3-fold centres at the lattice points
 * (primary) and at the centroids of the lattice triangles, which fall in two kinds that no
 * operation exchanges. The secondary centre is (1/2, sqrt3/6). No mirrors.
 */
public class WallpaperP3 extends SymmetryGroup {

    protected static final double ROOT3 = Math.sqrt(3.0);

    private static WallpaperP3 instance;

    protected WallpaperP3() {}

    public static WallpaperP3 getInstance() {
	// Created on first use; forName then keeps it under each name it was asked for.
	if (instance == null)
	    instance = new WallpaperP3();
	return instance;
    }

    public String getName() { return "p3"; }
    public int getOrder() { return 3; }
    /**
     * p31m is left out because its lattice is this one turned by a right angle.
     */
    public String[] getNames() { return new String[] { "p3", "p3m1", "p6", "p6m" }; }

    public double getCellWidth() { return 1.0; }
    public double getCellHeight() { return ROOT3 / 2.0; }
    public double getSkew() { return 0.5; }
    public double getBaseLength() { return 1.0; }
    public double getBaseAngle() { return 0.0; }

    public double getRotationAngle() { return 2.0 * Math.PI / 3.0; }
    public double getReflectionAngle() { return 2.0 * Math.PI; }
    // six lattice neighbours
    public double getPrimaryAngleStep() { return Math.PI / 3.0; }

    // the centroid (1/2, sqrt3/6); three of its kind surround the origin
    public double getSecondaryDistance() { return 1.0 / ROOT3; }
    public double getSecondaryAngle() { return Math.PI / 6.0; }
    public double getSecondaryAngleStep() { return 2.0 * Math.PI / 3.0; }
    // the nearest centroids of the same kind are its lattice translates
    public double getSecondaryCircleRadius() { return 1.0; }
    public double getSecondaryStartAngle() { return 0.0; }
    public double getSecondaryCircleStep() { return Math.PI / 3.0; }
    public double getMirrorOffsetX() { return getSecondaryOffsetX(); }
    public double getMirrorOffsetY() { return getSecondaryOffsetY(); }

    /** Four units wide and 2 sqrt3 high: two by four rows of the lattice. */
    public double viewHeight(double zoom) { return 2.0 * ROOT3; }
    public double viewWidth(double zoom) { return 4.0; }

    protected void replicate(PatternSource p, boolean mirrors) {
	// The mirrors flag is ignored because p3 has no mirrors. The original and two rotations give
	// getOrder() = 3 copies.
	p.rotateSymmetric(3);
    }

    protected void replicate(DropSource e, boolean mirrors) {
	e.rotateSymmetric(3);
    }

    protected void markCell(Canvas c, double x, double y) {
	centre(c, x, y, 3);
	// These are the centroids of the two lattice triangles in the cell. The triangle (0,0), (1,0),
	// (1/2, sqrt3/2) gives (1/2, sqrt3/6), and the triangle (1,0), (3/2, sqrt3/2), (1/2, sqrt3/2)
	// gives (1, sqrt3/3).
	centre(c, x + 0.5, y + ROOT3 / 6.0, 3);
	centre(c, x + 1.0, y + ROOT3 / 3.0, 3);
    }
}
