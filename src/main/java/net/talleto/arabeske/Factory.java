package net.talleto.arabeske;

/**
 * Provides the shared default style of segments that belong to no link. Segments compare their
 * style with getDefault() by identity, so create() hands out that same instance.
 */
public class Factory implements Lockable {
	private static final Factory defaultStyle = new Factory();

	private Factory() {}

	public static Lockable create() {
		return getDefault();
	}

	public static Lockable getDefault() {
		return defaultStyle;
	}

	/** The default style counts as enabled, so its segments are drawn and replicated. */
	public boolean isLocked() {
		return true;
	}

	/** The default style is never selected. */
	public boolean isReadOnly() {
		return false;
	}
}
