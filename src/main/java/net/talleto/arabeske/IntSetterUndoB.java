package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo entry for the corner-1 Y value of the background-image model. The model is looked up
 * through the owner setter on every call instead of being held here.
 */
class IntSetterUndoB
    extends UndoAction
{
    private final Corner1YSetter owner;
    
    private final int undoValue;
    private final int redoValue;
    
    IntSetterUndoB(Corner1YSetter owner, String s, int undoValue, int redoValue)
    {
        super(s);
        this.owner = owner;
        this.undoValue = undoValue;
        this.redoValue = redoValue;
    }
    
    public void perform()
    {
        BgImagePanel.getModel(Corner1YSetter.getOwner(owner)).setCorner1Y(undoValue);
    }
    
    public void revert()
    {
        BgImagePanel.getModel(Corner1YSetter.getOwner(owner)).setCorner1Y(redoValue);
    }
}
