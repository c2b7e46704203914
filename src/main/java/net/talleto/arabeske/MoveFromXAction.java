package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for a start-X edit. Perform applies valueOn and revert restores valueOff, and both
 * leave the link enabled.
 */
class MoveFromXAction extends UndoAction {

    private final FromXField owner;
    private final double valueOn;
    private final double valueOff;

    MoveFromXAction(FromXField owner, String cmd, double on, double off) {
        super(cmd);
        this.owner = owner;
        this.valueOn = on;
        this.valueOff = off;
    }

    @Override
    public void perform() {
        LinkPanel.getLink(FromXField.getOwner(owner)).setStartX(valueOn);
        LinkPanel.getLink(FromXField.getOwner(owner)).setEnabled2(true);
    }

    @Override
    public void revert() {
        LinkPanel.getLink(FromXField.getOwner(owner)).setStartX(valueOff);
        LinkPanel.getLink(FromXField.getOwner(owner)).setEnabled2(true);
    }

}
