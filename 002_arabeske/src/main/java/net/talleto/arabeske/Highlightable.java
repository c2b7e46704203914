package net.talleto.arabeske;

/**
 * Classes implementing <code>Highlightable</code> can be associated with
 * highlights and lowlights.
 */
public interface Highlightable {

	/** 
	 * Return the state of the highlightable
	 * 
	 * @return    boolean   the state of the highlight: 
	 *                      <code>true</code> if active
	 *                      <code>false</code> if inactive
	 */
	public boolean isActive();
	
	/** 
	 * Return whether the highlightable is enabled.
  	 * 
	 * @return    boolean   the state of the highlight: 
	 *                      <code>true</code> if enabled
	 *                      <code>false</code> if disabled
	 */
	public boolean isEnabledState();
}
