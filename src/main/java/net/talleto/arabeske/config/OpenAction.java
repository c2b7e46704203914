/*
 * Handles the open command: it asks Arabeske whether unsaved changes may be discarded and opens a
 * file only if that call returns true.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

/** Open configuration file.  If changes, prompt for
 * discard etc.
 */
class OpenAction implements ActionListener {

	private final ConfigActions owner;
	
	OpenAction(ConfigActions owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		if (!Arabeske.confirmDiscard(true)) {
			return;
		}
		Arabeske.openFile(true);
	}
}
