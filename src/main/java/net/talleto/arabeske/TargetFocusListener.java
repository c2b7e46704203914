/*
 * Commits the panel's target text through LinkPanel2.commitTarget each time the target field loses
 * focus.
 */
package net.talleto.arabeske;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TargetFocusListener
  extends FocusAdapter{
    private final LinkPanel2 owner;

    TargetFocusListener(LinkPanel2 owner) {
        this.owner = owner;
    }

  public void focusLost(FocusEvent event) {
    LinkPanel2.commitTarget(owner);
  }
}
