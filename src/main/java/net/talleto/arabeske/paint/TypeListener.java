/*
 * Maps the label chosen in the type combo box to a texture kind code and records the change as an
 * undoable action; the colour button stays enabled only for the standard type. Events during panel
 * loading are ignored, and after a real change the settings are passed the texture.
 */
package net.talleto.arabeske.paint;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.undo.UndoAction;

class TypeListener implements ItemListener {
    private final TexturePanel panel;
    
    TypeListener(TexturePanel panel) {
        this.panel = panel;
    }
    
    @Override
	public void itemStateChanged(ItemEvent event) {
        if (panel.isLoading())
            return;
        final int newType;
        final int oldType = panel.getType();
        // Labels are compared with localised strings from the bundle; any label that matches none
        // of the three falls into the last branch and gives type 2.
        if (((JComboBox) event.getSource()).getSelectedItem().toString().equals(I18n.loadBundle().getString("Pollock-Type-Standard"))) {
            newType = -1;
            panel.colorButton().setEnabled(true);
        } else if (((JComboBox) event.getSource()).getSelectedItem().toString().equals(I18n.loadBundle().getString("Pollock-Type-Background"))) {
            newType = 0;
            panel.colorButton().setEnabled(false);
        } else if (((JComboBox) event.getSource()).getSelectedItem().toString().equals(I18n.loadBundle().getString("Pollock-Type-Lines"))) {
            newType = 1;
            panel.colorButton().setEnabled(false);
        } else {
            newType = 2;
            panel.colorButton().setEnabled(false);
        }
        // The colour button has already been set even when the type is unchanged; only the undo
        // entry and the settings update are skipped.
        if (oldType == newType)
            return;
        panel.setType(newType);
        Arabeske.undoManager.execute(new UndoAction("Change texture type") {
            private final int newValue = newType;
            private final int oldValue = oldType;
            
            @Override
			public void perform() {
                panel.getTexture().setKind(newValue);
            }
            
            @Override
			public void revert() {
                panel.getTexture().setKind(oldValue);
            }
        });
        // Settings can be null here, and then the symbol update is skipped.
        if (Arabeske.settings != null)
            Arabeske.settings.setSymbol(panel.getTexture());
    }
}
