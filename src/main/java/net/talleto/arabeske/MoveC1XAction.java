package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for the X of a link's first control point, holding both values so undo and redo can be applied repeatedly.
 */
class MoveC1XAction extends UndoAction {
    private final C1XField
        owner;
    private final double
        newValue,
        oldValue;

    /**
     * Callers pass the new value before the old one. Swapping them would make undo apply the edit
     * and redo take it back.
     */
    MoveC1XAction(C1XField owner, String text, double newValue, double oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void
    perform() {
        // The link is looked up through the owner's panel on each call, so the step acts on the
        // link that panel currently holds.
        LinkPanel.getLink(C1XField.getOwner(owner)).setBezierX0(newValue);
    }

    public void
    revert() {
        LinkPanel.getLink(C1XField.getOwner(owner)).setBezierX0(oldValue);
    }

}
