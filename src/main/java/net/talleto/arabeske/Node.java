/*
 * Models one circle of the pattern: a primary circle centred at the origin, or a secondary one
 * centred secondaryDistance away at secondaryAngle, each with a radius in model units. It is an
 * Observable whose NodePanel is built on first request and then observes it; setRadius and
 * setSecondary both go through notifyChange, which also marks the settings changed, tells Link by
 * index and redraws the canvas. Mouse handlers step Arabeske.canvas.mode: a press near the circle
 * in mode 10 enters mode 12, drags in mode 12 rescale the radius, and the release hands an undo
 * action to the undo manager and returns to mode 10. distanceTo and distanceToArc serve picking,
 * and the latter also leaves angle, arcParameter and reversed behind for angleTo. render draws the
 * circle once in each cell of the symmetry group, and describe writes it in the configuration
 * format.
 */
package net.talleto.arabeske;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;

public class Node extends java.util.Observable implements Adjustable {

	/**
	 * Read by render to draw the selection handles; only setSelected and deselect change it.
	 */
	protected boolean selected;
	/**
	 * Angle of the best candidate centre found by the last link-based distanceToArc call; it stays
	 * unchanged when the initial candidate wins.
	 */
	protected double arcParameter;
	/**
	 * Left true by distanceToArc when its initial candidate stays nearest, set false once a swept
	 * candidate beats it.
	 */
	protected boolean reversed;
	protected boolean secondary;
	/**
	 * Stored in model units; toString shows it in thousandths and describe writes it rounded to
	 * thousandths.
	 */
	protected double radius;
	protected int index;
	/**
	 * Set by mouseMoved and cleared by notifyChange; while true, toString and describe return
	 * empty text and deselecting removes the node.
	 */
	protected boolean suppressed = false;
	/**
	 * Recomputed only by update from Arabeske.polarLinks; while true, remove refuses to drop the
	 * node.
	 */
	private boolean linked;
	/**
	 * Makes the first mouseMoved call report a change even when the side stays the same.
	 */
	private boolean fresh = true;
	/**
	 * In radians from Math.atan2; angleTo returns it unchanged when called with a link.
	 */
	private double angle;
	private NodePanel panel = null;
	private boolean panelBuilt = false;
	/**
	 * Radius at the moment mousePressed entered mode 12 from mode 10; mouseReleased uses it as the
	 * undo value.
	 */
	private double savedRadius;

	/**
	 * Constructor
	 *
	 * @param index number of node
	 */
	public Node(int index) {
		// Only the remainder modulo 10000 is kept, so getId can add 10000 * NodeTool.group
		// without two groups colliding; for example index 10003 becomes 3.
		this.index = index % 10000;
		angle = 0;
		reversed = true;
	}

	/**
	 * Builds the panel once, registers it as observer and calls update right away so it shows the
	 * current state before any change is announced; later calls return the same panel.
	 */
	public javax.swing.JPanel getPanel() {
		if (!panelBuilt)
		{
			panel = new NodePanel(this);
			this.addObserver(panel);
			panel.update(this, null);
			panelBuilt = true;
		}
		return panel;
	}

	public int getMode() {
		return 10;
	}

	/**
	 * Keeps ids of different groups apart: index 3 in group 2 gives 20003.
	 */
	public int getId() {
		return index + 10000 * NodeTool.group;
	}

	public boolean hasBezier()
	{
		return false;
	}
	
	/**
	 * Gets String representation of this node. The returned string represents
	 * a unique identification.
	 *
	 * @return String representation of this node.
	 */
	public String toString() {
		// Suppressed nodes have no label, matching describe which also writes nothing for them.
		if (suppressed) return "";
		// The shown number is index + 1, and the radius is truncated to thousandths: radius 0.1237
		// shows as r=123.
		return
				I18n.loadBundle().getString("Node-String-Title")
				+ (index + 1)
				+ (secondary
				? I18n.loadBundle().getString("Node-String-Secondary")
				: I18n.loadBundle().getString("Node-String-Primary"))
				+ " r="
				+ ((int) (1000 * radius));
	}

	/**
	 * Sets the node's radius to <code>radius</code>
	 *
	 * @param radius double
	 */
	public void setRadius(double radius) {
		this.radius = radius;
		this.notifyChange();
	}

	/**
	 * Gets the node's radius.
	 *
	 * @return double
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * Sets whether this node is a secondary one and notifies the observers.
	 */
	public void setSecondary(boolean secondary) {
		this.secondary = secondary;
		this.notifyChange();
	}

