/*
 * Text field for the link's BezierU0 value. getValue reads it from the model, and applyValue wraps
 * each new value in an undoable action that can later restore the value read just before.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class C1UField extends ControlPointField {
    private final LinkPanel2 owner;

  public void applyValue(double value) {
    // The old value is read before execute so that revert has it. applyValue makes no equality
    // check itself.
    final double previous = LinkPanel2.getModel(owner).getBezierU0();
    
    Arabeske.undoManager.execute(new UndoAction("Move link") {
      private final double newValue = value;
      private final double oldValue = previous;
      private final C1UField owner;

      public void perform() {
        LinkPanel2.getModel(owner.owner).setBezierU0(newValue);
      }

      public void revert() {
	LinkPanel2.getModel(owner.owner).setBezierU0(oldValue);
      }
      
      {
	// The instance initializer binds the action to this field, so perform and revert reach the
	// panel's model through owner.owner.
	owner = C1UField.this;
      }
    });
  }

  public double getValue() {
    return LinkPanel2.getModel(owner).getBezierU0();
  }
  
  public C1UField(LinkPanel2 owner, double value) {
    super(owner, value);
      this.owner = owner;
  }
}
