package net.talleto.arabeske.util;

/**
 * Edits a decimal value as an integer count of thousandths.
 */
public abstract class ScaledDecimalField extends IntField {

    public abstract void applyValue(double value);
    public abstract double getValue();

    private double value;

    public final void applyInt(int i) {
        // An integer i stands for i/1000, e.g. 2500 becomes 2.5.
        applyValue((double)i / 1000);
    }

    public final int getIntValue() {
        // Rounds to the nearest thousandth, e.g. 2.4996 gives 2500 and -0.0999 gives -100.
        return (int)Math.round(1000*getValue());
    }

    public ScaledDecimalField() {
        super();
    }

    public ScaledDecimalField(int columns) {
        super(columns);
    }

    public void setDisplayValue(double value) {
        // Rounds to the nearest thousandth like getIntValue, so 1.001 shows 1001, not 1000.
        setText(Integer.toString((int) Math.round(1000 * value)));
        this.value = value;
    }

}
