/*
 * Start-angle field of a link panel. getValue reads the model's start angle, and setValue turns a
 * changed entry into an undoable setStartAngle whose revert restores the previous angle.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class FromAngleField extends AngleField {
    private final LinkPanel2 owner;

  public void setValue(double value) {
    // The new value is compared with the panel's cached lastFromAngle, not the model. An entry
    // equal to the angle ModelObserver last recorded therefore creates no undo step.
    if (value != LinkPanel2.getLastFromAngle(owner)) {
      final double previous = LinkPanel2.getLastFromAngle(owner);
      
      Arabeske.undoManager.execute(new UndoAction("Move link") {
        private final double newValue = value;
        private final double oldValue = previous;
        private final FromAngleField owner;

        public void perform() {
          LinkPanel2.getModel(owner.owner).setStartAngle(newValue);
        }

        public void revert() {
	  LinkPanel2.getModel(owner.owner).setStartAngle(oldValue);
        }
	{
	  // The instance initializer binds the action to this field, so perform and revert set the
	  // start angle on the panel's model.
	  owner = FromAngleField.this;
	}
      });
    }
  }

  public double getValue() {
    return LinkPanel2.getModel(owner).getStartAngle();
  }

  public FromAngleField(LinkPanel2 owner, double value) {
    super(owner, value);
      this.owner = owner;
  }
}
