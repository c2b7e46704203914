/*
 * Adds mirrors to p6, with order 12 and reflection angle pi/6. With mirrors on, replicate adds the
 * x -> -x images before the six rotations, so each element gives 2 × 6 = 12 copies.
 */
package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p6m: p6 with mirrors every 30 degrees through the 6-fold centres.
 */
public class WallpaperP6m extends WallpaperP6 {

    private static WallpaperP6m instance;

    protected WallpaperP6m() {}

    public static WallpaperP6m getInstance() {
	if (instance == null)
	    instance = new WallpaperP6m();
	return instance;
    }

    public String getName() { return "p6m"; }
    public int getOrder() { return 12; }
    public double getReflectionAngle() { return Math.PI / 6.0; }

    protected void replicate(PatternSource p, boolean mirrors) {
	if (mirrors)
	    p.reflectCopies();
	p.rotateSymmetric(6);
    }

    protected void replicate(DropSource e, boolean mirrors) {
	if (mirrors)
	    e.mirrorX();
	e.rotateSymmetric(6);
    }

    protected void markCell(Canvas c, double x, double y) {
	// k = 0, 1, 2 gives lines at 0, 60 and 120 degrees of length 1, the lattice step, and at 30,
	// 90 and 150 degrees of length sqrt3. Together they make six lines through (x, y), 30 degrees
	// apart.
	for (int k = 0; k < 3; k++) {
	    mirror(c, x, y, k * Math.PI / 3.0, 1.0, false);
	    mirror(c, x, y, Math.PI / 6.0 + k * Math.PI / 3.0, ROOT3, false);
	}
	super.markCell(c, x, y);
    }
}
