package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p4g: 4-fold centres at all integer points, all of one kind; the lattice is spanned by (2,0) and
 * (1,1). Mirrors run along the half-integer rows and columns and meet in the 2-fold centres
 * (secondary); glides run along the integer rows and columns through the 4-fold centres. The
 * lattice points carry only half of the 4-fold centres; the glides give the others.
 */
public class WallpaperP4g extends WallpaperP4 {

    private static WallpaperP4g instance;

    protected WallpaperP4g() {}

    public static WallpaperP4g getInstance() {
	if (instance == null)
	    instance = new WallpaperP4g();
	return instance;
    }

    public String getName() { return "p4g"; }
    public int getOrder() { return 8; }

    /**
     * The cell height of 1 is inherited, so the rows step by (1, 1) and the columns by (2, 0).
     */
    public double getCellWidth() { return 2.0; }
    public double getSkew() { return 1.0; }
    public double getReflectionAngle() { return Math.PI / 2.0; }
    // (-1/2, 1/2), the quarter turn image of the secondary centre, is no translate of it here
    public double getMirrorOffsetX() { return -getSecondaryOffsetX(); }

    /**
     * Rotations come first, so the diagonal images also carry each rotated copy.
     */
    protected void replicate(PatternSource p, boolean mirrors) {
	p.rotateSymmetric(4);
	if (mirrors)
	    p.tileDiagonal();
    }

    protected void replicate(DropSource e, boolean mirrors) {
	e.rotateSymmetric(4);
	if (mirrors)
	    e.mirrorQuad();
    }

    protected void markCell(Canvas c, double x, double y) {
	// The cell is 2 by 1. Horizontal lines of length 2 lie at y + 0.5 (mirror) and at y (glide).
	// Vertical lines of length 1 lie at x + 0.5 and x + 1.5 (mirrors) and at x and x + 1 (glides).
	mirror(c, x + 1.0, y + 0.5, 0.0, 2.0, false);
	mirror(c, x + 0.5, y + 0.5, Math.PI / 2.0, 1.0, false);
	mirror(c, x + 1.5, y + 0.5, Math.PI / 2.0, 1.0, false);
	mirror(c, x + 1.0, y, 0.0, 2.0, true);
	mirror(c, x, y + 0.5, Math.PI / 2.0, 1.0, true);
	mirror(c, x + 1.0, y + 0.5, Math.PI / 2.0, 1.0, true);
	centre(c, x, y, 4);
	centre(c, x + 1.0, y, 4);
	centre(c, x + 0.5, y + 0.5, 2);
	centre(c, x + 1.5, y + 0.5, 2);
    }
}
