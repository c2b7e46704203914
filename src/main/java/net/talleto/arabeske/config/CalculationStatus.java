package net.talleto.arabeske.config;

import java.util.Observable;

import net.talleto.arabeske.i18n.I18n;

/** This class tracks the status of calculations,
 * providing status messages and a completion
 * percentage.
 *
 * <tt>java.util.Observable</tt> is a parent.
 */

public class CalculationStatus extends Observable {

	// the following fields maintain status information of the
	// image creation process; the last message can be retrieved
	// in "status";  "percent completed" in "percent", ...

	private String status = I18n.loadBundle().getString("StatusLine-Ready");
	private int percent = 0;
	/**
	 * This is a private flag, separate from Observable's own changed state. Each setter sets it
	 * and clears it after notifying.
	 */
	private boolean changed = false;

	public void setStatus(String st) {

		// notify only if actually changed

		if (!status.equals(st)) {
			changed = true;
		}

		// set status, reset percentage

		if (st.equals("")) {
			st = I18n.loadBundle().getString("StatusLine-Ready");
		}
		status = st;
		// Every call resets percent to 0, even when the text is unchanged. The reset alone does
		// not cause a notification.
		percent = 0;

		// notify observers

		if (changed) {
			setChanged();
		}
		// notifyObservers does nothing unless setChanged was called first.
		notifyObservers();
		changed = false;
	}

	public String getStatus() {
		return status;
	}

	public void setPercent(int p) {

		// check for valid range

		if (p < 0 || p > 100) {
			return;
		}

		// set percent

		if (p != percent) {
			changed = (p != percent);
		}
		percent = p;

		// notify observers

		if (changed) {
			setChanged();
		}
		notifyObservers();
		changed = false;
	}

	public int getPercent() {
		return this.percent;
	}

	public String toString() {
		return "CalculationStatus: " + status + " " + percent + " %";
	}
}
