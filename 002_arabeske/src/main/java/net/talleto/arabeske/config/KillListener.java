/*
 * Deletes the panel's selected element when the kill button is pressed, then clears the selection
 * and recomputes tool and button states.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

class KillListener implements ActionListener {

	private final ConfigPanel owner;

	KillListener(ConfigPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// Nothing changes when no element is selected or its delete() refuses.
		if (ConfigPanel.getSelectedElementOf(owner) == null
				|| !ConfigPanel.getSelectedElementOf(
						owner).delete())
			return;
		Arabeske.config.needsRefresh = false;

		// invoke the paint routines
		Arabeske.painter.refresh();

		// set fresh selection pointer
		Arabeske.config.setSelectedElement(null);

		Arabeske.config.commitSelectedTool();
		Arabeske.config.refreshState();
	}
}
