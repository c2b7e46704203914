/*
 * Commits the panel's target text through LinkPanel2.commitTarget when the target field fires an
 * action, as it does on Enter.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TargetActionListener
  implements ActionListener {
    private final LinkPanel2 owner;

    TargetActionListener(LinkPanel2 owner) {
        this.owner = owner;
    }

  public void actionPerformed(ActionEvent event) {
    LinkPanel2.commitTarget(owner);
  }
}
