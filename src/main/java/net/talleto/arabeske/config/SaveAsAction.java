/*
 * Handles the save-as command by calling Arabeske.saveAs with false; the triggering event is not
 * passed on.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

/** Configuration under new name
 */
class SaveAsAction implements ActionListener {

	private final ConfigActions owner;
	
	SaveAsAction(ConfigActions owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		Arabeske.saveAs(false);
	}
}
