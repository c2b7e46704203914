/*
 * Applies gamma correction to each colour channel through a 256-entry table, leaving alpha as is.
 */
package net.talleto.arabeske;

import java.awt.image.RGBImageFilter;

class GammaFilter extends RGBImageFilter {
    private double exponent = 1.0;
    private int[] lookup = new int[256];

    public GammaFilter(double gamma) {
	super();

	canFilterIndexColorModel = true;
	this.exponent = 1.0 / gamma;

	// Entry i is 255 * (i/255)^(1/gamma), truncated; gamma 2 maps 64 to 127.
	for (int i = 0; i < 256; i++)
	    lookup[i] = (int) (255.0 * Math.pow((double) i / 255.0, this.exponent));
    }

    public int filterRGB(int x, int y, int rgb) {
	return ((rgb & 0xff000000) >> 24 << 24)
	    | (lookup[(rgb & 0x00ff0000) >> 16] << 16)
	    | (lookup[(rgb & 0x0000ff00) >> 8] << 8)
	    | (lookup[(rgb & 0x000000ff) >> 0] << 0);
    }
}