	/**
	 * Notifies all observers, that this node has been changed.
	 */
	private void notifyChange() {
		// Observers are told first, then the global changed flag and the links sharing this index,
		// and the canvas is redrawn last so it paints the updated state.
		this.setChanged();
		this.notifyObservers();
		Arabeske.settings.changed = true;
		// A real change makes a node placed by mouseMoved permanent, so it is listed and saved
		// again.
		suppressed = false;
		Link.notifyNodeChanged(index);
		Arabeske.canvas.redraw();
	}

	/**
	 * Tests, whether node is a secondary one.
	 *
	 * @return boolean
	 */
	public boolean isSecondary() {
		return secondary;
	}

	/**
	 * The distance to nearest arc.
	 *
	 * @param x x-coordinate.
	 * @param y y-coordinate.
	 * @return double
	 */
	public double distanceTo(double x, double y) {
		// Returning 1e20 means the node can never be the nearest pick unless the full rendering is
		// active.
		if (!Arabeske.settings.getModeState().isRenderedFull()) return 1e20;
		double distance = 1e20;
		if (!secondary) {
			// Each cell's origin is offsetX + i * cellWidth + j * skew, offsetY + j * cellHeight;
			// subtracting it moves the point into that cell's local frame so one centre test
			// covers every copy, and the smallest distance wins.
			for (int i = 0; i < Arabeske.settings.symmetryGroup.getColumnCount(); i++)
				for (int j = 0; j < Arabeske.settings.symmetryGroup.getRowCount(); j++) {
					double distance2 = distanceToArc(x - (Arabeske.settings.symmetryGroup.getOffsetX() + i * Arabeske.settings.symmetryGroup.getCellWidth() + j * Arabeske.settings.symmetryGroup.getSkew()), y - (Arabeske.settings.symmetryGroup.getOffsetY() + j * Arabeske.settings.symmetryGroup.getCellHeight()), null);
					if (distance2 < distance)
						distance = distance2;
				}

		} else {
			for (int i = 0; i < Arabeske.settings.symmetryGroup.getColumnCount(); i++)
				for (int j = 0; j < Arabeske.settings.symmetryGroup.getRowCount(); j++) {
					double distance2 = distanceToArc(x - (Arabeske.settings.symmetryGroup.getOffsetX() + i * Arabeske.settings.symmetryGroup.getCellWidth() + j * Arabeske.settings.symmetryGroup.getSkew()), y - (Arabeske.settings.symmetryGroup.getOffsetY() + j * Arabeske.settings.symmetryGroup.getCellHeight()), null);
					if (distance2 < distance)
						distance = distance2;
					// Secondary nodes are tested a second time against the mirrored copy of each
					// cell, shifted by mirror offset minus secondary offset.
					distance2 = distanceToArc(x - (Arabeske.settings.symmetryGroup.getOffsetX() + i * Arabeske.settings.symmetryGroup.getCellWidth() + j * Arabeske.settings.symmetryGroup.getSkew() + Arabeske.settings.symmetryGroup.getMirrorOffsetX() - Arabeske.settings.symmetryGroup.getSecondaryOffsetX()), y - (Arabeske.settings.symmetryGroup.getOffsetY() + j * Arabeske.settings.symmetryGroup.getCellHeight() + Arabeske.settings.symmetryGroup.getMirrorOffsetY() - Arabeske.settings.symmetryGroup.getSecondaryOffsetY()), null);
					if (distance2 < distance)
						distance = distance2;
				}

		}
		// Small circles are easier to pick: a distance of 0.06 to a circle of radius 0.02 counts
		// as 0.02.
		if (radius < 0.03)
			distance /= 3;
		return distance;
	}

