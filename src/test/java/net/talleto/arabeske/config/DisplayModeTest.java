/*
 * Tests DisplayMode alone, without the program. An observer counts notices, and the interlace
 * option decides whether mode i can be chosen.
 */
package net.talleto.arabeske.config;

import static org.junit.Assert.*;

import org.junit.Test;

/** Mode switching of the display mode. */
public class DisplayModeTest {

    @Test
    public void disabledInterlaceFallsBackToFinalAndCannotBeChosen() {
        DisplayMode dm = new DisplayMode();
        // A one-element array lets the observer lambda count, because a captured local must stay
        // unchanged.
        final int[] notes = {0};
        dm.addObserver((o, arg) -> notes[0]++);
        dm.setMode('i');
        assertEquals(1, notes[0]);
        dm.setOption('i', false);
        assertEquals('f', dm.getModeChar());
        assertFalse(dm.isAvailable('i'));
        int before = notes[0];
        // While i is unavailable the request is ignored: the mode stays f and no observer is told.
        dm.setMode('i');
        assertEquals('f', dm.getModeChar());
        assertEquals(before, notes[0]);
        dm.setOption('i', true);
        dm.setMode('i');
        assertEquals('i', dm.getModeChar());
    }

    @Test
    public void sameModeDoesNotNotifyAndUnknownThrows() {
        DisplayMode dm = new DisplayMode();
        final int[] notes = {0};
        dm.addObserver((o, arg) -> notes[0]++);
        // A fresh DisplayMode is already in mode b, so asking for b sends no notice.
        dm.setMode('b');
        assertEquals(0, notes[0]);
        try {
            dm.setMode('x');
            fail("unknown mode accepted");
        } catch (RuntimeException expected) {
        }
    }
}
