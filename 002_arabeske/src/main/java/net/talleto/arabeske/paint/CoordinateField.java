package net.talleto.arabeske.paint;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.util.DoubleField;

abstract class CoordinateField extends DoubleField {

    /**
     * Switches the renderer to mode 51 unless it is in mode 0, clears the
     * pattern's cache and repaints.
     */

    public void commit() {
	// Mode 0 is kept; any other mode returns to 51 after an edit.
	if (Arabeske.renderer.mode != 0)
	    Arabeske.renderer.mode = 51;
	pattern.clearCache();
	Arabeske.renderer.repaint();
	// Set after the repaint request; the repaint runs later on the event thread and sees the new
	// flag.
	pattern.usingDefaults = false;
    }

    private final PollockPattern pattern;

    public CoordinateField(final PollockPattern w, final int initialValue) {
	super(4);
	pattern = w;
	setIntValue(initialValue);
    }
}
