package net.talleto.arabeske.util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * This listener is used in {@code TextInputField} and commits the field's
 * value when the field loses the focus.
 */
class FocusCommitListener implements FocusListener {

    FocusCommitListener(TextInputField tf) {
        this.field = tf;
    }

    @Override
    public void focusGained(FocusEvent a) {
    }

    @Override
    public void focusLost(FocusEvent a) {
        // Runs on every focus loss, including temporary ones such as opening a menu, so commit can
        // run while the user is still editing.
        field.applyText();
    }

    /** The {@code TextInputField} that is watched. */
    private final TextInputField field;

}
