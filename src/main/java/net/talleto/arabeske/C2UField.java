/*
 * Text field for the link's BezierU1 value. getValue reads the model, and applyValue passes each
 * new value to the undo manager as an action that can set it back to the value read before.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class C2UField extends ControlPointField {
    private final LinkPanel2 owner;

  public void applyValue(double value) {
    // This is read ahead of execute so that revert can restore it. applyValue itself does not skip
    // a value equal to it.
    final double previous = LinkPanel2.getModel(owner).getBezierU1();
    
    Arabeske.undoManager.execute(new UndoAction("Move link") {
      private final double newValue = value;
      private final double oldValue = previous;
      private final C2UField owner;

      public void perform() {
        LinkPanel2.getModel(owner.owner).setBezierU1(newValue);
      }

      public void revert() {
        LinkPanel2.getModel(owner.owner).setBezierU1(oldValue);
      }

      {
	// The instance initializer binds the action to the enclosing field; perform and revert use
	// owner.owner to reach the panel's model.
	owner = C2UField.this;
      }
    });
  }

  public double getValue() {
    return LinkPanel2.getModel(owner).getBezierU1();
  }
  
  public C2UField(LinkPanel2 owner, double value) {
    super(owner, value);
      this.owner = owner;
  }
}
