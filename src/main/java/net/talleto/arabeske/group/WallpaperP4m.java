/*
 * Keeps p4's lattice and centres but sets order 8 and reflection angle pi/4. With mirrors on,
 * replicate adds the x -> -x images before the four rotations, so the rotations turn the images
 * too. Each element then gives 2 × 4 = 8 copies, against 4 without mirrors.
 */
package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p4m: p4 with mirrors along the lattice rows and columns, the half-way lines and the diagonals
 * through the 4-fold centres; glides along the diagonals through the 2-fold centres.
 */
public class WallpaperP4m extends WallpaperP4 {

    private static WallpaperP4m instance;

    protected WallpaperP4m() {}

    public static WallpaperP4m getInstance() {
	if (instance == null)
	    instance = new WallpaperP4m();
	return instance;
    }

    public String getName() { return "p4m"; }
    public int getOrder() { return 8; }
    public double getReflectionAngle() { return Math.PI / 4.0; }

    protected void replicate(PatternSource p, boolean mirrors) {
	if (mirrors)
	    p.reflectCopies();
	p.rotateSymmetric(4);
    }

    protected void replicate(DropSource e, boolean mirrors) {
	if (mirrors)
	    e.mirrorX();
	e.rotateSymmetric(4);
    }

    /**
     * The first six calls pass false and the last four pass true. The last four sit on the 2-fold
     * centres (x+0.5, y) and (x, y+0.5). The two diagonal calls through the cell centre use
     * sqrt(2), the length of the cell's diagonal.
     */
    protected void markCell(Canvas c, double x, double y) {
	mirror(c, x + 0.5, y, 0.0, 1.0, false);
	mirror(c, x + 0.5, y + 0.5, 0.0, 1.0, false);
	mirror(c, x, y + 0.5, Math.PI / 2.0, 1.0, false);
	mirror(c, x + 0.5, y + 0.5, Math.PI / 2.0, 1.0, false);
	mirror(c, x + 0.5, y + 0.5, Math.PI / 4.0, Math.sqrt(2.0), false);
	mirror(c, x + 0.5, y + 0.5, -Math.PI / 4.0, Math.sqrt(2.0), false);
	mirror(c, x + 0.5, y, Math.PI / 4.0, Math.sqrt(0.5), true);
	mirror(c, x + 0.5, y, -Math.PI / 4.0, Math.sqrt(0.5), true);
	mirror(c, x, y + 0.5, Math.PI / 4.0, Math.sqrt(0.5), true);
	mirror(c, x, y + 0.5, -Math.PI / 4.0, Math.sqrt(0.5), true);
	super.markCell(c, x, y);
    }
}
