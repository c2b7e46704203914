/*
 * Applies a gamma curve to each RGB channel through a 256-entry table of 255·(i/255)^(1/gamma),
 * keeping the alpha bits as they were; one filter is built per cache rebuild.
 */
package net.talleto.arabeske;

import java.awt.image.RGBImageFilter;

class GammaFilter 
    extends RGBImageFilter {

    private double exponent = 1;
    private int[] lookup = new int[256];
    private final BackgroundImage owner;
    
    public GammaFilter(BackgroundImage owner, double gamma) {
        this.owner = owner;
        canFilterIndexColorModel = true;
        exponent = 1/gamma;
        for(int i=0; i<256; i++) {
            // With gamma 1.5, input 64 gives 255·(64/255)^0.667 ≈ 101.
            lookup[i] = (int)(255*Math.pow(i/255.0, exponent));
        }
    }
    public int filterRGB(int x, int y, int rgb) {
        int a = (rgb & 0xFF000000) >> 24;
        
        int r = lookup[(rgb & 0x00FF0000) >> 16];
        int g = lookup[(rgb & 0x0000FF00) >> 8];
        int b = lookup[(rgb & 0x000000FF) >> 0];

        return (a << 24) | (r << 16) | (g << 8) | (b << 0);
    }
}
