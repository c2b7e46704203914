package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo entry for the corner-1 X value of the background-image model. The model is looked up
 * through the owner setter on every call instead of being held here.
 */
class IntSetterUndoC
    extends UndoAction
{
    private final Corner1XSetter owner;
    
    private final int undoValue;
    private final int redoValue;
    
    IntSetterUndoC(Corner1XSetter owner, String s, int undoValue, int redoValue)
    {
        super(s);
        this.owner = owner;
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }
    
    public void perform()
    {
        BgImagePanel.getModel(Corner1XSetter.getOwner(owner)).setCorner1X(undoValue);
    }
    
    public void revert()
    {
        BgImagePanel.getModel(Corner1XSetter.getOwner(owner)).setCorner1X(redoValue);
    }
}
