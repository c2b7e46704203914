package net.talleto.arabeske.paint;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.util.IntegerField;

/**
 * Edits a PollockPattern's index. The value lives in the pattern, not in the field.
 */
class IndexField extends IntegerField {

    /**
     * Accepts values from 3 to 255.
     */
    public boolean isAcceptable(final int i) {
	// A value outside 3..255 is rejected; special types use the fixed indices 0 to 2 instead.
	if (i < 3 || i > 255)
	    return false;
	return true;
    }

    /**
     * Set the index.
     * 
     * @see PollockPattern#setIndex(int)
     * @param l
     *            The new value of the model.
     */
    public void setValue(int l) {
	// This method does no range check of its own and passes the value on as given.
	pattern.setIndex(l);
    }

    /**
     * Return either the specified index or a fixed value if the current type is
     * not standard.
     */
    public int getValue() {
	// For special types the field shows the fixed index, not the stored one.
	return pattern.getEffectiveIndex();
    }

    /**
     * Create a new instance for a raw PollockPattern.
     * 
     * @param w
     *            The instance.
     * @param initialValue
     *            The initial value for the widget.
     */
    public IndexField(final PollockPattern w, final int initialValue) {
	super(3);
	pattern = w;
	showValue(initialValue);
    }

    /**
     * Clear the usingDefaults flag and repaint.
     */
    public void commit() {
	// Committing a value, even the shown one, takes the point out of default mode.
	pattern.usingDefaults = false;
	// Repaints so the committed value shows at once.
	Arabeske.renderer.repaint();
    }

    /**
     * Final and set once by the constructor. Every read and write of the value goes through it.
     */
    private final PollockPattern pattern;
}
