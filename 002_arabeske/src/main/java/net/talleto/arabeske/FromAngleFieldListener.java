/*
 * Applies the typed start angle, in degrees, to the link, drops its cached paths, redraws and
 * marks the configuration modified. Mode 20, link creation, becomes mode 21.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParsePosition;

class FromAngleFieldListener implements ActionListener {

	private final PolarLink link;

	FromAngleFieldListener(PolarLink link) {
		this.link = link;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (Arabeske.editor.mouseMode == 20) {
			Arabeske.editor.mouseMode = 21;
		}
		// Parsing with a ParsePosition returns null for unparsable text instead of throwing; in
		// that case the field is rewritten from the stored angle.
		Number fromAngle = PolarLink.getAngleFormat().parse(PolarLink.getFromAngleField(link).getText().toString().trim(), new ParsePosition(0));
		if (fromAngle != null) {
			link.setFromAngle(fromAngle.doubleValue());
		} else {
			link.setFromAngle(PolarLink.fromAngleOf(link));
		}
		link.clearCache();
		Arabeske.config.imageValid = false;
		Arabeske.editor.redraw();
		Arabeske.config.modified = true;
	}
}
