/*
 * Placeholder drawable carrying only an id, used to reserve an id in Arabeske.drawables. addPoint
 * scans every drawable and adds a new item only when no drawable has that id yet, so repeated
 * calls with the same id add at most one. Every other method returns a fixed value: no hit,
 * distance 1E20, distance code 1002, no panel, handle or painter, inactive and invisible.
 */
package net.talleto.arabeske;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigPanel;
import net.talleto.arabeske.paint.Painter;

/**
 * Dummy drawable, defining a single point on a node index
 * No distance-computing methods / Selection !
 */
public class NullCanvasItem implements Drawable {
	int id;
	
	private NullCanvasItem(int i) {
		id = i;
	}

	/**
	 * The scan is linear in the number of drawables and compares ids only, so a drawable of any
	 * type with that id blocks the add.
	 */
	public static void addPoint(int id) {
		for (int i = 0; i < Arabeske.drawables.size(); i++) {
			if (((Drawable)Arabeske.drawables.elementAt(i)).getId() == id) {
				return;	
			}
		}
		NullCanvasItem p = new NullCanvasItem(id);
        Arabeske.drawables.addDrawable(p);
	}
	
	public String toString() {
		return "";
	}
	
	public int getId() {
		return id;
	}
	
	public boolean containsPoint(double x, double y) {
		return false;	
	}
	
	public boolean isOnPoint(double x, double y) {
		return false;
	}
	
	public boolean isNear(double x, double y) {
		return false;
	}
	
	public int distanceCode(double x, double y) {
		return 1002;
	}
	
	public double distance(double x, double y) {
		return 1E20;	
	}
	
	public JPanel createPanel() {
		return null;	
	}
	
	public Handle getHandle() {
		return null;	
	}
	
	public Painter getPainter() {
		return null;	
	}
	
	public void paint(Canvas c, ConfigPanel cfg) {
	}
	
	public void setActive(boolean a) {
	}
	
	public StringBuffer describe() {
		return new StringBuffer("");	
	}
	
	public boolean isActive() {
		return false;	
	}
	
	public void reset() {
	}
	
	public void update() {
	}
	
	public int getState() {
		return 0;	
	}
	
	public boolean isVisible() {
		return false;	
	}
}
