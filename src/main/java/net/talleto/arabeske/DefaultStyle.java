package net.talleto.arabeske;

/**
 * Provides the shared default style of segments that belong to no link. Segments compare their
 * style with getDefault() by identity, so it is always the same instance.
 */
public class DefaultStyle implements Style {
	/**
	 * Created when the class loads, so getDefault never returns null.
	 */
	private static final DefaultStyle defaultStyle = new DefaultStyle();

	/**
	 * Private, so no second instance can break the identity comparison.
	 */
	private DefaultStyle() {}

	public static Style getDefault() {
		return defaultStyle;
	}

	/** The default style counts as enabled, so its segments are drawn and replicated. */
	public boolean isEnabled() {
		return true;
	}

	/** The default style is never selected. */
	public boolean isSelected() {
		return false;
	}
}
