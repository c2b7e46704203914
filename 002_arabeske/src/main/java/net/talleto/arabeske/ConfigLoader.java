package net.talleto.arabeske;

import java.io.File;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.ErrorReporter;
import net.talleto.arabeske.util.TextFileReader;
import net.talleto.arabeske.util.WaitDialog;

/**
 * Thread that loads the configuration file.
 */
class ConfigLoader extends Thread {
	
	/**
	 * The thread which gets called. Loads the configuration and
	 * clears the waiting state.
	 */
	public void run() {
		// Waiting is cleared here as well, because loadConfiguration returns early after a read
		// failure.
		loadConfiguration();
		WaitDialog.setWaiting(false);
	}
	
	/** 
	 * Read the configuration file and parse it. On a parse error, a default
	 * configuration is used and the error is reported.
	 */
	private void loadConfiguration() {
        TextFileReader reader;
		StringBuffer b = new StringBuffer();
		try {
			reader = TextFileReader.open(new File(Arabeske.configPath));
			b = reader.readAll();
			reader.close();
		} catch (Exception e) {
			(new ErrorReporter()).report(I18n.loadBundle().getString("Loading-ErrorTitle"), e);
			// When the file cannot be read, nothing is parsed and no default configuration is
			// loaded.
			return;
		}
		if (!Arabeske.parse(b.toString())) {
			// A fixed fallback configuration is parsed so that a usable state exists before the
			// user picks a file.
			Arabeske.parse("(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))");
			Arabeske.configPanel.needsRefresh = false;
			Arabeske.frame.setTitle(I18n.loadBundle().getString("Config-WindowTitle"));
			Arabeske.openPath(Arabeske.chooseFile().getAbsolutePath());
			Arabeske.state.reset();
			// Cleared before the message dialog, which blocks this thread until it is dismissed.
			WaitDialog.setWaiting(false);
			JOptionPane.showMessageDialog(Arabeske.frame, I18n.loadBundle().getString("Error-ParsingError"), I18n.loadBundle().getString("Error-ParsingErrorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		

		WaitDialog.setWaiting(false);
		Arabeske.finishLoading();
	}
	
}
