/*
 * Base for the texture-origin number fields; it shows a starting value and, on commit, sets the
 * canvas mode to 51 unless the mode is 0.
 */
package net.talleto.arabeske.paint;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.util.ScaledDecimalField;

abstract class OriginField extends ScaledDecimalField {
    private final TexturePanel panel;
    
    @Override
	public void commit() {
        if (Arabeske.canvas.mode != 0)
            Arabeske.canvas.mode = 51;
    }
    
    public OriginField(TexturePanel panel, double value) {
        super(4);
        this.panel = panel;
        setDisplayValue(value);
    }
}
