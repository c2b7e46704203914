package net.talleto.arabeske.config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Connects to update server and reads content into given update status object,
 * setting its state as the fetch progresses.
 */
class UpdateFetcher extends Thread {

	// the object to "call back"

	private UpdateStatus status = null;

	// system property that names the URL read instead of the fixed one

	static final String URL_PROPERTY = "arabeske.update.url";

	// constructor

	public UpdateFetcher(UpdateStatus status) {
		this.status = status;
	}

	/**
	 * Runs on its own thread. Any exception, including one after state 1, ends in state 3, so the
	 * status never stays at 0 or 1 once run finishes normally.
	 */
	public void run() {

		try {

			// update URL; the system property arabeske.update.url names another one
			URL updateURL = new URL(System.getProperty(URL_PROPERTY,
					"http://www.updates.example/arabeske/updates.txt"));
			// open stream
			InputStream is = updateURL.openStream();

			// status message -> connected
			status.setState(1);

			// Decodes with the platform's default charset.
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			// read whole content into one string
			String content = "";

			// A newline follows every line, including the last. An empty response gives "".
			for (String line; (line = br.readLine()) != null; content += line
					+ "\n")
				;

			br.close();

			// pass to status object
			status.setContent(content);

			// mark completion in status object
			status.setState(2);

		} catch (Exception e) {
			status.setState(3);
		}

	}
}
