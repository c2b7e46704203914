package net.talleto.arabeske.util;

/**
 * Zentrales Object, welches zur Behandlung von Errors und von Exceptions
 * dient. Das abzufangene Problem wird an eine Kette von Bearbeitungsroutinen
 * gesendet. Jede Bearbeitungsroutine reicht das Problem zuerst an die
 * nächste weiter und behandelt es erst, wenn es von dort unbehandelt
 * zurückkommt. Am Anfang der Kette steht als allgemeinste Routine
 * <CODE>DefaultErrorHandler</CODE>. Zur Verfügung stehen
 * derzeit:<BR>
 * <BR>
 * - <CODE>DefaultErrorHandler</CODE> - <CODE>IOErrorHandler</CODE> -
 * <CODE>FileNotFoundHandler</CODE>
 * 
 */
public class ErrorReporter {

	/**
	 * Die Referenz auf die Kette von Bearbeitern.
	 */
	private static ErrorHandler chain = null;

	/**
	 * Durchgeschleifte Fehlerbehandlung.
	 * 
	 * @param msg
	 *            Eine Zusatznachricht.
	 * @param e
	 *            Exception, welche behandelt werden soll.
	 */
	public void report(String msg, Exception e) {
		// The chain is built lazily and is static, so it is shared by all reporters.
		if (chain == null) {
			buildChain();
		}
		try {
			// Exceptions that no handler dealt with are swallowed here and go no further.
			chain.handle(msg, e);
		} catch (Exception alsoBad) {
		}
	}

	/**
	 * Baut eine Kette von Handlern für Exceptions auf. <BR>
	 * Eine neue Handler-Klasse muß von ErrorHandler abgeleitet sein.
	 * 
	 * @see ErrorHandler
	 */
	private void buildChain() {
		// The order decides priority. The handler at the end of the chain sees the exception
		// first, so FileNotFoundHandler goes before IOErrorHandler, which goes before the default
		// handler.
		chain = new DefaultErrorHandler(this);
		chain.setNext(new IOErrorHandler(this));
		chain.setNext(new FileNotFoundHandler(this));
	}
}
