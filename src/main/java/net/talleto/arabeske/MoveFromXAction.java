package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for a start-X edit. Perform applies newValue and revert restores oldValue, and both
 * leave the link enabled.
 */
class MoveFromXAction extends UndoAction {

    private final FromXField owner;
    private final double newValue;
    private final double oldValue;

    MoveFromXAction(FromXField owner, String text, double newValue, double oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    @Override
    public void perform() {
        LinkPanel.getLink(FromXField.getOwner(owner)).setStartX(newValue);
        LinkPanel.getLink(FromXField.getOwner(owner)).setEnabled(true);
    }

    @Override
    public void revert() {
        LinkPanel.getLink(FromXField.getOwner(owner)).setStartX(oldValue);
        LinkPanel.getLink(FromXField.getOwner(owner)).setEnabled(true);
    }

}
