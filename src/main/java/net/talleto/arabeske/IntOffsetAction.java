package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for the start-node choice. Perform sets the start node to valueOn and revert restores
 * valueOff on the same model.
 */
class IntOffsetAction extends UndoAction {
    
    private final FromComboListener owner;
    private final int valueOn;
    private final int valueOff;

    IntOffsetAction(FromComboListener owner, String cmd, int on, int off) {
        super(cmd);
        this.owner = owner;
        this.valueOn = on;
        this.valueOff = off;
    }
    
    @Override
    public void perform() {
        LinkPanel2.getModel(FromComboListener.getOwner(owner)).setStartNode(valueOn);
    }

    @Override
    public void revert() {
        LinkPanel2.getModel(FromComboListener.getOwner(owner)).setStartNode(valueOff);
    }

}
