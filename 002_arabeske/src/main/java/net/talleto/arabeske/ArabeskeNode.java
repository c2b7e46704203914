/*
 * Models one ring-shaped node of the pattern: a radius plus a primary or secondary flag, drawn
 * once for every grid cell that the shared geometry describes and edited with the mouse. Setters
 * and hit tests read and write the global Arabeske state (config, geometry, nodes, links,
 * selection) and notify Observable listeners, including the NodePanel that is built on first
 * request. Mouse input runs through editor modes in order: handleMouse starts a radius drag or a
 * move, flipSecondary picks the nearer centre, adjustRadius follows the drag, and finishDrag
 * applies the snapped radius and puts the editor back in mode 10. distanceToPoint and angleAt
 * share the direction field, so angleAt with a link returns whatever the last linked
 * distanceToPoint call left there.
 */
package net.talleto.arabeske;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Observable;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigPanel;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;

public class ArabeskeNode extends Observable implements Drawable {
	/**
	 * radius is in model units; toString and describe print it times 1000. angle holds the
	 * candidate centre angle last matched by a linked distanceToPoint call.
	 */
	protected double radius, angle;
	protected boolean secondary, active;
	/**
	 * True while any link starts or ends at this node's index; updateInUse recomputes it and
	 * remove refuses to delete while it is set.
	 */
	private boolean inUse;
	/**
	 * Written by the linked branches of distanceToPoint and returned unchanged by angleAt when a
	 * link is given.
	 */
	private double direction;
	/**
	 * Makes the first flipSecondary call report a change even if the primary/secondary flag keeps
	 * its value.
	 */
	private boolean fresh = true;
	protected boolean onPerimeter;
	protected int index;
	/**
	 * Set by flipSecondary and cleared by both setters; while set, toString and describe return
	 * empty text and setActive(false) tries to remove the node.
	 */
	protected boolean hidden = false;
	private NodePanel panel = null;
	private boolean panelCreated = false;

	/**
	 * Only the index modulo 10000 is kept, so 10003 becomes 3; getGlobalIndex adds 10000 times
	 * NodeTool.nodeOffset back.
	 */
	public ArabeskeNode(int pindex) {
		index = pindex % 10000;
		direction = 0.0;
		onPerimeter = true;
	}

	/**
	 * The panel is built once, but addObserver runs on every call; Observable ignores an observer
	 * it already holds, so repeated calls add no duplicate updates. The direct update call fills
	 * the panel at once instead of waiting for the next change.
	 */
	public JPanel getPanel() {
		if (panelCreated == false) {
			panel = new NodePanel(this);
		}
		addObserver(panel);
		panel.update(this, null);
		panelCreated = true;
		return panel;
	}

	public int getTypeCode() {
		return 10;
	}

	public int getGlobalIndex() {
		return index + 10000 * NodeTool.nodeOffset;
	}

	public boolean isFixed() {
		return false;
	}

	public String toString() {
		if (hidden) {
			return "";
		} else {
			// Index is shown 1-based and radius in thousandths truncated, so index 0 with radius
			// 0.1234 ends in 1 and r=123.
			return I18n.loadBundle().getString("Node-String-Title") + (index + 1) + (secondary ? I18n.loadBundle().getString("Node-String-Secondary") : I18n.loadBundle().getString("Node-String-Primary")) + " r=" + ((int) (1000 * radius));
		}
	}

	/**
	 * Tells PolarLink about this index before notifying observers, marks the config modified, and
	 * reveals a node hidden by flipSecondary.
	 */
	public void setRadius(double pd) {
		radius = pd;
		PolarLink.notifyNodeChanged(index);
		setChanged(); notifyObservers();
		Arabeske.config.modified = true;
		hidden = false;
	}

	public double getRadius() {
		return radius;
	}

	public void setSecondary(boolean pb) {
		secondary = pb;
		setChanged(); notifyObservers();
		Arabeske.config.modified = true;
		hidden = false;
	}

