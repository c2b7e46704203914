/*
 * Reacts to the background panel's enabled checkbox, except during the panel's own sync. It reads
 * the box state at click time and gives the undo manager an action whose perform applies that
 * state to the model and whose revert applies its opposite.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Turns checkbox clicks into undoable changes of the model's enabled flag.
 */
class EnabledCheckBoxListener implements ActionListener {
    private final BgImagePanel panel;

    EnabledCheckBoxListener(BgImagePanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        if (BgImagePanel.isUpdating(panel)) return;
        // Captured once, so perform and revert stay fixed even if the box changes later. Revert
        // writes the negation: for example, a click that enables the background reverts to
        // disabled.
        final boolean selected = BgImagePanel.getEnabledBox(panel).isSelected();

        Arabeske.undoManager.execute(new UndoAction(selected ? "Enable background" : "Disable background") {

            private final EnabledCheckBoxListener listener = EnabledCheckBoxListener.this;

            private final boolean enabledValue = selected;

            public void perform() {
                BgImagePanel.getModel(getPanel(listener)).setEnabled(enabledValue);
            }

            public void revert() {
                BgImagePanel.getModel(getPanel(listener)).setEnabled(!enabledValue);
            }

        });
    }

    static BgImagePanel getPanel(EnabledCheckBoxListener listener) {
        return listener.panel;
    }
}
