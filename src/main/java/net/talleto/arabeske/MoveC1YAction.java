/*
 * Undoable change to the Y0 Bezier value of the link that LinkPanel returns for the target field's
 * owner; perform sets the new value and revert the old, both fixed at construction.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class MoveC1YAction extends UndoAction {
    private final C1YField target;
    private final double newValue, oldValue;

    MoveC1YAction(C1YField target,
                  String description,
                  double newValue, double oldValue) {
        super(description);
        this.target = target;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void perform() {
        LinkPanel.getLink(C1YField.getOwner(target)).setBezierY0(newValue);
    }

    public void revert() {
        LinkPanel.getLink(C1YField.getOwner(target)).setBezierY0(oldValue);
    }
}
