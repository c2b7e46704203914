/*
 * Base class for the Bézier control point fields. It passes 4 to ScaledDecimalField and displays
 * the initial value. On commit it updates the owner's link, redraws the canvas and then clears the
 * link's empty flag.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.util.ScaledDecimalField;

abstract class ControlPointField extends ScaledDecimalField {
    private final LinkPanel2 owner;

    public void commit() {
        // A nonzero canvas mode becomes 21; mode 0 stays.
        if (Arabeske.canvas.mode != 0) 
            Arabeske.canvas.mode = 21;

        LinkPanel2.getModel(owner).update();
        Arabeske.canvas.redraw();
        LinkPanel2.getModel(owner).empty = false;
    }

    public ControlPointField(LinkPanel2 owner, double value) {
        super(4);
        this.owner = owner;
        
        setDisplayValue(value);
    }

}
