/*
 * Number field for the x coordinate of the texture origin: it shows the texture's current x and
 * turns an entered value into an undoable move that remembers the previous x.
 */
package net.talleto.arabeske.paint;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.undo.UndoAction;

class OriginXField extends OriginField {
    private final TexturePanel panel;
    
    @Override
	public void applyValue(final double newX) {
        // The old x is read before the action is built, so revert returns the origin to where it
        // was before this edit.
        final double oldX = panel.getTexture().getOriginX();
        Arabeske.undoManager.execute(new UndoAction("Move texture") {
            private final double oldValue = oldX;
            private final double newValue = newX;
            
            @Override
			public void perform() {
                panel.getTexture().setOriginX(newValue);
            }
            
            @Override
			public void revert() {
                panel.getTexture().setOriginX(oldValue);
            }
        });
    }
    
    @Override
	public double getValue() {
        return panel.getTexture().getOriginX();
    }
    
    public OriginXField(TexturePanel panel, double value) {
        super(panel, value);
        this.panel = panel;
    }
    
}
