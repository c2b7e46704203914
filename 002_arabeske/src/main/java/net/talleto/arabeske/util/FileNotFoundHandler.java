package net.talleto.arabeske.util;

import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;

/**
 * Dient der Behandlung der Fehler, die als
 * <CODE>java.io.FileNotFoundException</CODE> geworfen werden.<BR>
 * 
 * @see ErrorReporter
 */
class FileNotFoundHandler extends ErrorHandler {

	private final ErrorReporter owner;

	/**
	 * Konstruktor.
	 * 
	 * @param owner
	 *            das Objekt, von welchem aus die Behandlung stattfindet
	 */
	FileNotFoundHandler(ErrorReporter owner) {
		super(owner);
		this.owner = owner;
	}

	public void handle(String msg, Exception e) throws Exception {
		try {
			passToNext(msg, e);
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(null, I18n.loadBundle().getString(
					"Exception-HTML-FileNotFound1")
					+ msg
					+ I18n.loadBundle().getString("Exception-HTML-FileNotFound2")
					+ fnfe.getMessage()
					+ I18n.loadBundle().getString("Exception-HTML-FileNotFound3"),
					I18n.loadBundle().getString("Exception-Title-FileNotFound"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
