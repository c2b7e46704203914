package net.talleto.arabeske.util;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;

/**
 * Dies ist der Anfang der Kette von Handlern für Exceptions; hier landet
 * alles, was kein anderer Handler behandelt. Eigentlich
 * wird hier keine besondere Weise gebehandelt, sondern nur ein Fenster
 * geöffnet und die Error-Nachricht ausgegeben. Die Funktion
 * <CODE>handle(String, Exception)</CODE> leitet diese Information also
 * an den Benutzer weiter.<BR>
 * Diese Klasse sollte _vor_ anderen in die Kette geschaltet werden.<BR>
 * <BR>
 * In der Arabeske wird die Klasse aus der Klasse
 * <code>ErrorReporter</code>der utils benutzt.<BR>
 * 
 * @see ErrorReporter
 * @see ErrorHandler
 */
class DefaultErrorHandler extends ErrorHandler {

	private final ErrorReporter owner;

	/**
	 * Konstruktor.
	 * 
	 * @param owner
	 *            das Objekt, von welchem aus die Behandlung stattfindet
	 */
	DefaultErrorHandler(ErrorReporter owner) {
		super(owner);
		this.owner = owner;
	}

	/**
	 * It catches every Exception, so any error that the later handlers did not catch ends up in
	 * this dialog.
	 */
	public void handle(String msg, Exception e) throws Exception {
		try {
			passToNext(msg, e);
		} catch (Exception alsoBad) {
			JOptionPane.showMessageDialog(null, I18n.loadBundle().getString(
					"Exception-HTML-Default1")
					+ msg
					+ I18n.loadBundle().getString("Exception-HTML-Default2")
					+ alsoBad.toString()
					+ I18n.loadBundle().getString("Exception-HTML-Default3"),
					msg + I18n.loadBundle().getString("Exception-Title-Default"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
