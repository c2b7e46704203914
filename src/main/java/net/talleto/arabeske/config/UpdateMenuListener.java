package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener installed by update menu, triggers the server fetch and opens
 * the update window.
 */

class UpdateMenuListener implements ActionListener {

	private final UpdateMenuItem owner;
	
	UpdateMenuListener(UpdateMenuItem owner) {
		// constructor
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// create status object (singleton) and status window as observer
		UpdateStatus status = UpdateStatus.getInstance();
		// Observable ignores an observer that is already registered, so repeated clicks keep a
		// single registration for the shared window.
		UpdateWindow window = UpdateWindow.showUpdate(status);
		status.addObserver(window);
		// A fetch that ended before the window was registered is shown now.
		window.update(status, null);
	}
}
