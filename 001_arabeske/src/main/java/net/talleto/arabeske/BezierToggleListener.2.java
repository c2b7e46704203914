package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.undo.UndoAction;

class BezierToggleListener
  implements ActionListener{
    private final LinkPanel2 owner;

    BezierToggleListener(LinkPanel2 owner) {
        this.owner = owner;
    }

  public void actionPerformed(ActionEvent event) {
    if (owner.bezierBox.isSelected()) {
      // When the curve is switched on with all four control values at zero, they are seeded at U
      // 1/3 and 2/3 with V 0. These writes bypass the undo manager, so undoing the toggle leaves
      // the seeded values in place.
      boolean empty =
	LinkPanel2.getModel(owner).getBezierU0() == 0 &&
        LinkPanel2.getModel(owner).getBezierV0() == 0 &&
        LinkPanel2.getModel(owner).getBezierU1() == 0 &&
        LinkPanel2.getModel(owner).getBezierV1() == 0;
      
      if (empty) {
        LinkPanel2.getModel(owner).setBezierU0(1.0/3.0);
        LinkPanel2.getModel(owner).setBezierV0(0.0);
        LinkPanel2.getModel(owner).setBezierU1(2.0/3.0);
        LinkPanel2.getModel(owner).setBezierV1(0.0);
      }
    }
    
    // Revert sets the opposite of this state, so it assumes the box has just flipped.
    final boolean selected = owner.bezierBox.isSelected();
    
    Arabeske.undoManager.execute(new UndoAction("Enable Bézier link") {
      private final boolean enabled = selected;
      private final BezierToggleListener owner;

      public void perform() {
        LinkPanel2.getModel(owner.owner).setBezierEnabled(enabled);
      }
      
      public void revert() {
        LinkPanel2.getModel(owner.owner).setBezierEnabled(!enabled);
      }
      
      {
	owner = BezierToggleListener.this;
      }
    });
  }
}
