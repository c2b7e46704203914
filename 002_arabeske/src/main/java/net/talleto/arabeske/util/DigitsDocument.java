/*
 * Filters text inserted into an IntegerField's document so that only digits and minus signs reach
 * PlainDocument; every other character is dropped.
 */
package net.talleto.arabeske.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*
 * Dokument, das beim Einfügen nur Ziffern und Minuszeichen übernimmt.
 */
class DigitsDocument extends PlainDocument {

	private final IntegerField owner;

	DigitsDocument(IntegerField owner) {
		this.owner = owner;
	}

	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
		// A null insert adds nothing.
		if (str == null)
			return;
		StringBuffer numbers = new StringBuffer();
		char chars[] = str.toCharArray();
		char c = ' ';
		int i = 0;
		while (i < chars.length) {
			c = chars[i];
			// A minus sign is kept at any position, so pasting "a-1b2" inserts "-12".
			if (Character.isDigit(c)) {
				numbers.append(c);
			} else if (c == '-') {
				numbers.append(c);
			}
			i++;
		}
		// If nothing is kept, an empty string is still passed on.
		super.insertString(offs, numbers.toString(), a);
	}
}
