/*
 * Applies the first control point's typed V offset to the link, then drops its cached paths and
 * redraws; any nonzero mouse mode becomes 21.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class C1VFieldListener implements ActionListener {
	private final PolarLink link;

	C1VFieldListener(PolarLink link) {
		this.link = link;
	}
	public void actionPerformed(ActionEvent e) {
		if (Arabeske.editor.mouseMode != 0) {
			Arabeske.editor.mouseMode = 21;
		}
		double newV;
		try {
			// The text counts thousandths, so "-100" sets -0.1; text that is not an integer
			// restores the stored value.
			newV = Integer.parseInt(PolarLink.getBezierV0Field(link).getText().toString().trim()) / 1000.0;
			link.setBezierV0(newV);
		} catch (NumberFormatException ex) {
			// keep the previous value
			link.setBezierV0(PolarLink.getBezierV0(link));
		}
		link.clearCache();
		Arabeske.config.imageValid = false;
		Arabeske.editor.redraw();
		link.defaulted = false;
	}
}