	/**
	 * Returns how close (px, py) is to the nearest on-screen copy of this ring, scanning every
	 * column i and row j; a cell centre is origin + i*columnStepX + j*rowStepX in x and origin +
	 * j*rowStepY in y. The difference is multiplied by 1000 because distanceToPoint without a link
	 * divides by 1000 again. When the mode selector hides nodes it returns 1e20 so no node is
	 * picked.
	 */
	public double minDistance(double px, double py) {
		if(!Arabeske.config.getModeSelector().showNodes()) return 1e20;
		
		double n, min = 1e20;

		// This is madness... why are primary/secondary nodes represented by the same object and not two separate objects?
		if (secondary == false) {
			for (int i = 0; i < Arabeske.config.geometry.getColumns(); i++)
				for (int j = 0; j < Arabeske.config.geometry.getRows(); j++)
					if ((n = distanceToPoint(1000.00 * (px - (Arabeske.config.geometry.getOriginX() + i * Arabeske.config.geometry.getColumnStepX() + j * Arabeske.config.geometry.getRowStepX())), 1000.00 * (py - (Arabeske.config.geometry.getOriginY() + j * Arabeske.config.geometry.getRowStepY())), null)) < min) min = n;
		} else {
			for (int i = 0; i < Arabeske.config.geometry.getColumns(); i++)
				for (int j = 0; j < Arabeske.config.geometry.getRows(); j++) {
					// Secondary rings are matched against each cell in both placements: this one
					// at the cell origin, the next at the cell origin shifted by mirror offset
					// minus secondary offset. As in the primary branch above, the origin is
					// subtracted from px.
					if ((n = distanceToPoint(1000.00 * (px - (Arabeske.config.geometry.getOriginX() + i * Arabeske.config.geometry.getColumnStepX() + j * Arabeske.config.geometry.getRowStepX())), 1000.00 * (py - (Arabeske.config.geometry.getOriginY() + j * Arabeske.config.geometry.getRowStepY())), null)) < min) min = n;
					if ((n = distanceToPoint(1000.00 * (px - (Arabeske.config.geometry.getOriginX() + i * Arabeske.config.geometry.getColumnStepX() + j * Arabeske.config.geometry.getRowStepX() + Arabeske.config.geometry.getMirrorOffsetX() - Arabeske.config.geometry.getSecondaryOffsetX())), 1000.00 * (py - (Arabeske.config.geometry.getOriginY() + j * Arabeske.config.geometry.getRowStepY() + Arabeske.config.geometry.getMirrorOffsetY() - Arabeske.config.geometry.getSecondaryOffsetY())), null)) < min)
						min = n;
				}
		}

		// Small rings (radius under 0.03) have their distance divided by three so they win picks
		// more easily; a raw distance of 0.06 counts as 0.02.
		if (this.radius < 0.03) min /= 3;
		return min;
	}

