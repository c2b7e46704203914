package net.talleto.arabeske.util;

/**
 * Abstrakte Grundklasse für <CODE>ErrorHandler</CODE>. Diese Klasse
 * bietet die Funktionen zum Aufbau einer Handler-Kette. Weiter können
 * <CODE>Exception</CODE>s weitergereicht werden. Die Funktion
 * <CODE>handle(String, Exception)</CODE> muß dabei in abgeleiteten
 * Klassen definiert werden.<BR>
 * <BR>
 * Wird aus der Arabeske heraus verwendet.<BR>
 * 
 * @see ErrorReporter
 */
abstract class ErrorHandler {

	public ErrorHandler next;

	/**
	 * Konstruktor mit <CODE>null</CODE> als <CODE>next</CODE>
	 * 
	 * @param owner
	 *            das Objekt, von welchem aus die Error-Behandlung
	 *            stattfindet
	 */
	ErrorHandler(ErrorReporter owner) {
		next = null;
	}

	/**
	 * Behandelt die Exception, sofern sie nicht weiter hinten in der Kette
	 * behandelt wird.
	 * 
	 * @param msg
	 *            die Fehlermeldung
	 * @param e
	 *            die Exception, die behandelt werden soll
	 * @throws Exception
	 *             selber, wenn keine Behandlung vorgesehen
	 */
	public abstract void handle(String msg, Exception e) throws Exception;

	/**
	 * Ein Objekt bekommt als nächsten einen weiteren Handler. Ist jedoch
	 * schon ein nächster gesetzt, wird dieser nach rechts weitergereicht,
	 * bis das hinterste Glied erreicht ist.
	 * 
	 * @param e
	 *            der zu setzende Handler
	 */
	public final void setNext(ErrorHandler e) {
		// New handlers are always appended at the end of the chain, which makes them the most
		// specific.
		if (next == null) {
			next = e;
		} else {
			next.setNext(e);
		}
	}

	/**
	 * Reicht eine Exception an den nächsten Handler weiter. Gibt es keinen
	 * nächsten, wird sie geworfen.
	 * 
	 * @param msg
	 *            die Fehlermeldung
	 * @param e
	 *            die Exception, die behandelt werden soll
	 * @throws Exception
	 *             selber, wenn keine Behandlung vorgesehen
	 * @see #handle(String, Exception)
	 */
	public final void passToNext(String msg, Exception e) throws Exception {
		// The last handler in the chain throws, so the exception travels back up until some catch
		// clause matches its type.
		if (next == null) {
			throw e;
		}
		next.handle(msg, e);
	}
}
