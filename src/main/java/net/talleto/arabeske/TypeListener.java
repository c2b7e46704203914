/*
 * Turns a change in a NodePanel's type combo into an undoable change of the node's secondary flag,
 * with index 1 meaning secondary.
 */
package net.talleto.arabeske;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import net.talleto.arabeske.undo.UndoAction;

class TypeListener
    implements ItemListener
{
    private final NodePanel owner;
    
    TypeListener(NodePanel owner)
    {
        this.owner = owner;
    }
    
    public void itemStateChanged(ItemEvent event)
    {
        // Runs only when the combo and the node disagree, so when NodePanel.update sets the combo
        // to match the node, nothing is recorded. For example, a node that is not secondary with
        // index 1 selected gives false ^ true, so an action is recorded.
        if(NodePanel.getNode(owner).isSecondary() ^ (NodePanel.getTypeCombo(owner).getSelectedIndex() == 1))
        {
            final boolean oldSecondary = NodePanel.getNode(owner).isSecondary();
            final boolean newSecondary = (NodePanel.getTypeCombo(owner).getSelectedIndex() == 1);
            
            Arabeske.undoManager.execute(new UndoAction("Modify node type")
                {
                    private final boolean newValue = newSecondary;
                    private final boolean oldValue = oldSecondary;
                    
                    public void perform()
                    {
                        // The node is looked up through the owner panel when the action runs.
                        NodePanel.getNode(TypeListener.getOwner(TypeListener.this)).setSecondary(newValue);
                    }
                    
                    public void revert()
                    {
                        NodePanel.getNode(TypeListener.getOwner(TypeListener.this)).setSecondary(oldValue);
                    }
                });
        }
    }

    static NodePanel getOwner(TypeListener listener)
    {
        return listener.owner;
    }
}
