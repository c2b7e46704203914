package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.undo.UndoAction;

class EnableToggleListener
  implements ActionListener{
    private final LinkPanel2 owner;

    EnableToggleListener(LinkPanel2 owner) {
        this.owner = owner;
    }

  /**
   * The box has already toggled when this runs, so its state is the new value. Revert sets the
   * opposite value, which assumes the link was in the other state before.
   */
  public void actionPerformed(ActionEvent event) {
    final boolean selected = owner.enabledBox.isSelected();
    
    Arabeske.undoManager.execute(new UndoAction("Enable link") {
      private final boolean enabled = selected;
      private final EnableToggleListener owner;

      public void perform() {
        LinkPanel2.getModel(owner.owner).setEnabled3(enabled);
      }

      public void revert() {
        LinkPanel2.getModel(owner.owner).setEnabled3(!enabled);
      }
      
      {
	owner = EnableToggleListener.this;
      }
    });
  }
}
