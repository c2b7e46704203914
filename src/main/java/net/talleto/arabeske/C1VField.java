/*
 * Text field for the link's BezierV0 value. getValue reads it from the model, and applyValue
 * records each new value as an undoable action whose revert restores the value read beforehand.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class C1VField extends ControlPointField {
    private final LinkPanel2 owner;

  public void applyValue(double value) {
    // The previous value is captured before execute, since perform may change the model. No check
    // skips an unchanged value here.
    final double previous = LinkPanel2.getModel(owner).getBezierV0();
    
    Arabeske.undoManager.execute(new UndoAction("Move link") {
      private final double newValue = value;
      private final double oldValue = previous;
      private final C1VField owner;

      public void perform() {
        LinkPanel2.getModel(owner.owner).setBezierV0(newValue);
      }

      public void revert() {
        LinkPanel2.getModel(owner.owner).setBezierV0(oldValue);
      }
      {
	// The instance initializer points the action's owner at this field, whose owner field leads to
	// the panel's model.
	owner = C1VField.this;
      }
    });
  }

  public double getValue() {
    return LinkPanel2.getModel(owner).getBezierV0();
  }
  
  public C1VField(LinkPanel2 owner, double value) {
    super(owner, value);
      this.owner = owner;
  }
}
