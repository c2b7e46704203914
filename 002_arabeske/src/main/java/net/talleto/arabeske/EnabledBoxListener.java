/*
 * Copies the enabled check box's state into the link after marking the image invalid and
 * requesting a redraw; nothing else on the link changes.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnabledBoxListener implements ActionListener {
	private final PolarLink link;

	EnabledBoxListener(PolarLink link) {
		this.link = link;
	}
	public void actionPerformed(ActionEvent e) {
		Arabeske.config.imageValid = false;
		Arabeske.editor.redraw();
		PolarLink.storeEnabled(link, link.enabledBox.isSelected());
	}
}
