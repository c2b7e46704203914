/*
 * Base class for a link panel's angle text fields. It passes 4 to DecimalField and shows the
 * initial value. On commit it updates the owner's link model, redraws the canvas and clears the
 * model's empty flag.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.util.DecimalField;

abstract class AngleField extends DecimalField {
    private final LinkPanel2 owner;

    public void commit() {
        // Any nonzero canvas mode is switched to 21 before the model update; mode 0 is left alone.
        if (Arabeske.canvas.mode != 0) 
            Arabeske.canvas.mode = 21;

        LinkPanel2.getModel(owner).update();
        Arabeske.canvas.redraw();
        LinkPanel2.getModel(owner).empty = false;
    }

    public AngleField(LinkPanel2 owner, double value) {
        super(4);
        this.owner = owner;
        
        showValue(value);
    }
}
