package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class V2Slider extends ControlPointSlider {
    private final LinkPanel2 owner;

  /**
   * Records an undoable change to the model's BezierV1. The old value is read from the model
   * before the action runs, so revert restores exactly that value.
   */
  public void applyValue(double value) {
    final double previous = LinkPanel2.getModel(owner).getBezierV1();
    
    Arabeske.undoManager.execute(new UndoAction("Move link") {
      private final double newValue = value;
      private final double oldValue = previous;
      private final V2Slider owner;

      public void perform() {
        LinkPanel2.getModel(owner.owner).setBezierV1(newValue);
      }

      public void revert() {
        LinkPanel2.getModel(owner.owner).setBezierV1(oldValue);
      }
      {
	owner = V2Slider.this;
      }
    });
  }

  public double getValue() {
    return LinkPanel2.getModel(owner).getBezierV1();
  }
  
  public V2Slider(LinkPanel2 owner, double value) {
    super(owner, value);
      this.owner = owner;
  }
}
