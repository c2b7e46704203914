/*
 * Undoable change to the Y1 Bezier value of the link that LinkPanel returns for the target field's
 * owner; perform sets the new value and revert the old, both fixed at construction.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class MoveC2YAction extends UndoAction {
    private final C2YField target;
    private final double newValue, oldValue;

    MoveC2YAction(C2YField target,
                  String description,
                  double newValue, double oldValue) {
        super(description);
        this.target = target;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void perform() {
        LinkPanel.getLink(C2YField.getOwner(target)).setBezierY1(newValue);
    }

    public void revert() {
        LinkPanel.getLink(C2YField.getOwner(target)).setBezierY1(oldValue);
    }
}
