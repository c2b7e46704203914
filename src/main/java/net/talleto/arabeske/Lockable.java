package net.talleto.arabeske;

/** An element which can be locked or made read-only.
 */
public interface Lockable {
	/** Is this element locked? */
	public boolean
		isLocked();
	
	/** Is this element read-only? */
	public boolean
		isReadOnly();
}
