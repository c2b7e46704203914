package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p4: square lattice of unit step; 4-fold centres at the lattice points (primary) and at the cell
 * centres (secondary), 2-fold centres at the edge midpoints. No mirrors.
 */
public class WallpaperP4 extends SymmetryGroup {

    private static WallpaperP4 instance;

    protected WallpaperP4() {}

    public static WallpaperP4 getInstance() {
	if (instance == null)
	    instance = new WallpaperP4();
	return instance;
    }

    public String getName() { return "p4"; }
    public int getOrder() { return 4; }
    public String[] getNames() { return new String[] { "p4", "p4m", "p4g" }; }

    public double getCellWidth() { return 1.0; }
    public double getCellHeight() { return 1.0; }
    public double getSkew() { return 0.0; }
    public double getBaseLength() { return 1.0; }
    public double getBaseAngle() { return 0.0; }

    public double getRotationAngle() { return Math.PI / 2.0; }
    public double getReflectionAngle() { return 2.0 * Math.PI; }
    public double getPrimaryAngleStep() { return Math.PI / 2.0; }

    // the other 4-fold centre (1/2, 1/2); four of them surround the origin
    public double getSecondaryDistance() { return Math.sqrt(0.5); }
    public double getSecondaryAngle() { return Math.PI / 4.0; }
    public double getSecondaryAngleStep() { return Math.PI / 2.0; }
    // its own kind repeats at the lattice steps
    public double getSecondaryCircleRadius() { return 1.0; }
    public double getSecondaryStartAngle() { return 0.0; }
    public double getSecondaryCircleStep() { return Math.PI / 2.0; }
    // the rotations carry (1/2, 1/2) onto its translates, so there is no second kind
    public double getMirrorOffsetX() { return getSecondaryOffsetX(); }
    public double getMirrorOffsetY() { return getSecondaryOffsetY(); }

    /** Four by four units: a whole number of periods, whatever the zoom repeats. */
    public double viewHeight(double zoom) { return 4.0; }
    public double viewWidth(double zoom) { return 4.0; }

    protected void replicate(PatternSource p, boolean mirrors) {
	// The mirrors flag is ignored because p4 has no mirrors. The original and three quarter turns
	// give getOrder() = 4 copies.
	p.rotateSymmetric(4);
    }

    protected void replicate(DropSource e, boolean mirrors) {
	e.rotateSymmetric(4);
    }

    protected void markCell(Canvas c, double x, double y) {
	centre(c, x, y, 4);
	centre(c, x + 0.5, y + 0.5, 4);
	// These are the 2-fold centres at the midpoints of the two cell edges that start at x, y. The
	// other two edges belong to the neighbouring cells.
	centre(c, x + 0.5, y, 2);
	centre(c, x, y + 0.5, 2);
    }
}
