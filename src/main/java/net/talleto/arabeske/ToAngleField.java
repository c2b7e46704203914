/*
 * End-angle field of a link panel. getValue reads the model's end angle, and setValue turns a
 * changed entry into an undoable setEndAngle whose revert restores the previous angle.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class ToAngleField extends AngleField {
    private final LinkPanel2 owner;

  public void setValue(double value) {
    // The entry is compared with the panel's cached lastToAngle, not the model. A value equal to
    // the one ModelObserver last stored produces no undo step.
    if (value != LinkPanel2.getLastToAngle(owner)) {
      final double previous = LinkPanel2.getLastToAngle(owner);
      
      Arabeske.undoManager.execute(new UndoAction("Move link") {
        private final double newValue = value;
        private final double oldValue = previous;
        private final ToAngleField owner;

        public void perform() {
          LinkPanel2.getModel(owner.owner).setEndAngle(newValue);
        }

        public void revert() {
	  LinkPanel2.getModel(owner.owner).setEndAngle(oldValue);
        }
	{
	  // The instance initializer binds the action to this field, so owner.owner gives the panel
	  // whose model's end angle is set.
	  owner = ToAngleField.this;
	}
      });
    }
  }

  public double getValue() {
    return LinkPanel2.getModel(owner).getEndAngle();
  }
  
  public ToAngleField(LinkPanel2 owner, double value) {
    super(owner, value);
      this.owner = owner;
  }
}
