package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class listens to a swing timer to keep the panel display in
 * sync with the <tt>CalculationStatus</tt> object's contents.
 */
class StatusRefresher implements ActionListener {

	// reference back to the panel
	private final StatusPanel owner;

	// constructor
	StatusRefresher(StatusPanel owner) {
		this.owner = owner;
	}

	// push contents from calculation status object to panel,
	// but only if they have changed (dirty flag)
	public void actionPerformed(ActionEvent e) {
		// dirty is only set together with status, so status is non-null here.
		if (owner.dirty) {
			// Cleared before copying, so a change noted meanwhile is copied on the next tick.
			owner.dirty = false;
			owner.messageField.setText(owner.status.getStatus());
			owner.progressBar.setValue(owner.status.getPercent());
		}
	}
}
