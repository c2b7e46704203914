/*
 * Undo step that points a link's target at a numbered node. Revert restores either the self target
 * or the previous node, depending on wasSelf.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

class TargetMoveUndo extends UndoAction {
    private final LinkPanel2 owner;
    private final int newNode;
    private final boolean wasSelf;
    /**
     * This is read only when wasSelf is false. commitTarget passes 0 here when the previous target
     * was the link itself.
     */
    private final int oldNode;

  TargetMoveUndo(LinkPanel2 owner, String label, int node, boolean wasSelf, int oldNode) {
    super(label);
    this.owner = owner;

    this.newNode = node;
    this.wasSelf = wasSelf;
    this.oldNode = oldNode;
  }
  
  public void perform() {
    LinkPanel2.getModel(owner).setTargetNode(newNode);
  }

  public void revert() {
    if (wasSelf)
      LinkPanel2.getModel(owner).useSelfTarget();
    else
      LinkPanel2.getModel(owner).setTargetNode(oldNode);
  }
}
