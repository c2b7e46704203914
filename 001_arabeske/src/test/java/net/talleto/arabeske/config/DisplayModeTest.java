package net.talleto.arabeske.config;

import static org.junit.Assert.*;

import net.talleto.arabeske.canvas.EmptySymbolPainter;
import net.talleto.arabeske.canvas.FullRenderer;
import net.talleto.arabeske.canvas.GenerationRenderer;
import net.talleto.arabeske.canvas.MarkerCanvas;
import net.talleto.arabeske.canvas.SymbolPainter;

import org.junit.Test;

/** Mode switching and the renderer each display mode hands out. */
public class DisplayModeTest {

    @Test
    public void eachModeHasItsRenderer() {
        DisplayMode dm = new DisplayMode();
        assertTrue(dm.isBlueprint());
        assertEquals(SymbolPainter.class, dm.getRenderer().getClass());
        dm.setMode('p');
        assertEquals(EmptySymbolPainter.class, dm.getRenderer().getClass());
        dm.setMode('h');
        assertEquals(MarkerCanvas.class, dm.getRenderer().getClass());
        dm.setMode('F');
        assertTrue(dm.isFinal());
        assertEquals(GenerationRenderer.class, dm.getRenderer().getClass());
        dm.setMode('i');
        assertTrue(dm.isInterlace());
        assertEquals(FullRenderer.class, dm.getRenderer().getClass());
        // a fresh renderer per pass
        assertNotSame(dm.getRenderer(), dm.getRenderer());
    }

    @Test
    public void disabledInterlaceFallsBackToFinalAndCannotBeChosen() {
        DisplayMode dm = new DisplayMode();
        final int[] notes = {0};
        dm.addObserver((o, arg) -> notes[0]++);
        dm.setMode('i');
        assertEquals(1, notes[0]);
        dm.setOption('i', false);
        assertEquals('f', dm.getModeChar());
        assertFalse(dm.isAvailable('i'));
        int before = notes[0];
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
        dm.setMode('b');
        assertEquals(0, notes[0]);
        try {
            dm.setMode('x');
            fail("unknown mode accepted");
        } catch (RuntimeException expected) {
        }
    }
}
