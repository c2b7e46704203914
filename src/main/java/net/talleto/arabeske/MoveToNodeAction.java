package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for the end-node choice. Perform sets the end node to newValue and revert restores
 * oldValue on the same model.
 */
class MoveToNodeAction extends UndoAction {
    
    private final ToComboListener owner;
    private final int newValue;
    private final int oldValue;

    /**
     * The new node comes before the old one. Swapping them would invert undo and redo.
     */
    MoveToNodeAction(ToComboListener owner, String text, int newValue, int oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }
    
    @Override
    public void perform() {
        // The model is reached through the listener's owner panel on each call, not held by the
        // step.
        LinkPanel2.getModel(ToComboListener.getOwner(owner)).setEndNode(newValue);
    }

    @Override
    public void revert() {
        LinkPanel2.getModel(ToComboListener.getOwner(owner)).setEndNode(oldValue);
    }

}
