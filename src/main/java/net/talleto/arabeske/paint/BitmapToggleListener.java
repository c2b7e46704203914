/*
 * Turns a click on the panel's bitmap check box into an undoable action that sets the texture's
 * bitmap flag to the box's new state.
 */
package net.talleto.arabeske.paint;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.undo.UndoAction;

class BitmapToggleListener implements ActionListener {
    private final TexturePanel panel;
    
    BitmapToggleListener(TexturePanel panel) {
        this.panel = panel;
    }
    
    @Override
	public void actionPerformed(ActionEvent event) {
        // Only a mismatch between the box and hasBitmap() creates an undo entry, so clicks that
        // change nothing leave the undo history alone.
        if (panel.bitmapCheckBox().isSelected() != panel.getTexture().hasBitmap()) {
            final boolean selected = panel.bitmapCheckBox().isSelected();
            Arabeske.undoManager.execute(new UndoAction(selected ? "Enable bitmap" : "Disable bitmap") {
                private final boolean newValue = selected;
                
                @Override
				public void perform() {
                    panel.getTexture().setBitmapEnabled(newValue);
                }
                
                @Override
				public void revert() {
                    // Undo sets the opposite of newValue, because an action is only made when the
                    // box differed from the texture.
                    panel.getTexture().setBitmapEnabled(!newValue);
                }
            });
        }
    }
}
