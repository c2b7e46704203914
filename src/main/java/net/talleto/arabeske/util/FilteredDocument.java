package net.talleto.arabeske.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class is used as a filter for {@code TextInputField}.
 */
class FilteredDocument extends PlainDocument {

    FilteredDocument(TextInputField fe) {
        this.field = fe;
    }

    /**
     * Inserts only the characters accepted by the field, mapped by the field.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // A null insert is ignored.
        if (str == null)
            return;
        StringBuffer newString = new StringBuffer();
        char[] chars = str.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];

            // Rejected chars are dropped one by one, not the whole insert. Example: with
            // digits-only acceptsChar, pasting "1a2" inserts "12". If everything is rejected, the
            // empty insert makes no change.
            if (field.acceptsChar(ch)) {
                newString.append(field.mapChar(ch));
            }
        }
        super.insertString(offs, newString.toString(), a);
    }

    /** The corresponding {@code TextInputField}. */
    
    private final TextInputField field;

}
