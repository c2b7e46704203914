package net.talleto.arabeske.group;

import net.talleto.arabeske.canvas.Canvas;

/**
 * p3m1: p3 with mirrors at 30, 90 and 150 degrees through the lattice points. They cross the
 * lattice directions at right angles and pass through every 3-fold centre.
 */
public class WallpaperP3m1 extends WallpaperP3 {

    private static WallpaperP3m1 instance;

    protected WallpaperP3m1() {}

    public static WallpaperP3m1 getInstance() {
	if (instance == null)
	    instance = new WallpaperP3m1();
	return instance;
    }

    public String getName() { return "p3m1"; }
    public int getOrder() { return 6; }
    public double getReflectionAngle() { return Math.PI / 3.0; }

    /**
     * Mirror first, then rotate, so the rotations also carry the mirrored copies: 2 x 3 = 6
     * images, matching getOrder.
     */
    protected void replicate(PatternSource p, boolean mirrors) {
	if (mirrors)
	    p.reflectCopies();
	p.rotateSymmetric(3);
    }

    protected void replicate(DropSource e, boolean mirrors) {
	if (mirrors)
	    e.mirrorX();
	e.rotateSymmetric(3);
    }

    protected void markCell(Canvas c, double x, double y) {
	for (int k = 0; k < 3; k++)
	    mirror(c, x, y, Math.PI / 6.0 + k * Math.PI / 3.0 * 2.0, ROOT3, false);
	super.markCell(c, x, y);
    }
}
