/*
 * Abstract text field for an int whose stored value is reached through applyInt and getIntValue.
 * applyText parses the text, lets acceptsValue veto it, and calls commit only if the stored value
 * changed.
 */
package net.talleto.arabeske.util;

public abstract class IntField extends TextInputField {

    /**
     * Last value shown by setIntValue or applied by applyText; text equal to it is skipped, and
     * the initial Integer.MIN_VALUE matches no ordinary entry.
     */
    private int intValue = Integer.MIN_VALUE;

    protected abstract void applyInt(int i);
    protected abstract int getIntValue();

    public IntField() {
        super();
    }

    public IntField(int columns) {
        super(columns);
    }

    public void setIntValue(int i) {
        intValue = i;
        setText(Integer.toString(i));
    }

    public void applyText() {
        try {
            int value = Integer.parseInt(getText().trim());
            int oldvalue = getIntValue();

            if (value == intValue) return;

            if (acceptsValue(value)) {
                applyInt(value);
                intValue = value;
            } else {
                applyInt(getIntValue());
            }

            if (getIntValue() != oldvalue) {
                commit();
            }

        } catch (NumberFormatException e) {
            // Unparsable text only shows the current value again; nothing is applied.
            setIntValue(getIntValue());
        }
    }


    protected boolean acceptsChar(char c) {
        return (Character.isDigit(c) || c == '-');
    }

}
