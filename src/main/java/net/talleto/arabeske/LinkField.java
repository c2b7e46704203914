/*
 * Base for the link's coordinate fields. commit sets any non-zero canvas mode to 31, refreshes the
 * link, redraws the canvas and clears the link's empty flag.
 */
package net.talleto.arabeske;

import net.talleto.arabeske.util.ScaledDecimalField;

abstract class LinkField extends ScaledDecimalField {
	private final LinkPanel panel;

	public void commit() {
		if (Arabeske.canvas.mode != 0) {
			Arabeske.canvas.mode = 31;
		}

		LinkPanel.getLink(panel).update();
		Arabeske.canvas.redraw();

		LinkPanel.getLink(panel).empty = false;
	}

	public LinkField(LinkPanel panel, double value) {
		super(4);
		this.panel = panel;
		setDisplayValue(value);
	}
}
