/*
 * Undo step for the Y of a background image's second corner. It keeps both integer values, and
 * perform and revert each look the image model up again through the owning field's panel before
 * setting that value.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class MoveCorner2YAction extends UndoAction {
    private final Corner2YField
        owner;
    private final int
        newValue,
        oldValue;

    MoveCorner2YAction(Corner2YField owner, String text, int newValue, int oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void
    perform() {
        // The setter notifies only when the value actually differs from the stored one.
        BgImagePanel.getModel(Corner2YField.getPanel(owner)).setCorner2Y(newValue);
    }

    public void
    revert() {
        BgImagePanel.getModel(Corner2YField.getPanel(owner)).setCorner2Y(oldValue);
    }

}
