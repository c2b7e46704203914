/*
 * Text field for the link's BezierV1 value. getValue reads the model, and applyValue records every
 * new value as an undoable action that restores the earlier value on revert.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class C2VField extends ControlPointField {
    private final LinkPanel2 owner;

  public void applyValue(double value) {
    // The value is captured before execute runs perform. No equality test happens here, so the
    // same value still goes through the undo manager.
    final double previous = LinkPanel2.getModel(owner).getBezierV1();
    
    Arabeske.undoManager.execute(new UndoAction("Move link") {
      private final double newValue = value;
      private final double oldValue = previous;
      private final C2VField owner;

      public void perform() {
        LinkPanel2.getModel(owner.owner).setBezierV1(newValue);
      }

      public void revert() {
        LinkPanel2.getModel(owner.owner).setBezierV1(oldValue);
      }
      {
	// The instance initializer binds the action to this field so that owner.owner yields the
	// panel.
	owner = C2VField.this;
      }
    });
  }

  public double getValue() {
    return LinkPanel2.getModel(owner).getBezierV1();
  }
  
  public C2VField(LinkPanel2 owner, double value) {
    super(owner, value);
      this.owner = owner;
  }
}
