package net.talleto.arabeske;

import javax.swing.JPanel;

import net.talleto.arabeske.util.SExpression;

/** Something which reacts to selection and deselection.
 */
public interface SelectControl {
	/** This creates a user interface panel for the control.
	 */
	public JPanel
		createPanel();
		
	/** Marks some kind of "main switch" for this control (main button).
	 * @param e If the control shall accept actions (true) or not (false).
	 */
	public void
		setEnabled(boolean e);

	/** Tells the control to update its representation in the
	 * GUI when the selection status changes.
	 */	
	public void
		setSelected(boolean s);
			
	/** Checks the control against the current operating mode
	 * (Arabeske.canvas.mode).
	 * @return If the control can remain active (true) or whether
	 * the control can no longer be operated in this mode (false).
	 */
	public boolean
		syncState();
	
	/** Called when activating this control. */
	public void
		onActivate();
	
	/** Called when deactivating this control. */
	public void
		onHide();
	
	/** Offers a top-level list of a loaded file to the control.
	 * @param e Is the list read from the file.
	 * @return If the list has been handled and should
	 * be consumed (true) or it shall be passed on (false).
	 */	
	public boolean
		accepts(SExpression e);

	/** Updates the control. */
	public void
		onShow();

	/** Resets the control. */
	public void
		reset();
					
}
