/*
 * Each time the action fires, fetches the settings frame from Arabeske.preferences, packs it to
 * its preferred size and makes it visible.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

/** Display the settings dialog.
 */
class SettingsAction implements ActionListener {

	private final ConfigActions owner;
	
	SettingsAction(ConfigActions owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// show settings dialog
		javax.swing.JFrame frame = Arabeske.preferences.getFrame();
		frame.pack();
		frame.setVisible(true);
	}
}
