package net.talleto.arabeske.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommitListener implements ActionListener {

	private final IntegerField owner;

	CommitListener(IntegerField owner) {
		this.owner = owner;
	}

	/**
	 * Reaktion auf das "return" im Textfeld. Der Wert wird auf Brauchbarkeit
	 * überprüft, bei Erfolg übergeben. Die Funktion <code>commit()</code>
	 * in IntegerField muß definiert werden. Bei Unbrauchbarkeit wird der
	 * alte Wert wieder angezeigt.
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			// Text that cannot be parsed, such as "" or "1-2", ends in the catch block and shows
			// the old value again without calling commit.
			int value = Integer.parseInt(owner.getText().toString().trim());
			if (owner.isAcceptable(value))
				owner.setValue(value);
			else
				owner.setValue(owner.getValue());
			// commit also runs when isAcceptable rejected the value and the old value was put
			// back.
			owner.commit();
		} catch (NumberFormatException nfe) {
			owner.setValue(owner.getValue());
		}
	}
}
