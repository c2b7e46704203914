/*
 * Undo step that makes a link target itself. Revert sets the numbered target node that was current
 * when the step was created.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class SelfTargetUndo extends UndoAction {
    private final LinkPanel2 owner;
    private final int node;

    SelfTargetUndo(LinkPanel2 owner, String label, int node) {
        super(label);
        this.owner = owner;
        this.node = node;
    }

  public void perform() {
    LinkPanel2.getModel(owner).useSelfTarget();
  }
  
  public void revert() {
    LinkPanel2.getModel(owner).setTargetNode(node);
  }
}
