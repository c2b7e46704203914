/*
 * Opens a colour chooser seeded with the texture's current colour and records the picked colour as
 * an undoable change that keeps both the old and the new colour.
 */
package net.talleto.arabeske.paint;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.undo.UndoAction;

class ColorListener implements ActionListener {
    private final TexturePanel panel;
    
    ColorListener(TexturePanel panel) {
        this.panel = panel;
    }
    
    @Override
	public void actionPerformed(ActionEvent event) {
        // The old colour is read before the dialog opens, so revert can restore it after perform
        // has replaced it.
        final Color oldColor = panel.getTexture().getColour();
        final Color newColor = JColorChooser.showDialog(panel, I18n.loadBundle()
            .getString("Pollock-ColorDialog"), panel.getTexture().getColour());
        // Null means the dialog was cancelled. An equal colour counts as unchanged.
        if (newColor != null && !newColor.equals(oldColor))
            Arabeske.undoManager.execute(new UndoAction("Change texture color") {
                // Both colours are held in fields of the action so undo and redo keep working
                // after this handler has returned.
                private final Color oldValue = oldColor;
                private final Color newValue = newColor;
                
                @Override
				public void perform() {
                    panel.getTexture().setColour(newValue);
                }
                
                @Override
				public void revert() {
                    panel.getTexture().setColour(oldValue);
                }
            });
    }
}
