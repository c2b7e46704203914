package net.talleto.arabeske;

/** The drawing style of a segment: whether its element is enabled and selected.
 */
public interface Style {
	/** Is this element enabled? */
	public boolean
		isEnabled();
	
	/** Is this element selected? */
	public boolean
		isSelected();
}
