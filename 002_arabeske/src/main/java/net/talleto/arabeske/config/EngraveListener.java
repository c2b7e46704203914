/*
 * On Enter, turns the engrave field's text into a ratio, range-checks it, stores it on the owning
 * panel and refreshes the painter.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

class EngraveListener implements ActionListener {

	private final ConfigPanel owner;

	EngraveListener(ConfigPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {

		// parse the new percent value
		try {
			// Whole percent only: "40" gives 0.4, while "4.5" or "150" (1.5, rejected below) end
			// in the catch, which restores the stored value.
			double engraveRatio = 0.01 * Integer
					.parseInt(ConfigPanel.getEngraveFieldOf(
							owner).getText().trim());
			if (engraveRatio < 0 || engraveRatio > 1)
				throw new NumberFormatException();
			owner.engraveRatio = engraveRatio;
			owner.needsRefresh = false;

			// invoke the paint routines
			Arabeske.painter
					.refresh();
			owner.modified = true;
		} catch (NumberFormatException x) {

			// reset the text field to the current value
			ConfigPanel.getEngraveFieldOf(owner)
					.setText(
							String.valueOf(
									(int) (owner.engraveRatio * 100)));
		}
	}
}
