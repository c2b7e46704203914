package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for the end-node choice. Perform sets the end node to valueOn and revert restores
 * valueOff on the same model.
 */
class IntValueAction extends UndoAction {
    
    private final ToComboListener owner;
    private final int valueOn;
    private final int valueOff;

    IntValueAction(ToComboListener owner, String cmd, int on, int off) {
        super(cmd);
        this.owner = owner;
        this.valueOn = on;
        this.valueOff = off;
    }
    
    @Override
    public void perform() {
        LinkPanel2.getModel(ToComboListener.getOwner(owner)).setEndNode(valueOn);
    }

    @Override
    public void revert() {
        LinkPanel2.getModel(ToComboListener.getOwner(owner)).setEndNode(valueOff);
    }

}
