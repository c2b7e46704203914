package net.talleto.arabeske;

/** An element which can be locked or made read-only.
 */
public interface Style {
	/** Is this element locked? */
	public boolean
		isEnabled();
	
	/** Is this element read-only? */
	public boolean
		isSelected();
}
