/*
 * Maps the zoom combo's chosen label to the owner's zoom factor and refreshes the painter.
 */
package net.talleto.arabeske.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import net.talleto.arabeske.Arabeske;

class ZoomListener implements ItemListener {

	private final ConfigPanel owner;

	ZoomListener(ConfigPanel owner) {
		this.owner = owner;
	}

	public void itemStateChanged(ItemEvent e) {
		// Labels are matched exactly; "x 1/2" or any unmatched text falls through to 0.5, the
		// combo's default.
		if (((JComboBox) e.getSource()).getSelectedItem()
				.toString().equals("x 1"))
			owner.zoom = 1;
		else if (((JComboBox) e.getSource())
				.getSelectedItem().toString().equals("x 1/3"))
			owner.zoom = 0.3333333333333333;
		else if (((JComboBox) e.getSource())
				.getSelectedItem().toString().equals("x 1/4"))
			owner.zoom = 0.25;
		else
			// "x 1/2"
			owner.zoom = 0.5;
		owner.needsRefresh = false;

		// invoke the paint routines
		Arabeske.painter
				.refresh();
	}
}
