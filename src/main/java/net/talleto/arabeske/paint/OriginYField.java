/*
 * Number field for the y coordinate of the texture origin: it shows the texture's current y and
 * turns an entered value into an undoable move that remembers the previous y.
 */
package net.talleto.arabeske.paint;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.undo.UndoAction;

class OriginYField extends OriginField {
    private final TexturePanel panel;

    @Override
	public void applyValue(final double newY) {
        // The old y is read before the action is built, so revert returns the origin to where it
        // was before this edit.
        final double oldY = panel.getTexture().getOriginY();
        Arabeske.undoManager.execute(new UndoAction("Move texture") {
            private final double oldValue = oldY;
            private final double newValue = newY;
            
            @Override
			public void perform() {
                panel.getTexture().setOriginY(newValue);
            }
            
            @Override
			public void revert() {
                panel.getTexture().setOriginY(oldValue);
            }
        });
    }
    
    @Override
	public double getValue() {
        return panel.getTexture().getOriginY();
    }
    
    public OriginYField(TexturePanel panel, double value) {
        super(panel, value);
        this.panel = panel;
    }
}
