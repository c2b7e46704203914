/*
 * Sets the link's end node from the combo selection, then drops the cached paths and redraws.
 */
package net.talleto.arabeske;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToNodeComboListener implements ItemListener {
	private final PolarLink link;

	ToNodeComboListener(PolarLink link) {
		this.link = link;
	}
	
	public void itemStateChanged(ItemEvent e) {
		// Each pick fires both a deselect and a select event; only the select event passes.
		if (e.getItem() != PolarLink.getToBox(link).getSelectedItem()) return;
		if (Arabeske.editor.mouseMode == 20) {
			Arabeske.editor.mouseMode = 21;
		}
		// Labels are 1-based, so "1" gives node 0.
		link.setToNode(Integer.parseInt(PolarLink.getToBox(link).getSelectedItem().toString().trim()) - 1);
		link.clearCache();
		link.defaulted = false;
		Arabeske.editor.redraw();
	}
}
