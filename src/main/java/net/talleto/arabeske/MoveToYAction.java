/*
 * Undo step for a link's end Y coordinate. It holds the old and new values, and on each perform or
 * revert it resolves the link again from the owning field through LinkPanel.getLink.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class MoveToYAction extends UndoAction {
    private final ToYField
        owner;
    private final double
        newValue,
        oldValue;

    MoveToYAction(ToYField owner, String text, double newValue, double oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void
    perform() {
        LinkPanel.getLink(ToYField.getOwner(owner)).setEndY(newValue);
    }

    public void
    revert() {
        LinkPanel.getLink(ToYField.getOwner(owner)).setEndY(oldValue);
    }

}
