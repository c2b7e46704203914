package net.talleto.arabeske;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window listener which listens for the window closing event
 *
 */
class CloseListener extends WindowAdapter {

	/**
	 * Listen for the window to close; exits if the close is confirmed.
     *
	 * @param e   the window event that is received (in this case, a close event)
	 */
	public void windowClosing(WindowEvent e) {
		// If the close is not confirmed, the window stays open.
		if (Arabeske.confirmClose(true))
			System.exit(0);
	}
}
