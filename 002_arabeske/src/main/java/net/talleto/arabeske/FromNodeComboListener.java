/*
 * Sets the link's start node from the combo selection, then drops the cached paths and redraws.
 */
package net.talleto.arabeske;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FromNodeComboListener implements ItemListener {
	private final PolarLink link;

	FromNodeComboListener(PolarLink link) {
		this.link = link;
	}
	
	public void itemStateChanged(ItemEvent e) {
		// Each pick fires both a deselect and a select event; only the select event passes.
		if (e.getItem() != PolarLink.getFromBox(link).getSelectedItem()) return;
		if (Arabeske.editor.mouseMode == 20) {
			Arabeske.editor.mouseMode = 21;
		}
		// Labels are 1-based, so "3" gives node 2.
		link.setFromNode(Integer.parseInt(PolarLink.getFromBox(link).getSelectedItem().toString().trim()) - 1);
		link.clearCache();
		link.defaulted = false;
		Arabeske.editor.redraw();
	}
}
