package net.talleto.arabeske.util;

import javax.swing.JTextField;
import javax.swing.text.Document;

import net.talleto.arabeske.FocusHandler;

/**
 * Abstrakte Klasse für ein Texteingabefeld, das nur Ziffern und
 * Minuszeichen zuläßt. In abgeleiteten Klassen müssen setValue, getValue
 * und commit definiert werden.<BR>
 * 
 */
public abstract class IntegerField extends JTextField {

	/**
	 * Notwendig, um den zugehörigen Wert zu setzen.
	 * 
	 * @param value
	 *            zu setzender Wert
	 */
	public abstract void setValue(int value);

	/**
	 * Liefert den gespeicherten Wert; wird verwendet, um bei ungültiger
	 * Eingabe den alten Wert wiederherzustellen.
	 * 
	 * @return Wert
	 */
	public abstract int getValue();

	/**
	 * Notwendig, zu reagieren, wenn der Wert in den Wertespeicher
	 * übernommen wird.
	 * 
	 */
	public abstract void commit();

	/**
	 * Erstellt die internen Listener
	 * 
	 */
	private void initListeners() {
		// Enter triggers validation and commit through CommitListener.
		addActionListener(new CommitListener(this));
		addFocusListener(new FocusHandler());
	}

	/**
	 * Erstellt ein Dokument, das nur Ziffern und Minuszeichen annimmt.
	 * 
	 * @return Neues Dokument
	 */
	protected Document createDefaultModel() {
		// Swing calls this from the JTextField constructor before the subclass fields are set, so
		// the document must not depend on instance state.
		return new DigitsDocument(this);
	}

	/**
	 * Vorsicht: Es wird keine Spaltenbreite gesetzt.
	 */
	public IntegerField() {
		initListeners();
	}

	/**
	 * Setzt zusätzlich die Spaltenbreite.
	 * 
	 * @param columns
	 *            Spaltenbreite
	 */
	public IntegerField(int columns) {
		// Listeners are added before the column width is set, just as in the constructor without
		// arguments.
		initListeners();
		setColumns(columns);
	}

	/**
	 * Ein gelesener Wert kann überprüft werden. Wird bei Enter vor dem
	 * Übernehmen des Wertes aufgerufen.
	 * 
	 * @param v
	 *            zu prüfender Wert
	 * @return Richtig, wenn der Wert übernommen werden darf.
	 */
	public boolean isAcceptable(int v) {
		return true;
	}

	/**
	 * Wenn ein Zahlenwert als Text darzustellen ist, wird diese Funktion
	 * apelliert.
	 * 
	 * @param v
	 *            darzustellender Wert
	 */
	public void showValue(int v) {
		setText(Integer.toString(v));
	}
}