	/**
	 * px and py are in thousandths of model units. With no link it measures the gap between the
	 * point and this ring around its own centre: the origin for primary, or the point
	 * secondaryDistance away at secondaryAngle for secondary. With a link, the from-node's kind
	 * chooses the candidate centres, and the nearest one sets direction, angle and onPerimeter as
	 * side effects.
	 */
	public double distanceToPoint(double px, double py, PolarLink link) {
		double ang, p, dist, distance;
		ArabeskeNode n;

		if (link == null) {
			if (secondary == false) {
				p = Math.sqrt(px * px + py * py) / 1000;
			} else {
				p = Math.sqrt((px / 1000 - Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle())) * (px / 1000 - Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle())) + (py / 1000 - Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle())) * (py / 1000 - Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle())));
			}
			// Example: a primary ring of radius 0.5 and a point at (300, 400) gives p = 0.5 and a
			// distance of 0.
			return Math.abs(p - radius);
		}

		n = Arabeske.getNode(link.getFromNode());

		// A primary node never matches a link that starts at a secondary node; the large value
		// keeps it out of any minimum.
		if (n.secondary == true && secondary == false) return 9.999999e6;
		// Candidate centres lie on the circle of radius secondaryDistance, from secondaryAngle in
		// steps of secondaryAngleStep while below 6.2 radians; dist starts at 10e+5, that is one
		// million.
		if (n.secondary == false && secondary == true) {
			dist = 10e+5;
			for (ang = Arabeske.config.geometry.getSecondaryAngle(); ang < 6.2; ang += Arabeske.config.geometry.getSecondaryAngleStep()) {
				double x = Arabeske.config.geometry.getSecondaryDistance() * Math.cos(ang);
				double y = Arabeske.config.geometry.getSecondaryDistance() * Math.sin(ang);
				if ((distance = Math.abs(Math.sqrt((x - px / 1000) * (x - px / 1000) + (y - py / 1000) * (y - py / 1000)) - radius)) < dist) {
					dist = distance;
					// Here direction is an angle in radians from the matched centre to the point.
					direction = Math.atan2(py / 1000 - y, px / 1000 - x);
					angle = ang;
					onPerimeter = false;
				}
			}
			return dist;
		}
		// Both primary: the origin is tried first with onPerimeter true, then centres on the unit
		// circle every primaryAngleStep; any closer centre replaces it and clears onPerimeter.
		if (n.secondary == false && secondary == false) {
			dist = Math.abs(Math.sqrt(px * px + py * py) / 1000 - radius);
			// atan2 gives the same angle for unscaled px, py because both carry the same factor of
			// 1000.
			direction = Math.atan2(py, px);
			onPerimeter = true;
			for (ang = 0; ang < 6.2;
				 ang += Arabeske.config.geometry.getPrimaryAngleStep()) {
				double x = Math.cos(ang);
				double y = Math.sin(ang);
				if ((distance = Math.abs(Math.sqrt((x - px / 1000) * (x - px / 1000) + (y - py / 1000) * (y - py / 1000)) - radius)) < dist) {
					dist = distance;
					direction = Math.atan2(py / 1000 - y, px / 1000 - x);
					angle = ang;
					onPerimeter = false;
				}
			}
			return dist;
		}
		// Both secondary: the base is the secondary centre, and candidates lie on an orbit of
		// orbitRadius around it from orbitStartAngle in orbitAngleStep steps.
		if (n.secondary == true && secondary == true) {
			double xbase = Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle());
			double ybase = Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle());
			dist = Math.abs(Math.sqrt((px / 1000 - xbase) * (px / 1000 - xbase) + (py / 1000 - ybase) * (py / 1000 - ybase)) - radius);
			direction = Math.atan2(py / 1000 - ybase, px / 1000 - xbase);
			onPerimeter = true;
			for (ang = Arabeske.config.geometry.getOrbitStartAngle(); ang < 6.2; ang += Arabeske.config.geometry.getOrbitAngleStep()) {
				double x = xbase + Arabeske.config.geometry.getOrbitRadius() * Math.cos(ang);
				double y = ybase + Arabeske.config.geometry.getOrbitRadius() * Math.sin(ang);
				if ((distance = Math.abs(Math.sqrt((x - px / 1000) * (x - px / 1000) + (y - py / 1000) * (y - py / 1000)) - radius)) < dist) {
					dist = distance;
					direction = Math.atan2(py / 1000 - y, px / 1000 - x);
					angle = ang;
					onPerimeter = false;
				}
			}
			return dist;
		}

		return 9.999999e6;
	}

	/**
	 * Without a link returns the point's angle around this ring's centre in degrees; with a link
	 * returns the stored direction in radians, so the linked distanceToPoint call has to come
	 * first.
	 */
	public double angleAt(double px, double py, PolarLink link) {
		double theta;

		if (link == null) {
			if (secondary == false) theta = Math.atan2(py, px);
			else theta = Math.atan2(py - Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle()), px - Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle()));
			return theta * (180 / Math.PI);
		} else return direction;
	}

	public void clearActive() {
		active = false;
	}

	/**
	 * Deactivating a hidden node tries to delete it; remove leaves it in place while links still
	 * use it.
	 */
	public void setActive(boolean b) {
		if (b == false && hidden == true) {
			remove();
		}
		active = b;
	}

	/**
	 * Returns false and changes nothing while inUse is set, so updateInUse must have run for the
	 * result to reflect the current links; otherwise drops this node from nodes and selection and
	 * detaches its panel.
	 */
	public boolean remove() {
		if (inUse == true) return false;
		Arabeske.nodes.removeElement(this);
		Arabeske.selection.removeElement(this);
		if(panel != null) panel.detach();
		return true;
	}

	/**
	 * Scans every link for this index at either end and notifies observers only when the flag
	 * changes value. If the link list is null it returns after clearing inUse, without notifying.
	 */
	public void updateInUse() {
		boolean x;
		int from;

		x = inUse;
		inUse = false;
		if (Arabeske.links == null) return;
		for (int i = 0; i < Arabeske.links.size(); i++) {
			from = ((PolarLink) Arabeske.links.elementAt(i)).getFromNode();
			if (((PolarLink) Arabeske.links.elementAt(i)).getToNode() == index || from == index) {
				inUse = true;
				break;
			}
		}
		if (x != inUse) {
			setChanged(); notifyObservers();
		}
	}

	public boolean isInUse() {
		return inUse;
	}

	/** Render routine. **/

	public void paint(Canvas canvas, ConfigPanel configPanel) {
		double cx = 0.0, cy = 0.0;
		Rectangle r = canvas.bounds;

		if(!configPanel.getModeSelector().showNodes()) return;
		
		// The colour comes from this node's index, so every copy of the ring shares it.
		canvas.graphics.setColor(Arabeske.getNodeColor(index));

		if (secondary == false) {
			for (int i = 0; i < Arabeske.config.geometry.getColumns(); i++)
				for (int j = 0; j < Arabeske.config.geometry.getRows(); j++) {
					cx = Arabeske.config.geometry.getOriginX() + i * Arabeske.config.geometry.getColumnStepX() + j * Arabeske.config.geometry.getRowStepX();
					cy = Arabeske.config.geometry.getOriginY() + j * Arabeske.config.geometry.getRowStepY();

					// Model units become pixels with r.height / viewSize on both axes, so rings
					// stay round when width and height differ. cy is subtracted, as for the
					// secondary rings below, because screen y grows downwards.
					canvas.graphics.drawArc(r.x + r.width / 2 + (int) (cx * r.height / Arabeske.config.geometry.getViewSize()) - (int) (r.height / Arabeske.config.geometry.getViewSize() * radius), r.y + r.height / 2 - (int) (r.height / Arabeske.config.geometry.getViewSize() * cy) - (int) (r.height / Arabeske.config.geometry.getViewSize() * radius), (int) (r.height / Arabeske.config.geometry.getViewSize() * radius * 2.00), (int) (r.height / Arabeske.config.geometry.getViewSize() * radius * 2.00), 0, 360);
				}
		} else {
			for (int i = 0; i < Arabeske.config.geometry.getColumns(); i++)
				for (int j = 0; j < Arabeske.config.geometry.getRows(); j++) {
					cx = Arabeske.config.geometry.getOriginX() + i * Arabeske.config.geometry.getColumnStepX() + j * Arabeske.config.geometry.getRowStepX() + Arabeske.config.geometry.getSecondaryOffsetX();
					cy = Arabeske.config.geometry.getOriginY() + j * Arabeske.config.geometry.getRowStepY() + Arabeske.config.geometry.getSecondaryOffsetY();

					// Example: with r.height 600 and viewSize 3 the scale is 200 pixels per unit,
					// so radius 0.5 gives a 200-pixel box whose corner is 100 pixels left of and
					// above the ring centre.
					canvas.graphics.drawArc(r.x + r.width / 2 + (int) (cx * r.height / Arabeske.config.geometry.getViewSize()) - (int) (r.height / Arabeske.config.geometry.getViewSize() * radius), r.y + r.height / 2 - (int) (r.height / Arabeske.config.geometry.getViewSize() * cy) - (int) (r.height / Arabeske.config.geometry.getViewSize() * radius), (int) (r.height / Arabeske.config.geometry.getViewSize() * radius * 2.00), (int) (r.height / Arabeske.config.geometry.getViewSize() * radius * 2.00), 0, 360);

					cx = Arabeske.config.geometry.getOriginX() + i * Arabeske.config.geometry.getColumnStepX() + j * Arabeske.config.geometry.getRowStepX() + Arabeske.config.geometry.getMirrorOffsetX();
					cy = Arabeske.config.geometry.getOriginY() + j * Arabeske.config.geometry.getRowStepY() + Arabeske.config.geometry.getMirrorOffsetY();

					canvas.graphics.drawArc(r.x + r.width / 2 + (int) (cx * r.height / Arabeske.config.geometry.getViewSize()) - (int) (r.height / Arabeske.config.geometry.getViewSize() * radius), r.y + r.height / 2 - (int) (r.height / Arabeske.config.geometry.getViewSize() * cy) - (int) (r.height / Arabeske.config.geometry.getViewSize() * radius), (int) (r.height / Arabeske.config.geometry.getViewSize() * radius * 2.00), (int) (r.height / Arabeske.config.geometry.getViewSize() * radius * 2.00), 0, 360);
				}
		}

		/*
		 * Draw active node stuff...
		 */
		if (canvas.mode == 10 || canvas.mode == 11) {
			// The active marker appears only in modes 10 or 11, never while previewing or
			// printing, and only at the base centre (origin or secondary centre) rather than at
			// each grid copy: two rings round the centre and four dots where the ring crosses its
			// horizontal and vertical axes.
			if (this.active == true && !Arabeske.config.getModeSelector().isPreview() && !Arabeske.config.getModeSelector().isPrinting()) {
				if (this.secondary == true) cx = Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle());
				else cx = 0;
				if (this.secondary == true) cy = Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle());
				else cy = 0;
				canvas.graphics.setColor(Color.white);
				// Offsets of 3 with size 7 and 6 with size 13 centre each circle on the centre
				// pixel.
				canvas.graphics.drawArc((int) (r.x + r.width / 2 + cx * r.height / Arabeske.config.geometry.getViewSize()) - 3, (int) (r.y + r.height / 2 - cy * r.height / Arabeske.config.geometry.getViewSize()) - 3, 7, 7, 0, 360);
				canvas.graphics.drawArc((int) (r.x + r.width / 2 + cx * r.height / Arabeske.config.geometry.getViewSize()) - 6, (int) (r.y + r.height / 2 - cy * r.height / Arabeske.config.geometry.getViewSize()) - 6, 13, 13, 0, 360);
				canvas.graphics.fillArc((int) (r.x + r.width / 2 + (cx + this.radius) * r.height / Arabeske.config.geometry.getViewSize()) - 3, (int) (r.y + r.height / 2 - (cy + 0.00) * r.height / Arabeske.config.geometry.getViewSize()) - 3, 7, 7, 0, 360);
				canvas.graphics.fillArc((int) (r.x + r.width / 2 + (cx - this.radius) * r.height / Arabeske.config.geometry.getViewSize()) - 3, (int) (r.y + r.height / 2 - (cy + 0.00) * r.height / Arabeske.config.geometry.getViewSize()) - 3, 7, 7, 0, 360);
				canvas.graphics.fillArc((int) (r.x + r.width / 2 + (cx + 0.00) * r.height / Arabeske.config.geometry.getViewSize()) - 3, (int) (r.y + r.height / 2 - (cy + this.radius) * r.height / Arabeske.config.geometry.getViewSize()) - 3, 7, 7, 0, 360);
				canvas.graphics.fillArc((int) (r.x + r.width / 2 + (cx + 0.00) * r.height / Arabeske.config.geometry.getViewSize()) - 3, (int) (r.y + r.height / 2 - (cy - this.radius) * r.height / Arabeske.config.geometry.getViewSize()) - 3, 7, 7, 0, 360);
			}
		}
	}

	public Handle getGroup() {
		return null;
	}

	public void reset() {
	}

	public Painter getRenderer() {
		return null;
	}

	/**
	 * Acts only in mode 11: makes the node primary or secondary by whichever centre, origin or
	 * secondary centre, is nearer the point, with ties going to secondary. Returns true on a flag
	 * change or on the first call, then hides the node until a setter reveals it.
	 */
	public boolean flipSecondary(double px, double py) {
		double a, b;

		if (Arabeske.editor.mode != 11) return false;

		a = Math.sqrt(px * px + py * py);
		b = Math.sqrt((px - Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle())) * (px - Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle())) + (py - Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle())) * (py - Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle())));

		boolean changed = false;
		boolean orig = secondary;
		if (a < b) secondary = false;
		else secondary = true;

		if (secondary != orig || fresh == true) changed = true;
		fresh = false;

		hidden = true;
		setChanged(); notifyObservers();
		return changed;
	}

	/**
	 * In mode 12 snaps the distance from this ring's centre to multiples of radiusStep/1000 and
	 * applies it only when it differs from the current radius by at least 1e-6, so moves that keep
	 * the same snapped value send no notifications.
	 */
	public boolean adjustRadius(double px, double py) {
		boolean changed = false;
		double a;

		if (Arabeske.editor.mode == 12) {
			if (secondary == false) {
				a = Arabeske.snap(Math.sqrt(px * px + py * py), Arabeske.config.radiusStep / 1000.0);
				if (Math.abs(a - radius) < 1e-6) changed = false;
				else {
					changed = true;
					setRadius(a);
					Arabeske.config.untouched = false;
				}
			} else {
				double xbase = Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle());
				double ybase = Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle());
				a = Arabeske.snap(Math.sqrt((xbase - px) * (xbase - px) + (ybase - py) * (ybase - py)), Arabeske.config.radiusStep / 1000.0);
				if (Math.abs(a - radius) < 1e-6) changed = false;
				else {
					changed = true;
					setRadius(a);
					Arabeske.config.untouched = false;
				}
			}
		}
		return changed;
	}

	/**
	 * Mode 100001 only returns the editor to mode 10. In mode 12 the distance is snapped in
	 * thousandths with radiusStep, divided by 1000 and set even if unchanged; then the editor goes
	 * back to mode 10 and the config refreshes.
	 */
	public boolean finishDrag(double px, double py) {
		double a;

		if (Arabeske.editor.mode == 100001) {
			Arabeske.editor.mode = 10;
			return true;
		}

		// Finish dragging to adjust radius...
		if (Arabeske.editor.mode == 12) {
			if (secondary == false) {
				a = Arabeske.snap(1000 * Math.sqrt(px * px + py * py), Arabeske.config.radiusStep);
				setRadius(a / 1000);
				Arabeske.config.untouched = false;
				Arabeske.editor.mode = 10;
				Arabeske.config.refresh();
			} else {
				double xbase = Arabeske.config.geometry.getSecondaryDistance() * Math.cos(Arabeske.config.geometry.getSecondaryAngle());
				double ybase = Arabeske.config.geometry.getSecondaryDistance() * Math.sin(Arabeske.config.geometry.getSecondaryAngle());
				a = Arabeske.snap(1000 * Math.sqrt((xbase - px) * (xbase - px) + (ybase - py) * (ybase - py)), Arabeske.config.radiusStep);
				setRadius(a / 1000);
				Arabeske.config.untouched = false;
				Arabeske.editor.mode = 10;
				Arabeske.config.refresh();
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns 1001 when a radius drag starts, 1003 when a move starts, and 1002 otherwise,
	 * including after a flip in mode 11, which leaves the editor in mode 12.
	 */
	public int handleMouse(double px, double py) {
		// Change secondary
		if (Arabeske.editor.mode == 11) {
			Arabeske.editor.mode = 11;
			// flipSecondary checks for mode 11, so it runs before the switch to mode 12.
			flipSecondary(px, py);
			Arabeske.editor.mode = 12;
		} else if (Arabeske.editor.mode == 10) // See if radius changes
		{
			// px and py are multiplied by 1000 to match distanceToPoint's scale; a point within
			// 0.03 of the ring grabs the radius, anything farther starts a move.
			if (distanceToPoint(1000 * px, 1000 * py, null) <= 0.03) {
				Arabeske.editor.mode = 12;
				return 1001;
			} // Start dragging to new location...
			else {
				Arabeske.startDrag();
				Arabeske.editor.mode = 100000;
				return 1003;
			}
		}
		return 1002;
	}

	/**
	 * Writes an indented block with the 1-based index, the kind, and the radius in thousandths
	 * rounded to nearest (0.2506 gives 251); a hidden node yields an empty buffer.
	 */
	public StringBuffer describe() {
		StringBuffer sb = new StringBuffer("");

		if (hidden) return sb;

		sb.append("    (Node\n");
		sb.append("        (Index " + String.valueOf(index + 1) + ")\n");
		if (secondary) sb.append("        (Secondary)\n");
		else sb.append("        (Primary)\n");
		sb.append("        (Radius " + String.valueOf((int) (radius * 1000 + 0.5)) + ")\n");
		sb.append("    )\n");
		return sb;
	}
}
