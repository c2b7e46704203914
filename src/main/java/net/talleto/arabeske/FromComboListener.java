/*
 * Turns a new selection in the from combo box into an undoable move of the link's start node. The
 * listener hands itself and the new and old indexes to MoveFromNodeAction.
 */
package net.talleto.arabeske;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FromComboListener implements ItemListener {
    private final LinkPanel2 owner;

    FromComboListener(LinkPanel2 owner) {
        this.owner = owner;
    }

  public void itemStateChanged(ItemEvent event) {
    // Swing also fires an event for the deselected item. Only the event whose item is the current
    // selection goes on.
    if (event.getItem() != LinkPanel2.getFromCombo(owner).getSelectedItem()) return;
    
    if (Arabeske.canvas.mode == 20) Arabeske.canvas.mode = 21;
    
    // Combo labels are 1-based, so the label "3" gives index 2. A label that is not a number
    // throws NumberFormatException.
    int index = Integer.parseInt(LinkPanel2.getFromCombo(owner).getSelectedItem().toString().trim()) - 1;
    
    final int lastIndex = LinkPanel2.getLastFromIndex(owner);
    
    // This also ends the call when ModelObserver has already set lastFromIndex to this selection.
    if (lastIndex == index)
      return;
    
    Arabeske.undoManager.execute(new MoveFromNodeAction(this, "Move link", index, lastIndex));
  }

  static LinkPanel2 getOwner(FromComboListener listener) {
    return listener.owner;
  }
}
