package net.talleto.arabeske.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This listener is used in {@code TextInputField} and commits the field's
 * value when the field fires an action.
 */
class ActionCommitListener implements ActionListener {

    ActionCommitListener(TextInputField mf) {
        this.field = mf;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // JTextField fires an action when Enter is pressed, so this commits on Enter. Focus loss
        // commits separately.
        field.applyText();
    }

    /** The {@code TextInputField} that is watched. */
    private final TextInputField field;
    
}
