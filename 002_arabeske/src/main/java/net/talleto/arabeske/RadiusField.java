/*
 * A numeric field bound to the radius of the node held by its NodePanel. Edits write the radius,
 * invalidate the cache, redraw and mark the configuration modified.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.util.DoubleField;

class RadiusField
extends DoubleField {

    private final NodePanel   panel;


    public void onValueChanged() {
	Arabeske.config.cacheValid = false;
	Arabeske.editor.redraw();
	Arabeske.config.modified = true;
    }


    public void setDoubleValue(double d) {
	panel.getNode().setRadius(d);
    }
  
  
    public double getDoubleValue() {
	return panel.getNode().getRadius();
    }
  
  
    public RadiusField(NodePanel p, double value) {
	super(4);
	panel = p;
	showDoubleValue(value);
    }
}
