package net.talleto.arabeske;

import static org.junit.Assert.*;

import org.junit.Test;

/** The gamma lookup the background image is drawn through. */
public class GammaFilterTest {

    @Test
    public void gammaAboveOneBrightensAndKeepsAlpha() {
        // gamma 2 uses the exponent 1/2: 64 -> 255 * (64/255)^0.5 = 127
        int rgb = new GammaFilter(2.0).filterRGB(0, 0, 0x80404040);
        // Alpha 0x80 passes unchanged, and each colour channel maps 0x40 to 127 on its own.
        assertEquals(0x80, (rgb >>> 24));
        assertEquals(127, (rgb >> 16) & 0xff);
        assertEquals(127, rgb & 0xff);
        // gamma below one darkens
        assertTrue((new GammaFilter(0.5).filterRGB(0, 0, 0xff404040) & 0xff) < 0x40);
    }
}
