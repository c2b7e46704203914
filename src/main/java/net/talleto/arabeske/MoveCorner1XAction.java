package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo entry for the corner-1 X value of the background-image model. The model is looked up
 * through the owner field on every call instead of being held here.
 */
class MoveCorner1XAction
    extends UndoAction
{
    private final Corner1XField owner;
    
    private final int newValue;
    private final int oldValue;
    
    /**
     * Values are whole numbers and the new one comes first. Passing them the other way round would
     * make undo apply the edit and redo take it back.
     */
    MoveCorner1XAction(Corner1XField owner, String s, int newValue, int oldValue)
    {
        super(s);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }
    
    public void perform()
    {
        BgImagePanel.getModel(Corner1XField.getPanel(owner)).setCorner1X(newValue);
    }
    
    public void revert()
    {
        BgImagePanel.getModel(Corner1XField.getPanel(owner)).setCorner1X(oldValue);
    }
}
