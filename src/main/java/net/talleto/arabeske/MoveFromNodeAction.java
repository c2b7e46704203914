package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for the start-node choice. Perform sets the start node to newValue and revert restores
 * oldValue on the same model.
 */
class MoveFromNodeAction extends UndoAction {
    
    private final FromComboListener owner;
    private final int newValue;
    private final int oldValue;

    /**
     * The new node comes before the old one. Swapping them would invert undo and redo.
     */
    MoveFromNodeAction(FromComboListener owner, String text, int newValue, int oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }
    
    @Override
    public void perform() {
        // The model is reached through the listener's owner panel on each call, not held by the
        // step.
        LinkPanel2.getModel(FromComboListener.getOwner(owner)).setStartNode(newValue);
    }

    @Override
    public void revert() {
        LinkPanel2.getModel(FromComboListener.getOwner(owner)).setStartNode(oldValue);
    }

}
