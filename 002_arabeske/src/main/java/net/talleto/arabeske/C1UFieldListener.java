/*
 * Applies the first control point's typed U value to the link, then drops its cached paths and
 * redraws; any nonzero mouse mode becomes 21.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class C1UFieldListener implements ActionListener {
	private final PolarLink link;

	C1UFieldListener(PolarLink link) {
		this.link = link;
	}
	public void actionPerformed(ActionEvent e) {
		if (Arabeske.editor.mouseMode != 0) {
			Arabeske.editor.mouseMode = 21;
		}
		double newU;
		try {
			// The text counts thousandths, so "250" sets 0.25; text that is not an integer
			// restores the stored value.
			newU = Integer.parseInt(PolarLink.getBezierU0Field(link).getText().toString().trim()) / 1000.0;
			link.setBezierU0(newU);
		} catch (NumberFormatException ex) {
			// keep the previous value
			link.setBezierU0(PolarLink.getBezierU0(link));
		}
		link.clearCache();
		Arabeske.config.imageValid = false;
		Arabeske.editor.redraw();
		link.defaulted = false;
	}
}
