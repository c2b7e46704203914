package net.talleto.arabeske.config;

import java.util.Observable;

import net.talleto.arabeske.i18n.I18n;

/**
 * Represents availability of update information.
 * 
 * Has static <tt>getInstance()</tt> method to allow multiple assignments
 * for instances; maintains current object for this service.
 */

class UpdateStatus extends Observable {

	// update status - not yet started, fetching, available, ...

	private int state;

	// old controlling thread - if started and nonzero, another
	// not started - reference deleted after completion or error

	private Thread fetcher;

	// update state
	protected void setState(int state) {
		// State 0 is connecting, 1 connected, 2 content available, 3 failed; see getStatusText.
		this.state = state;

		// reset fetcher thread

		if (state == 2 || state == 3) {
			// States 2 and 3 end a fetch. Clearing fetcher lets the next getInstance call start a
			// new one.
			fetcher = null;
		}

		// notify observers

		setChanged();
		notifyObservers();
	}

	// once available, this is the update response from the server

	private String content;

	// setter method for content

	protected void setContent(String content) {
		this.content = content;
	}

	// returns text for status window

	protected String getStatusText() {
		String result = "";

		switch (state) {
		case 0:
			result = I18n.loadBundle().getString("Update-Status-Connecting");
			break;
		case 1:
			result = I18n.loadBundle().getString("Update-Status-Connected");
			break;
		case 2:
			// content is "" until setContent runs. The fetcher sets it before moving to state 2.
			result = content;
			break;
		case 3:
			result = I18n.loadBundle().getString("Update-Status-Failed");
			break;
		default:
			// Any other state yields an empty string.
			break;
		}

		return result;
	}

	/**
	 * Maintain reference to current instance.
	 */

	private static UpdateStatus instance = null;

	private UpdateStatus() {
		// constructor is private because
		// we need a static instance
		state = 0;
		fetcher = null;
		content = "";
	}

	/**
	 * Synchronized so that concurrent callers share one instance and start only one fetcher. A new
	 * fetch keeps the previous state until the fetcher reports state 1.
	 */
	public static synchronized UpdateStatus getInstance() {
		if (instance == null) {
			// and kickstart the thread in that case
			instance = new UpdateStatus();
			instance.fetcher = new UpdateFetcher(instance);
			instance.fetcher.start();
		} else {
			if (instance.fetcher == null) {
				// creating a new thread as old one terminated
				instance.fetcher = new UpdateFetcher(instance);
				instance.fetcher.start();
			}
		}

		return instance;
	}
}
