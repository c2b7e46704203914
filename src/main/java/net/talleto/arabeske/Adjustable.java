package net.talleto.arabeske;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.paint.Painter;

/**
 * Interface for things that may be drawn into the canvas.
 */
public interface Adjustable {

	/**
	 * Adjust the object to the point (x,y)
	 * @param x    the x-coordinate to adjust to
	 * @param y    the y-coordinate to adjust to
	 */
	public boolean mouseMoved(double x, double y);
	
	/**
	 * The implementation for when the user drags the mouse on the
	 * canvas. 
	 * 
	 * @param mx   The x coordinate of the mouse.
	 * @param my   The y coordinate of the mouse.
	 */
	public boolean mouseDragged(double mx, double my);
	
	/**
	 * The implementation for when the user releases the mouse button
	 * on the canvas.
	 * 
	 * @param mx   The x coordinate of the mouse.
	 * @param my   The y coordinate of the mouse.
	 */
	public boolean mouseReleased(double mx, double my);
	
	/**
	 * The implementation for when the user presses the mouse button
	 * on the canvas.
	 * 
	 * @param mx   The x coordinate of the mouse.
	 * @param my   The y coordinate of the mouse.   
	 */
	public int mousePressed(double mx, double my);
	
	/** 
	 * Find the distance to the given x/y. 
	 * 
	 * @param _x   The x coordinate
	 * @param _y   The y coordinate
	 * @returns    The distance to the x/y
	 */
	public double distanceTo(double _x, double _y);
	
	/** 
	 * Build the panel of controls for the object
	 * 
	 * @returns    JPanel The panel for the object
	 */
	public JPanel getPanel();
	
	/** 
	 * Get the segments of the object's path.
	 * @returns    SegmentSet - the segments of the object's path
	 */
	public SegmentSet getSegments();
	
	/** 
	 * Get the painter object that goes with the object.
	 * 
	 * @returns    Painter - the painter of the object
	 */
	public Painter getPainter();
	
	/** 
	 * Paint the object.
	 * 
	 * @param c    The canvas where we are painting.
	 * @param cp   The configuration panel.
	 */
	public void render(Canvas c, ConfigState cp);
	
	/** 
	 * Return the s-expression representation of the object.
	 * 
	 * @returns    StringBuffer - the sexp representation of the object
	 */
	public StringBuffer describe();
	
	/**
	 * Where the object appears in a list.
	 *
	 * @return     int - the index value for the object's position in a list
	 */
	public int getId();

	/** 
	 * Set whether the object is active
	 * 
	 * @param activeState    Whether to set the object active or not
	 */
	public void setSelected(boolean activeState);

	/** 
	 * Remove the object
	 * 
	 * @return    boolean - whether the object was removed
	 */
	public boolean remove();

	/** 
	 * Set the object not active
	 */
	public void deselect();
	
	/** 
	 * Clear the shape cache for the object
	 */
	public void update();
	
	/** 
	 * Get the kind of object we're dealing with
	 * 
	 * @returns    int - the object's kind
	 */
	public int getMode();
	
	/** 
	 * Returns whether the object is Bezier-enabled
	 * 
	 * @returns    boolean - whether the object is Bezier-enabled
	 */
	public boolean hasBezier();	
}
