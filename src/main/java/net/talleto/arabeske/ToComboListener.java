/*
 * Turns a new selection in the to combo box into an undoable move of the link's end node. The
 * listener hands itself and the new and old indexes to MoveToNodeAction.
 */
package net.talleto.arabeske;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToComboListener implements ItemListener {
    private final LinkPanel2 owner;

    ToComboListener(LinkPanel2 owner) {
        this.owner = owner;
    }

  public void itemStateChanged(ItemEvent event) {
    // Events for the deselected item are dropped; only the event carrying the current selection
    // continues.
    if (event.getItem() != LinkPanel2.getToCombo(owner).getSelectedItem()) return;
    
    if (Arabeske.canvas.mode == 20)
      Arabeske.canvas.mode = 21;
    
    // Items are 1-based labels, so "1" gives index 0. A non-numeric label throws
    // NumberFormatException.
    int index = Integer.parseInt(LinkPanel2.getToCombo(owner).getSelectedItem().toString().trim()) - 1;
    
    final int lastIndex = LinkPanel2.getLastToIndex(owner);
    
    // This returns without action when ModelObserver has already cached this index.
    if (lastIndex == index) return;
    
    Arabeske.undoManager.execute(new MoveToNodeAction(this, "Move link", index, lastIndex));
  }

  static LinkPanel2 getOwner(ToComboListener listener) {
    return listener.owner;
  }
}
