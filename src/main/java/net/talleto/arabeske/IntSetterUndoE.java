package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo entry for the corner-2 X value of the background-image model. The model is looked up
 * through the owner setter on every call instead of being held here.
 */
class IntSetterUndoE
    extends UndoAction
{
    private final Corner2XSetter owner;
    
    private final int undoValue;
    private final int redoValue;
    
    IntSetterUndoE(Corner2XSetter owner, String s, int undoValue, int redoValue)
    {
        super(s);
        this.owner = owner;
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }
    
    public void perform()
    {
        BgImagePanel.getModel(Corner2XSetter.getOwner(owner)).setCorner2X(undoValue);
    }
    
    public void revert()
    {
        BgImagePanel.getModel(Corner2XSetter.getOwner(owner)).setCorner2X(redoValue);
    }
}
