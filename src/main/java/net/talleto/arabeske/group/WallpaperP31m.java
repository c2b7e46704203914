package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p31m: the mirrors run along the lattice directions (30, 90 and 150 degrees), so this lattice is
 * the p3 lattice turned by a right angle: columns of sqrt3, rows of (sqrt3/2, 1/2). The centroids
 * (1/sqrt3, 0) and (-1/sqrt3, 0) are off the mirrors and each other's mirror images. It copies
 * a pattern as p3m1 does (mirror, then three-fold rotation), on this turned lattice.
 */
public class WallpaperP31m extends WallpaperP3m1 {

    private static WallpaperP31m instance;

    protected WallpaperP31m() {}

    public static WallpaperP31m getInstance() {
	if (instance == null)
	    instance = new WallpaperP31m();
	return instance;
    }

    public String getName() { return "p31m"; }
    public String[] getNames() { return new String[] { "p31m" }; }

    /**
     * The row step (sqrt3/2, 1/2) has length 1 at 30 degrees, matching the inherited base length
     * of 1 and getBaseAngle.
     */
    public double getCellWidth() { return ROOT3; }
    public double getCellHeight() { return 0.5; }
    public double getSkew() { return ROOT3 / 2.0; }
    public double getBaseAngle() { return Math.PI / 6.0; }
    // the neighbours lie at 30 + k * 60 degrees; the steps start at 0, so half the step is needed
    public double getPrimaryAngleStep() { return Math.PI / 6.0; }

    public double getSecondaryAngle() { return 0.0; }
    public double getSecondaryAngleStep() { return Math.PI / 3.0; }
    // the nearest centroids are of the other kind, across the triangle edges
    public double getSecondaryCircleRadius() { return 1.0 / ROOT3; }
    public double getSecondaryStartAngle() { return 0.0; }
    public double getSecondaryCircleStep() { return 2.0 * Math.PI / 3.0; }
    /**
     * With the inherited distance 1/sqrt3 and angle 0, the secondary centre is (1/sqrt3, 0).
     * Negating x gives its mirror image (-1/sqrt3, 0), the other kind.
     */
    public double getMirrorOffsetX() { return -getSecondaryOffsetX(); }
    public double getMirrorOffsetY() { return getSecondaryOffsetY(); }

    public double viewHeight(double zoom) { return 4.0; }
    public double viewWidth(double zoom) { return 2.0 * ROOT3; }

    protected void markCell(Canvas c, double x, double y) {
	for (int k = 0; k < 3; k++)
	    mirror(c, x, y, Math.PI / 6.0 + k * Math.PI / 3.0 * 2.0, 1.0, false);
	centre(c, x, y, 3);
	centre(c, x + 1.0 / ROOT3, y, 3);
	centre(c, x - 1.0 / ROOT3, y, 3);
    }
}