	/**
	 * The distance to this arc.
	 *
	 * @param x x-coordinate.
	 * @param y y-coordinate.
	 * @return double
	 */
	public double distanceToArc(double x, double y, Link link) {
		double i;
		// Without a link the result is the gap to the circle itself: point (0.5, 0) and a primary
		// radius of 0.3 give |0.5 - 0.3| = 0.2.
		if (link == null) {
			double d1;
			if (!secondary) {
				d1 = Point2D.distance(x, y, 0.0D, 0.0D);
			} else {
				d1 = Point2D.distance(x, y, Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()), Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()));
			}
			return Math.abs(d1 - radius);
		}
		// The link's start node decides which family of candidate centres is searched; each search
		// below also stores angle, arcParameter and reversed for the best candidate.
		Node node = Arabeske.findNode(link.getStartNode());
		// A secondary start cannot meet a primary node, so the large value keeps this pairing from
		// ever being picked.
		if (node.secondary && !secondary)
			return 9999999;
		if (!node.secondary && secondary) {
			// Starts far above any real gap so the first swept centre always wins and reversed
			// ends false.
			double d = 1000000;
			double f = Arabeske.settings.symmetryGroup.getSecondaryAngle();
			// Sweeps centres on the circle of radius secondaryDistance from secondaryAngle in
			// steps of secondaryAngleStep and stops once the angle reaches 6.2; the step must be
			// positive for the loop to end.
			do {
				if (f >= 6.2D)
				{
					break;
				}
				double x2 = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(f);
				double y2 = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(f);
				double d2 = Math.abs(Point2D.distance(x, y, x2, y2) - radius);
				if (d2 < d) {
					d = d2;
					angle = Math.atan2(y - y2, x - x2);
					arcParameter = f;
					reversed = false;
				}
				f += Arabeske.settings.symmetryGroup.getSecondaryAngleStep();
			} while (true);
			return d;
		}
		if (!node.secondary && !secondary) {
			// The origin itself is the initial candidate, with reversed true; the loop then tries
			// centres on the unit circle at angles 0, step, 2·step and so on below 6.2.
			double d = Math.abs(Point2D.distance(x, y, 0.0D, 0.0D) - radius);
			angle = Math.atan2(y, x);
			reversed = true;
			i = 0;
			do {
				if (i >= 6.2D)
				{
					break;
				}
				double x2 = Math.cos(i);
				double y2 = Math.sin(i);
				double d3 = Math.abs(Point2D.distance(x, y, x2, y2) - radius);
				if (d3 < d) {
					d = d3;
					angle = Math.atan2(y - y2, x - x2);
					arcParameter = i;
					reversed = false;
				}
				i += Arabeske.settings.symmetryGroup.getPrimaryAngleStep();
			} while (true);
			return d;
		}
		if (node.secondary && secondary) {
			// The secondary centre is the initial candidate; the loop tries centres at distance
			// secondaryCircleRadius around it, starting at secondaryStartAngle and stepping by
			// secondaryCircleStep.
			double x2 = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle());
			double y2 = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle());
			double d4 = Math.abs(Point2D.distance(x, y, x2, y2) - radius);
			angle = Math.atan2(y - y2, x - x2);
			reversed = true;
			i = Arabeske.settings.symmetryGroup.getSecondaryStartAngle();
			do {
				if (i >= 6.2D)
				{
					break;
				}
				double x3 = x2 + Arabeske.settings.symmetryGroup.getSecondaryCircleRadius() * Math.cos(i);
				double y3 = y2 + Arabeske.settings.symmetryGroup.getSecondaryCircleRadius() * Math.sin(i);
				double d5 = Math.abs(Point2D.distance(x, y, x3, y3) - radius);
				if (d5 < d4) {
					d4 = d5;
					angle = Math.atan2(y - y3, x - x3);
					arcParameter = i;
					reversed = false;
				}
				i += Arabeske.settings.symmetryGroup.getSecondaryCircleStep();
			} while (true);
			return d4;
		}
		// Not reached, since the four cases above cover every pairing of the two flags.
		return 9999999;
	}

	/**
	 * The angle to x, y: without a link in <I>degrees</I> from the node's
	 * center, otherwise the angle found by the last distanceToArc call.
	 *
	 * @param x x-coordinate.
	 * @param y y-coordinate.
	 * @return double
	 */
	public double angleTo(double x, double y, Link link) {
		double angle;
		// Without a link the angle is measured from this node's own centre and converted to
		// degrees; with a link the stored atan2 value from the last distanceToArc call is returned
		// as it stands.
		if (link == null) {
			if (!secondary) {
				angle = Math.atan2(y, x);
			} else {
				angle = Math.atan2(y - Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()), x - Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()));
			}
			return Math.toDegrees(angle);
		}
		return this.angle;
	}

	/**
	 * Clears the selection-flag of this node.
	 */
	public void deselect() {
		selected = false;
	}

	/**
	 * Sets the selection-flag; a suppressed node is removed when deselected.
	 *
	 * @param s boolean
	 */
	public void setSelected(boolean s) {
		// A node only placed by mouseMoved is dropped as soon as it loses the selection.
		if (!s && suppressed)
			remove();
		selected = s;
	}

	/**
	 * Removes this node from the model unless it is linked.
	 *
	 * @return boolean true if the node was removed
	 */
	public boolean remove() {
		// Linked nodes are kept; update must have run after the last link change for this flag to
		// be current.
		if (linked)
			return false;
		Arabeske.nodes.removeElement(this);
		Arabeske.linkList.removeElement(this);
		// The panel exists only after getPanel, so there is nothing to detach before that.
		if (panel != null)
			panel.detach();
		return true;
	}

	/**
	 * Tests this node for linkage. If it is used it will be marked so.
	 */
	public void update() {
		boolean prev = linked;
		// With no link list the node counts as unlinked.
		linked = false;
		if (Arabeske.polarLinks == null)
			return;
		for (int i = 0; i < Arabeske.polarLinks.size(); i++) {
			int from = ((Link) Arabeske.polarLinks.elementAt(i)).getStartNode();
			if (((Link) Arabeske.polarLinks.elementAt(i)).getEndNode() == index || from == index) {
				linked = true;
				break;
			}
		}
		// Observers hear only a flip of the flag, not every scan.
		if (prev != linked) {
			this.setChanged();
			this.notifyObservers();
		}
	}

	/**
	 * Tests, whether this node is linked to one link.
	 *
	 * @return boolean
	 */
	public boolean isLinked() {
		return linked;
	}

	/**
	 * Paints this node as part of the total canonical node on <code>canvas</code>.
	 *
	 * @param canvas Canvas
	 */
	public void render(Canvas canvas, net.talleto.arabeske.config.ConfigState cs) {
		if (!cs.getModeState().isRenderedFull()) return;
		// Pixels per model unit are rect.height / viewHeight(zoom); with height 600 and view
		// height 3 that is 200, so radius 0.25 gives a 100-pixel bounding box whose top-left
		// corner is the centre minus the radius.
		Rectangle rect = canvas.bounds;
		canvas.graphics.setColor(Arabeske.getSeriesColor(index));
		if (!secondary) {
			for (int i = 0; i < Arabeske.settings.symmetryGroup.getColumnCount(); i++)
				for (int j = 0; j < Arabeske.settings.symmetryGroup.getRowCount(); j++) {
					double x = Arabeske.settings.symmetryGroup.getOffsetX() + i * Arabeske.settings.symmetryGroup.getCellWidth() + j * Arabeske.settings.symmetryGroup.getSkew();
					// Model y grows upwards, so it is subtracted from the vertical middle of the
					// canvas.
					double y = Arabeske.settings.symmetryGroup.getOffsetY() + j * Arabeske.settings.symmetryGroup.getCellHeight();
					canvas.graphics.drawArc(rect.x + rect.width / 2 + (int) (x * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius), rect.y + rect.height / 2 - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * y) - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius), (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius * 2.0), (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius * 2.0), 0, 360);
				}

		} else {
			// Each cell draws a secondary node twice, once at the secondary offset and once at the
			// mirror offset.
			for (int i = 0; i < Arabeske.settings.symmetryGroup.getColumnCount(); i++)
				for (int j = 0; j < Arabeske.settings.symmetryGroup.getRowCount(); j++) {
					double x = Arabeske.settings.symmetryGroup.getOffsetX() + i * Arabeske.settings.symmetryGroup.getCellWidth() + j * Arabeske.settings.symmetryGroup.getSkew() + Arabeske.settings.symmetryGroup.getSecondaryOffsetX();
					double y = Arabeske.settings.symmetryGroup.getOffsetY() + j * Arabeske.settings.symmetryGroup.getCellHeight() + Arabeske.settings.symmetryGroup.getSecondaryOffsetY();
					// y is subtracted, as for the primary copies, because screen y grows downwards.
					canvas.graphics.drawArc(rect.x + rect.width / 2 + (int) (x * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius), rect.y + rect.height / 2 - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * y) - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius), (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius * 2.0), (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius * 2.0), 0, 360);
					x = Arabeske.settings.symmetryGroup.getOffsetX() + i * Arabeske.settings.symmetryGroup.getCellWidth() + j * Arabeske.settings.symmetryGroup.getSkew() + Arabeske.settings.symmetryGroup.getMirrorOffsetX();
					y = Arabeske.settings.symmetryGroup.getOffsetY() + j * Arabeske.settings.symmetryGroup.getCellHeight() + Arabeske.settings.symmetryGroup.getMirrorOffsetY();
					canvas.graphics.drawArc(rect.x + rect.width / 2 + (int) (x * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius), rect.y + rect.height / 2 - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * y) - (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius), (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius * 2.0), (int) (rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) * radius * 2.0), 0, 360);
				}

		}
		// Handles show only for a selected node in mode 10 or 11, outside preview and help.
		if ((canvas.mode == 10 || canvas.mode == 11)
				&& selected && !Arabeske.settings.getModeState().isPreview()
				&& !Arabeske.settings.getModeState().isHelp()) {
			double x = secondary ? Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()) : 0.0D;
			double y = secondary ? Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()) : 0.0D;
			// Two white rings of 7 and 13 pixels mark the centre, and four filled 7-pixel dots
			// mark the east, west, north and south ends of the circle.
			canvas.graphics.setColor(Color.white);
			canvas.graphics.drawArc((int) (rect.x + rect.width / 2 + (x) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, (int) (rect.y + rect.height / 2 - (y) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, 7, 7, 0, 360);
			canvas.graphics.drawArc((int) (rect.x + rect.width / 2 + (x) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 6, (int) (rect.y + rect.height / 2 - (y) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 6, 13, 13, 0, 360);
			canvas.graphics.fillArc((int) (rect.x + rect.width / 2 + (x + radius) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, (int) (rect.y + rect.height / 2 - (y + 0.0D) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, 7, 7, 0, 360);
			canvas.graphics.fillArc((int) (rect.x + rect.width / 2 + (x - radius) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, (int) (rect.y + rect.height / 2 - (y + 0.0D) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, 7, 7, 0, 360);
			canvas.graphics.fillArc((int) (rect.x + rect.width / 2 + (x + 0.0D) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, (int) (rect.y + rect.height / 2 - (y + radius) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, 7, 7, 0, 360);
			canvas.graphics.fillArc((int) (rect.x + rect.width / 2 + (x + 0.0D) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, (int) (rect.y + rect.height / 2 - (y - radius) * rect.height / Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())) - 3, 7, 7, 0, 360);
		}
	}

	/**
	 * A node contributes no segments and no painter; only its circle is drawn, by render.
	 */
	public SegmentSet getSegments() {
		return EmptySegmentSet.getInstance();
	}

	public void onUnselect() {
		//intentionally empty
	}

	public Painter getPainter()
	{
		return null;
	}

	/**
	 * Puts the node on the side whose center is nearer to x, y.
	 *
	 * @param x double
	 * @param y double
	 * @return boolean
	 */
	public boolean mouseMoved(double x, double y) {
		// Acts only in mode 11: the node jumps to the side whose centre is nearer, ties going to
		// the secondary side.
		if (Arabeske.canvas.mode != 11) return false;
		double d1 = Point2D.distance(x, y, 0.0D, 0.0D);
		double d2 = Point2D.distance(x, y, Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()), Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()));
		boolean prvSecondary = secondary;
		secondary = d1 >= d2 ? true : false;
		boolean modif = secondary != prvSecondary || fresh;
		fresh = false;
		// The node stays unsaved and unlabelled until a real change through notifyChange.
		suppressed = true;
		// Observers are notified directly, so the global changed flag, the links and the canvas
		// redraw are left alone here.
		this.setChanged();
		this.notifyObservers();
		return modif;
	}

	/**
	 * Dragging the radius.
	 *
	 * @param x double
	 * @param y double
	 * @return boolean
	 */
	public boolean mouseDragged(double x, double y) {
		// Only mode 12, entered by mousePressed, lets a drag change the radius.
		if (Arabeske.canvas.mode != 12) return false;
		double r;
		if (!secondary) {
			r = Arabeske.roundTo(Point2D.distance(x, y, 0.0D, 0.0D), Arabeske.settings.gridLinearStep);
			// Dragging is rounded to gridLinearStep, and changes under 0.000001 are ignored so
			// observers are not notified for nothing.
			if (Math.abs(r - radius) < 0.000001) return false;
		} else {
			r = Arabeske.roundTo(Point2D.distance(Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()), Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()), x, y), Arabeske.settings.gridLinearStep);
			if (Math.abs(r - radius) < 0.000001) return false;
		}
		setRadius(r);
		// A radius dragged by hand stops automatic radius setting.
		Arabeske.settings.autoRadius = false;
		return true;
	}

	/**
	 * Ends the dragging the radius.
	 *
	 * @param x double
	 * @param y double
	 * @return boolean
	 */
	public boolean mouseReleased(double x, double y) {
		// Mode 100001 only needs to fall back to mode 10, and the release counts as handled.
		if (Arabeske.canvas.mode == 100001) {
			Arabeske.canvas.mode = 10;
			return true;
		}
		if (Arabeske.canvas.mode != 12) {
			return false;
		}
		// savedRadius is set when mousePressed enters mode 12 from mode 10.
		final double oldRadius = savedRadius;
		if (!secondary) {
			// The released radius is rounded to the grid exactly as in mouseDragged.
			final double newRadius = Arabeske.roundTo(Point2D.distance(x, y, 0.0D, 0.0D), Arabeske.settings.gridLinearStep);

			// The action holds the radius from before the press and the released radius, so undo
			// restores the pre-drag value.
			Arabeske.undoManager.execute(new net.talleto.arabeske.undo.UndoAction("Modify node radius") {
				private final Node owner;
				private final double newValue;
				private final double oldValue;

				{
					// Values are copied into fields in an instance initializer because the
					// anonymous class can only use final locals.
					owner = Node.this;
					newValue = newRadius;
					oldValue = oldRadius;
				}

				public void perform() {
					// Perform sets the new radius and revert the old one.
					owner.setRadius(newValue);
				}

				public void revert() {
					owner.setRadius(oldValue);
				}
			});
			// Mode 10 is restored and settings refreshed after the action is handed over.
			Arabeske.settings.autoRadius = false;
			Arabeske.canvas.mode = 10;
			Arabeske.settings.refresh();
			return true;
		}
		// Secondary nodes measure the radius from the secondary centre; the rest matches the
		// primary branch.
		final double newRadius = Arabeske.roundTo(Point2D.distance(Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()), Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()), x, y), Arabeske.settings.gridLinearStep);

		Arabeske.undoManager.execute(new net.talleto.arabeske.undo.UndoAction("Modify node radius") {
			private final Node owner;
			private final double newValue;
			private final double oldValue;

			{
				owner = Node.this;
				newValue = newRadius;
				oldValue = oldRadius;
			}

			public void perform() {
				owner.setRadius(newValue);
			}

			public void revert() {
				owner.setRadius(oldValue);
			}
		});
		Arabeske.settings.autoRadius = false;
		Arabeske.canvas.mode = 10;
		Arabeske.settings.refresh();
		return true;
	}

	/**
	 * Anfang Ziehen.
	 *
	 * @param x double
	 * @param y double
	 * @return int
	 */
	public int mousePressed(double x, double y) {
		// 1002 is returned unchanged for any mode other than 10 or 11.
		int result = 1002;
		if (Arabeske.canvas.mode == 11) {
			// mouseMoved acts only in mode 11, so the mode must still be 11 during that call
			// before switching to 12.
			Arabeske.canvas.mode = 11;
			mouseMoved(x, y);
			Arabeske.canvas.mode = 12;
		} else if (Arabeske.canvas.mode == 10) {
			double dist = distanceToArc(x, y, null);
			// A press within 0.03 of the circle starts a radius drag and returns 1001; further
			// away it clears the selection, sets mode 100000 and returns 1003.
			if (dist <= 0.03) {
				Arabeske.canvas.mode = 12;
				savedRadius = radius;
				result = 1001;
			} else {
				Arabeske.clearSelection();
				Arabeske.canvas.mode = 100000;
				result = 1003;
			}
		}
		return result;
	}

	/**
	 * Bildet diese Struktur auf einen String im Format der Konfigurationsdatei ab.
	 */
	public StringBuffer describe() {
		StringBuffer s = new StringBuffer("");
		// A suppressed node writes an empty buffer, so it is left out of the file.
		if (suppressed) return s;
		s.append("    (Node\n");
		s.append("        (Index " + String.valueOf((index + 1)) + ")\n");
		if (secondary)
			s.append("        (Secondary)\n");
		else
			s.append("        (Primary)\n");
		// The radius is written in thousandths rounded half up: radius 0.1237 gives 124, while
		// toString shows 123.
		s.append("        (Radius " + String.valueOf((int) (radius * 1000 + 0.5)) + ")\n");
		s.append("    )\n");
		return s;
	}
}
