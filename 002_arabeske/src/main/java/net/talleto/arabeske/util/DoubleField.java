package net.talleto.arabeske.util;

/**
 * Eingabefeld für Gleitkommawerte, die als Tausendstel in einem
 * Ganzzahlfeld dargestellt werden.<BR>
 * 
 */
public abstract class DoubleField extends IntegerField {

	private double value;

	public abstract void setDoubleValue(double d);

	public abstract double getDoubleValue();

	public final void setValue(int v) {
		// The int field value holds thousandths: 1500 stands for 1.5.
		setDoubleValue(((double) v) / 1000);
	}

	public final int getValue() {
		// Rounds to the nearest thousandth, so 1.4999 gives 1500 and -1.5 gives -1500.
		return (int) Math.round(1000 * getDoubleValue());
	}

	public DoubleField() {
		super();
	}

	public DoubleField(int columns) {
		super(columns);
	}

	public boolean accepts(double v) {
		return true;
	}

	public final boolean isAcceptable(int v) {
		return accepts(((double) v) / 1000);
	}

	public void showDoubleValue(double f) {
		// Rounds like getValue, so 1.001 shows 1001, not 1000.
		setText(Integer.toString((int) Math.round(1000 * f)));
		value = f;
	}

	public void setIntValue(int v) {
		setText(Integer.toString(v));
		value = ((double) v) / 1000;
	}
}
