package net.talleto.arabeske;

import net.talleto.arabeske.util.DoubleField;

/**
 * A low level text field for inputting a double value for an link.
 */
abstract class LinkField extends DoubleField {
  private final LinkPanel linkPanel;

    /**
     * Apply the entered value to the link.
     */
  public void commit() {
    // Outside mode 0 the view switches to mode 31 when an edited value is applied.
    if (Arabeske.view.mode != 0) {
        Arabeske.view.mode = 31;
    }
    LinkPanel.getLink(linkPanel).beginChange();
    Arabeske.view.redraw();
	// Applying a typed value clears the link's fixed flag.
	LinkPanel.getLink(linkPanel).fixed = false; //make link movable again.
  }

  public LinkField(LinkPanel linkPanel0, double d) {
    super(4);
    linkPanel = linkPanel0;
    showDoubleValue(d);
  }
}
