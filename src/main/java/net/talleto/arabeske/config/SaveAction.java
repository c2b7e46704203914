/*
 * Saves the configuration by calling Arabeske.saveToFile with a null first argument and false,
 * leaving all file handling to that method.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

/** Configuration into file.
 */
class SaveAction implements ActionListener {

	private final ConfigActions owner;
	
	SaveAction(ConfigActions owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		Arabeske.saveToFile(null, false);
	}
}
