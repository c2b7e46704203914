/*
 * Turns a click on the panel's texture check box into an undoable action that switches the texture
 * on or off to match the box.
 */
package net.talleto.arabeske.paint;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.undo.UndoAction;

class TextureToggleListener implements ActionListener {
    private final TexturePanel panel;
    
    TextureToggleListener(TexturePanel panel) {
        this.panel = panel;
    }
    
    @Override
	public void actionPerformed(ActionEvent event) {
        // Only a mismatch between the box and isEnabled() creates an undo entry, so clicks that
        // change nothing leave the undo history alone.
        if (panel.textureCheckBox().isSelected() != panel.getTexture().isEnabled()) {
            final boolean selected = panel.textureCheckBox().isSelected();
            Arabeske.undoManager.execute(new UndoAction(selected ? "Enable texture" : "Disable texture") {
                private final boolean newValue = selected;
                
                @Override
				public void perform() {
                    panel.getTexture().setEnabled(newValue);
                }
                
                @Override
				public void revert() {
                    // Undo sets the opposite of newValue, because an action is only made when the
                    // box differed from the texture's enabled state.
                    panel.getTexture().setEnabled(!newValue);
                }
            });
        }
    }
}
