package net.talleto.arabeske.util;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Base class for input fields.
 * This input field filters the text at every character, and commits its value
 * when enter is hit or the focus is lost.
 */

abstract class TextInputField extends JTextField {

    //for subclassing
    public abstract void applyText();

    /**
     * Values commit both on Enter and on focus loss, so commit may run twice for one edit and must
     * tolerate repeated calls.
     */
    private void installListeners() {
        addActionListener(new ActionCommitListener(this));
        addFocusListener(new SelectAllOnFocus());
        addFocusListener(new FocusCommitListener(this));
    }

    public TextInputField() {
        super();
        installListeners();
    }

    public TextInputField(int cols) {
        super();
        installListeners();
        this.setColumns(cols);
    }

    /**
     * Check the value being valid according to the settings of this InputField
     *
     * @param value the value to be checked
     * @return true if the value is valid, and false else
     */
    public boolean acceptsValue(double value) {
        // Accepts every value by default; subclasses narrow it.
        return true;
    }

    /**
     * Notify the registered model of a new, valid object
     * To be implemented in subclasses.
     */
    protected abstract void commit();

    /**
     * check the character for validity wrt. to these parameters
     *
     * @param ch the character to be checked.
     * @return true if the character is valid, and false else
     */
    protected boolean acceptsChar(char ch) {
        // These defaults pass every char unchanged. Overrides apply to every insertion through
        // FilteredDocument, including typing, paste and setText.
        return true;
    }

    protected char mapChar(char ch) {
        return ch;
    }

    /**
     * Create the default model for this inputField.
     *
     * @return the filtered text document.
     */
    protected final Document createDefaultModel() {
        // JTextField's constructor calls this before subclass fields are initialized.
        // FilteredDocument only stores the field and consults it later, on insert. Making this
        // final keeps filtering in every subclass.
        return new FilteredDocument(this);
    }
}
