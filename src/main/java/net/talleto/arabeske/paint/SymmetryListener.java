/*
 * Maps the label chosen in the symmetry combo box to a code (0 standard, 1 no symmetry, 2
 * translations only) and records the change as an undoable action on the texture's degeneration
 * value. Events during panel loading, deselection events and choices that leave the code unchanged
 * are ignored.
 */
package net.talleto.arabeske.paint;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.undo.UndoAction;

class SymmetryListener implements ItemListener {
    private final TexturePanel panel;
    
    SymmetryListener(TexturePanel panel) {
        this.panel = panel;
    }
    
    @Override
	public void itemStateChanged(ItemEvent event) {
        if (panel.isLoading())
            return;
        // Starting from the current symmetry means an unrecognised label leaves the code as it is,
        // so no action is recorded.
        int newSymmetry = panel.getSymmetry();
        if (event.getStateChange() != ItemEvent.SELECTED)
            return;
        if (((JComboBox) event.getSource()).getSelectedItem().toString().equals(
            I18n.loadBundle().getString("Pollock-Symmetry-Standard")))
            newSymmetry = 0;
        else if (((JComboBox) event.getSource()).getSelectedItem().toString().equals(
            I18n.loadBundle().getString("Pollock-Symmetry-NoSym")))
            newSymmetry = 1;
        else if (((JComboBox) event.getSource()).getSelectedItem().toString().equals(
            I18n.loadBundle().getString("Pollock-Symmetry-TransOnly")))
            newSymmetry = 2;
        if (newSymmetry != panel.getSymmetry()) {
            // The old value is read before the panel is updated, and the applied value is read
            // back afterwards, so the action stores what the panel actually took rather than the
            // requested code.
            final int oldSymmetry = panel.getSymmetry();
            panel.setSymmetry(newSymmetry);
            final int appliedSymmetry = panel.getSymmetry();
            Arabeske.undoManager.execute(new UndoAction("Change texture symmetry") {
                private final int oldValue = oldSymmetry;
                private final int newValue = appliedSymmetry;
                
                @Override
				public void perform() {
                    panel.getTexture().setDegeneration(newValue);
                }
                
                @Override
				public void revert() {
                    panel.getTexture().setDegeneration(oldValue);
                }
            });
        }
    }
}
