package net.talleto.arabeske.util;

import java.io.IOException;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;

/**
 * Dient der Behandlung von Fehlern, die durch
 * <CODE>java.io.IOException</CODE> geworfen werden.<BR>
 * 
 * @see ErrorReporter
 */
class IOErrorHandler extends ErrorHandler {

	private final ErrorReporter owner;

	/**
	 * Konstruktor.
	 * 
	 * @param owner
	 *            das Objekt, von welchem aus die Behandlung stattfindet
	 */
	IOErrorHandler(ErrorReporter owner) {
		super(owner);
		this.owner = owner;
	}

	public void handle(String msg, Exception e) throws Exception {
		try {
			passToNext(msg, e);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(null, I18n.loadBundle().getString(
					"Exception-HTML-IO1")
					+ msg
					+ I18n.loadBundle().getString("Exception-HTML-IO2")
					+ ioe.getMessage() + I18n.loadBundle().getString("Exception-HTML-IO3"),
					I18n.loadBundle().getString("Exception-Title-IO"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
