/*
 * Abstract text field for a double value, shown with at most one decimal digit. Subclasses hold
 * the value through setValue and getValue; applyText parses the typed text, lets acceptsValue veto
 * it, writes the result and calls commit only when the stored value really changed.
 */
package net.talleto.arabeske.util;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public abstract class DecimalField extends TextInputField {

    private DecimalFormat format = new DecimalFormat("###.#");

    protected abstract void setValue(double v);
    protected abstract double getValue();

    public DecimalField() {
        super();
    }

    public DecimalField(int columns) {
        super(columns);
    }

    public void showValue(double value) {
        setText(format.format(value));
    }


    public void applyText() {
        try {

            // Parsing starts at index 0 and stops at the first character it cannot read, so "12x"
            // reads as 12; a null result means nothing could be parsed.
            Number n = format.parse(getText().trim(), new ParsePosition(0));

            if (n==null) throw new NumberFormatException();

            double value = n.doubleValue();

            double oldvalue = getValue();

            // Differences under 0.00001, or text that still shows the stored value rounded by the
            // one-decimal format, count as no change and do not trigger a write.
            if (Math.abs(value-oldvalue)<0.00001
                    || getText().trim().equals(format.format(oldvalue))) return;


            if (acceptsValue(value)) {
                setValue(value);
            } else {
                // A rejected value is stored again as the current one, so the value stays the same
                // and commit is skipped.
                setValue(getValue());
            }

            if (getValue() != oldvalue) {
                commit();
            }

        } catch (NumberFormatException e) {
            showValue(getValue());
        }
    }


    protected boolean acceptsChar(char c) {
        return (Character.isDigit(c) || c == '-' || c == 'e' || c == 'E' || c == '.' || c == ',');
    }

    /**
     * Both '.' and ',' become the format's locale decimal separator, so either key types the same
     * character.
     */
    protected char mapChar(char c) {

        if (c == '.' || c == ',') {
            return format.getDecimalFormatSymbols().getDecimalSeparator();
        } else {
            return c;
        }
    }

}
