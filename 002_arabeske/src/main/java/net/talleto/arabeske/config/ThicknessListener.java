/*
 * On Enter, turns the thickness field's text into a thickness in thousandths, range-checks it,
 * stores it on the owning panel and refreshes the painter.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

class ThicknessListener implements ActionListener {

	private final ConfigPanel owner;

	ThicknessListener(ConfigPanel owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {

		// parse the new thousand value
		try {
			// "20" gives 0.02, the panel default; non-integers, and values above 1000 (rejected
			// below), fall to the catch, which rewrites the stored value.
			double thickness = 0.001 * Integer
					.parseInt(ConfigPanel.getThicknessFieldOf(
							owner).getText().trim());
			if (thickness < 0 || thickness > 1)
				throw new NumberFormatException();
			owner.thickness = thickness;
			owner.needsRefresh = false;
			owner.modified = true;

			// invoke the paint routines
			Arabeske.painter
					.refresh();
		} catch (NumberFormatException x) {

			// reset the text field to the current value
			ConfigPanel.getThicknessFieldOf(owner)
					.setText(
							String.valueOf(
									(int) (1000 * owner.thickness)));
		}
	}
}
