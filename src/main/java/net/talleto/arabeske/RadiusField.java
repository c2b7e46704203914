/*
 * Edits one node's radius inside a NodePanel. applyValue wraps each new value in an undoable
 * action that stores both the new radius and the radius read from the node just before. getValue
 * always reads the live radius rather than a cached copy.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;
import net.talleto.arabeske.util.ScaledDecimalField;

class RadiusField
    extends ScaledDecimalField
{
    private final NodePanel owner;
    
    /**
     * Clears settings.upToDate, redraws the canvas and sets settings.changed once a value is committed.
     */
    public void commit()
    {
        Arabeske.settings.upToDate = false;
        Arabeske.canvas.redraw();
        Arabeske.settings.changed = true;
    }
    
    public void applyValue(double v)
    {
        final double newValue = v;
        // Read before execute runs, so revert restores the radius as it was before this edit.
        final double oldValue = NodePanel.getNode(owner).getRadius();
        
        Arabeske.undoManager.execute(new UndoAction("Modify node radius")
            {
                private final double newRadius_ = newValue;
                private final double oldRadius_ = oldValue;
                
                public void perform()
                {
                    // The node is looked up again through the owner panel each time the action
                    // runs; the action does not hold it.
                    NodePanel.getNode(RadiusField.getOwner(RadiusField.this)).setRadius(newRadius_);
                }
                
                public void revert()
                {
                    NodePanel.getNode(RadiusField.getOwner(RadiusField.this)).setRadius(oldRadius_);
                }
            });
    }
    
    public double getValue()
    {
        return NodePanel.getNode(owner).getRadius();
    }
    
    public RadiusField(NodePanel owner, double radius)
    {
        super(4);
        this.owner = owner;
        setDisplayValue(radius);
    }

    static NodePanel getOwner(RadiusField slider)
    {
        return slider.owner;
    }
}
