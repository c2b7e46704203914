package net.talleto.arabeske;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Observable;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigPanel;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;

/**
 * A link between (possibly offset) polar positions on two nodes, optionally drawn as a Bezier curve.
 */
public class PolarLink extends Observable implements Drawable, Highlightable {
	
	/** Whether PolarLink is currently active and drawing guides */
	public boolean active;
	
	//this link's identification number
	private int index;

	//panel components
	protected JCheckBox enabledBox;
	protected JCheckBox bezierBox;
	private JTextField targetField;
	private boolean targetSelf;
	private int targetNode;
	private JTextField fromAngleField;
	private JTextField toAngleField;
	private double fromAngle;
	private double toAngle;
	private JComboBox fromBox;
	private JComboBox toBox;
	private int fromNode;
	private int toNode;
	private int toBoxSel;
	private int fromBoxSel;
	private JPanel fromPanel;
	private JPanel toPanel;

	// Bezier curve controls
	private boolean bezierEnabled = false;
	private double bezierU0;
	private double bezierV0;
	private double bezierU1;
	private double bezierV1;
	private JTextField bezierU0Field;
	private JTextField bezierV0Field;
	private JTextField bezierU1Field;
	private JTextField bezierV1Field;

	//the link's path
	private Handle path;

	// cached paths per drawing mode
	private Handle cachedPathI = null;
	private Handle cachedPathF = null;
	private Handle cachedPathB = null;
	private boolean needsUpdate = true;
	
	//path starting and ending points
	private double startX;
	private double startY;
	private double endX;
	private double endY;

	//format of the angle fields
	private static final DecimalFormat angleFormat = new DecimalFormat("###.#");
	
	//suppresses the target warning while the link is edited with the mouse
	private boolean updating = false;
	
	private boolean built = false;
	
	//saved panel
	private JPanel panel;
	
	//whether this link is enabled
	private boolean enabled = true;
	
	//whether the link is still in its default state; such a link is removed when deactivated
	protected boolean defaulted = true;
	
	//where the mouse was pressed when a link was created
	private static double pressX;
	private static double pressY;
	
	/**
	 * Creates a link.
	 *
	 * @param num the link's ID number
	 */
	public PolarLink(int num) {
		index = num;
		path = new Handle();
		fromNode = 0;
		toNode = 0;
		targetSelf = true;
	}

	/**
	 * Builds the editing panel on the first call and returns the same panel afterwards. The node
	 * boxes are filled only at the end, because rebuildNodeBoxes does nothing until built is true.
	 */
	public JPanel buildPanel() {
		if (!built) {
			JPanel ret = new JPanel();
			// building the panel must not leave the modified flag changed
			boolean wasModified = Arabeske.config.modified;
			
			ret.setBorder(new TitledBorder(I18n.loadBundle().getString("Link-PanelTitle")));
			ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));
			
			JPanel enabledPanel = new JPanel();
			enabledPanel.add(new JLabel(I18n.loadBundle().getString("Link-Enabled")));
			enabledBox = new JCheckBox();
			enabledBox.setSelected(enabled);
			enabledBox.addActionListener(new EnabledBoxListener(this));
			enabledPanel.add(enabledBox);
			ret.add(enabledPanel);
			
			JPanel fromPanel = new JPanel();
			fromPanel.add(new JLabel(I18n.loadBundle().getString("Link-From")));
			this.fromPanel = new JPanel();
			fromBox = new JComboBox();
			fromBox.addItemListener(new FromNodeComboListener(this));
			this.fromPanel.add(fromBox);
			fromPanel.add(this.fromPanel);
			fromBoxSel = -1;
			fromPanel.add(new JLabel(I18n.loadBundle().getString("Link-Angle")));
			// The field starts as Double.toString text (45.0 shows as "45.0"), while the setters
			// later write angleFormat text ("45").
			fromPanel.add(fromAngleField = new JTextField(Double.toString(fromAngle), 4));
			fromAngleField.addActionListener(new FromAngleFieldListener(this));
			fromAngleField.addFocusListener(new FocusHandler());
			fromPanel.add(new JLabel("\u00b0"));
			ret.add(fromPanel);
			
			JPanel toPanel = new JPanel();
			toPanel.add(new JLabel(I18n.loadBundle().getString("Link-To")));
			this.toPanel = new JPanel();
			toBox = new JComboBox();
			toBox.addItemListener(new ToNodeComboListener(this));
			this.toPanel.add(toBox);
			toPanel.add(this.toPanel);
			toBoxSel = -1;
			toPanel.add(new JLabel(I18n.loadBundle().getString("Link-Angle")));
			toPanel.add(toAngleField = new JTextField(Double.toString(toAngle), 4));
			toAngleField.addActionListener(new ToAngleFieldListener(this));
			toAngleField.addFocusListener(new FocusHandler());
			toPanel.add(new JLabel("\u00b0"));
			ret.add(toPanel);
			
			JPanel targetPanel = new JPanel();
			targetPanel.add(new JLabel(I18n.loadBundle().getString("Link-Target")));
			targetPanel.add(targetField = new JTextField("self", 4));
			if (targetSelf) {
				// TargetFieldListener lower-cases the text before comparing, so this upper-case
				// text reads back as a self target.
				targetField.setText("SELF");
			} else {
				targetField.setText(Integer.toString(targetNode));
			}
			targetField.addActionListener(new TargetFieldListener(this));
			targetField.addFocusListener(new FocusHandler());
			targetPanel.add(new JLabel("\u00b0"));
			
			active = false;
			
			ret.add(targetPanel);
			
			JPanel bezierPanel = new JPanel();
			bezierPanel.add(new JLabel(I18n.loadBundle().getString("Link-Bezier")));
			bezierBox = new JCheckBox();
			bezierBox.setSelected(bezierEnabled);
			bezierBox.addActionListener(new BezierBoxListener(this, this));
			bezierPanel.add(bezierBox);
			ret.add(bezierPanel);
			
			JPanel bezierC1Panel = new JPanel();
			bezierC1Panel.add(new JLabel(I18n.loadBundle().getString("Link-Bezier-C1U")));
			C1UFieldListener c1u = new C1UFieldListener(this);
			// Bezier parameters are shown as whole thousandths, truncated toward zero: 1/3 shows
			// as 333, and -0.0004 shows as 0.
			bezierC1Panel.add(bezierU0Field = new JTextField(Integer.toString((int) (1000 * bezierU0)), 4));
			bezierU0Field.addActionListener(c1u);
			bezierU0Field.addFocusListener(new FocusHandler());
			bezierC1Panel.add(new JLabel("V="));
			C1VFieldListener c1v = new C1VFieldListener(this);
			bezierC1Panel.add(bezierV0Field = new JTextField(Integer.toString((int) (1000 * bezierV0)), 4));
			bezierV0Field.addActionListener(c1v);
			bezierV0Field.addFocusListener(new FocusHandler());
			ret.add(bezierC1Panel);
			
			JPanel bezierC2Panel = new JPanel();
			bezierC2Panel.add(new JLabel(I18n.loadBundle().getString("Link-Bezier-C2U")));
			C2UFieldListener c2u = new C2UFieldListener(this);
			bezierC2Panel.add(bezierU1Field = new JTextField(Integer.toString((int) (1000 * bezierU1)), 4));
			bezierU1Field.addActionListener(c2u);
			bezierU1Field.addFocusListener(new FocusHandler());
			bezierC2Panel.add(new JLabel("V="));
			C2VFieldListener c2v = new C2VFieldListener(this);
			bezierC2Panel.add(bezierV1Field = new JTextField(Integer.toString((int) (1000 * bezierV1)), 4));
			bezierV1Field.addActionListener(c2v);
			bezierV1Field.addFocusListener(new FocusHandler());
			ret.add(bezierC2Panel);
			
			panel = ret;
			built = true;
			// Must follow built = true. Its setFromNode and setToNode calls set the modified flag,
			// which the next line restores.
			rebuildNodeBoxes();
			Arabeske.config.modified = wasModified;
		}
		return panel;
	}
	
	/**
	 * Gets the kind of the element.
	 *
	 * @return the kind code of a polar link
	 */
	public int getKind() {
		return 21;
	}
	
	/**
	 * A defaulted link reads as empty text. Nodes are shown 1-based, and a disabled link is
	 * wrapped in parentheses.
	 */
	public String toString() {
		if (defaulted) {
			return "";
		}
		String ret = (isEnabled() ? "" : "(") + I18n.loadBundle().getString("Link-String-Title") +
			"(N " + (fromNode + 1) + " " + fromAngle + "\u00b0) -> (N " + (toNode + 1) + " " +
			toAngle + "\u00b0) " + I18n.loadBundle().getString("Link-String-Target") +
			(targetSelf ? I18n.loadBundle().getString("Link-String-Self") : Integer.toString(targetNode));
		if (!isEnabled()) ret += ")";
		return ret;
	}
	
	/**
	 * Sets the node the link begins at.
	 *
	 * @param num the starting node
	 */
	public void setFromNode(int num) {
		// num is 0-based, but combo items are 1-based labels. Selecting a different item fires
		// FromNodeComboListener, which calls back here with the same number.
		fromNode = num;
		if (built) {
			fromBox.setSelectedItem(String.valueOf(num + 1));
		}
		if (built) {
			fromBox.setBackground(Arabeske.nodeColor(fromNode));
		}
		updateTargetWarning();
		updateEndpoints();
		// Any explicit edit clears defaulted, so the link is kept when deactivated and is written
		// by toSexp.
		defaulted = false;
		Arabeske.config.modified = true;
	}

	/**
	 * Sets the node the link ends at.
	 *
	 * @param num the ending node
	 */
	public void setToNode(int num) {
		toNode = num;
		if (built) {
			toBox.setSelectedItem(String.valueOf(num + 1));
		}
		if (built) {
			toBox.setBackground(Arabeske.nodeColor(toNode));
		}
		updateTargetWarning();
		updateEndpoints();
		defaulted = false;
		Arabeske.config.modified = true;
	}
	
	/**
	 * Gets the node the link begins at.
	 *
	 * @return starting node
	 */
	public int getFromNode() {
		return fromNode;
	}
	
	/**
	 * Gets the node the link ends at.
	 *
	 * @return ending node
	 */
	public int getToNode() {
		return toNode;
	}
	
	/**
	 * Sets the angle on the starting node the link begins at.
	 *
	 * @param ang the starting angle
	 */
	public void setFromAngle(double ang) {
		// Angle in degrees. The field rounds to one decimal (12.34 shows "12.3"), but the stored
		// value keeps full precision.
		fromAngle = ang;
		if (built) {
			fromAngleField.setText(angleFormat.format(ang));
		}
		updateEndpoints();
		defaulted = false;
		Arabeske.config.modified = true;
	}

	/**
	 * Sets the angle on the ending node the link ends at.
	 *
	 * @param ang the ending angle
	 */
	public void setToAngle(double ang) {
		toAngle = ang;
		if (built) {
			toAngleField.setText(angleFormat.format(ang));
		}
		updateEndpoints();
		defaulted = false;
		Arabeske.config.modified = true;
	}

	/**
	 * Gets the angle on the starting node the link begins at.
	 *
	 * @return starting angle
	 */
	public double getFromAngle() {
		return fromAngle;
	}

	/**
	 * Gets the angle on the ending node the link ends at.
	 *
	 * @return ending angle
	 */
	public double getToAngle() {
		return toAngle;
	}

	/**
	 * Sets the line to terminate on the ending node's circle rather than an offset.
	 */
	public void setTargetSelf() {
		targetSelf = true;
		if (built) {
			targetField.setText("SELF");
		}
		updateEndpoints();
		defaulted = false;
		Arabeske.config.modified = true;
	}
	
	/**
	 * Tests whether the line terminates on the ending node's circle. The ending node must be of
	 * matching kind.
	 *
	 * @return if the target is the ending node
	 */
	public boolean isTargetSelf() {
		return targetSelf;
	}

	/**
	 * Sets the target the line terminates on as an offset from the ending node, in degrees.
	 */
	public void setTargetNode(int num) {
		// num is used as an angle in degrees: updateEndpoints turns it into the offset direction,
		// and isAngleValid checks it against the symmetry grid.
		targetSelf = false;
		targetNode = num;
		if (built) {
			targetField.setText(String.valueOf(num));
		}
		updateEndpoints();
		defaulted = false;
		Arabeske.config.modified = true;
	}
	
	/**
	 * Sets the U anchor of the Bezier curve's first control point.
	 *
	 * @param u the u offset along the link
	 */
	public void setBezierU0(double u) {
		// u is the fraction along the start-to-end line. The Bezier setters do not clear the
		// cached paths; callers call clearCache themselves.
		bezierU0 = u;
		if (built) {
			bezierU0Field.setText(String.valueOf((int) (1000 * u)));
		}
		Arabeske.config.modified = true;
		defaulted = false;
	}
	
	/**
	 * Sets the V offset of the Bezier curve's first control point.
	 *
	 * @param v the v offset
	 */
	public void setBezierV0(double v) {
		bezierV0 = v;
		if (built) {
			bezierV0Field.setText(String.valueOf((int) (1000 * v)));
		}
		Arabeske.config.modified = true;
		defaulted = false;
	}
	
	/**
	 * Sets the U anchor of the Bezier curve's second control point.
	 *
	 * @param u the u offset along the link
	 */
	public void setBezierU1(double u) {
		bezierU1 = u;
		if (built) {
			bezierU1Field.setText(String.valueOf((int) (1000 * u)));
		}
		Arabeske.config.modified = true;
		defaulted = false;
	}
	
	/**
	 * Sets the V offset of the Bezier curve's second control point.
	 *
	 * @param v the v offset
	 */
	public void setBezierV1(double v) {
		bezierV1 = v;
		if (built) {
			bezierV1Field.setText(String.valueOf((int) (1000 * v)));
		}
		Arabeske.config.modified = true;
		defaulted = false;
	}
	
	/**
	 * Tests if the link is enabled.
	 *
	 * @returns true if enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Tests if the link is enabled.
	 *
	 * @returns true if enabled
	 */
	public boolean isEnabledState() {
		return enabled;
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Enables or disables the link.
	 *
	 * @param e new enabled value
	 */
	protected void setEnabled(boolean e) {
		// The box is updated as well, so panel and field agree. AbstractButton.setSelected fires
		// no action event, so the field is assigned here.
		if (built) {
			enabledBox.setSelected(e);
		}
		enabled = e;
	}
	
	public void deactivate() {
		active = false;
	}
	
	/**
	 * Sets whether the link is being displayed. Deactivating a link that is still in its default
	 * state or has zero length removes it.
	 *
	 * @param args if the link is active
	 */
	public void setActive(boolean args) {
		// Deactivating removes a link that is still defaulted, or whose ends lie within 0.00001
		// (summed axis distance) of each other. active is set even after removal.
		if (!args && defaulted) {
			remove();
		} else if (!args && Math.abs(startX - endX) + Math.abs(startY - endY) < 0.00001) {
			remove();
		}
		active = args;
	}
	
	/**
	 * Sets the status of the Bezier curve.
	 *
	 * @param enable true to draw the link as a Bezier curve
	 */
	public void setBezierEnabled(boolean enable) {
		// Notifies observers but leaves the path cache alone.
		bezierEnabled = enable;
		if (built) {
			bezierBox.setSelected(enable);
		}
		setChanged();
		notifyObservers();
	}
	
	public boolean remove() {
		// Leaving the links list first means refreshAll rebuilds only the remaining links' boxes.
		Arabeske.links.removeElement(this);
		refreshAll();
		Arabeske.linksChanged();
		Arabeske.drawables.removeElement(this);
		return true;
	}
	
	/**
	 * Gets the link's path.
	 *
	 * @return the path of the link, or null for a link in its default state outside modes 'b' and 'p'
	 */
	public Handle getPath() {
		if (defaulted && Arabeske.config.getMode() != 'b' && Arabeske.config.getMode() != 'p') {
			return null;
		}
		return path;
	}
	
	/**
	 * Gets the link's handle; a polar link has none.
	 *
	 * @return null
	 */
	public Painter getHandle() {
		return null;
	}
	
	/**
	 * Gets the distance between the path (projected to a 1000 x 1000 square) and a point.
	 *
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return distance, in 0.001-radius-relative units
	 */
	public double distanceTo(double x, double y) {
		// Path segments use thousandths of the radius, so a point at 0.25 is queried at 250. An
		// empty path gives 1e20, so it never wins a nearest test.
		Segment s = path.nearestSegment(x * 1000, y * 1000);
		if (s == null)
			return 1e20;
		
		return s.distanceToPoint(x * 1000, y * 1000);
	}
	
	/**
	 * Moves the link, while it is being created, onto the node nearest to the given point.
	 *
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @return whether the link was changed
	 */
	public boolean adjustToPoint(double x, double y) {
		// only while creating a link
		if (Arabeske.editor.mouseMode != 20)
			return false;
		
		ArabeskeNode node = findNearestSegment(x, y, null);
		
		double ang = Arabeske.snapAngle(node.angleAt(x, y, null), Arabeske.config.angleStep);
		if (!needsUpdate && (int) ang == getFromAngle() && node.index == getFromNode()) {
			return false;
		}

		int m = Arabeske.editor.mouseMode;
		boolean wasUpdating = updating;
		// Suppresses the target warning while the setters run, and restores the previous state
		// afterwards.
		updating = true;
		setFromAngle(ang);
		setFromNode(node.index);
		setToAngle(ang);
		setToNode(node.index);
		setTargetSelf();
		Arabeske.editor.mouseMode = m;
		needsUpdate = false;
		// The setters cleared defaulted. Setting it back keeps this hover preview unsaved and lets
		// deactivation remove it.
		defaulted = true;
		updating = wasUpdating;
		
		return true;
	}
	
	/**
	 * Returns null when there are no nodes or none is closer than 1000*1000 units. me is passed on
	 * to each node's distance test.
	 */
	private ArabeskeNode findNearestSegment(double x, double y, PolarLink me) {
		ArabeskeNode nearest = null;
		double min = 1000 * 1000;
		for (int i = 0; i < Arabeske.nodes.size(); ++i) {
			double d = ((ArabeskeNode) Arabeske.nodes.elementAt(i)).distanceToPoint(1000 * x, 1000 * y, me);
			if (d < min) {
				min = d;
				nearest = (ArabeskeNode) Arabeske.nodes.elementAt(i);
			}
		}
		return nearest;
	}
	
	/**
	 * Finalizes the creation or editing of the link when the mouse is released.
	 *
	 * @param x x coordinate, relative to the radius
	 * @param y y coordinate, relative to the radius
	 * @return whether the link changed as a result
	 */
	public boolean onMouseUp(double x, double y) {
		if (Arabeske.editor.mouseMode == 100001) {
			Arabeske.editor.mouseMode = 21;
			clearCache();
			Arabeske.config.editFinished();
			updating = false;
			updateTargetWarning();
			return true;
		} else if (Arabeske.editor.mouseMode == 20) {
			clearCache();
			// The start comes from the point stored at mouse down, not the release point.
			ArabeskeNode dn = findNearestSegment(pressX, pressY, null);
			setFromAngle(Arabeske.snapAngle(dn.angleAt(pressX, pressY, null), Arabeske.config.angleStep));
			setFromNode(dn.index);
			ArabeskeNode up = findNearestSegment(x, y, null);
			setToNode(up.index);
			if (up.onPerimeter) {
				setTargetSelf();
			} else {
				// Turns the node's angle from radians into whole degrees, rounding half up for
				// positive values: PI/4 gives 45.5, cast to 45.
				setTargetNode((int) (0.5 + 180 * up.angle / Math.PI));
			}
			Arabeske.editor.mouseMode = 21;
			Arabeske.config.editFinished();
			Arabeske.linksChanged();
			updating = false;
			updateTargetWarning();
			return true;
		} else if (Arabeske.editor.mouseMode == 22 || Arabeske.editor.mouseMode == 23 || Arabeske.editor.mouseMode == 24 || Arabeske.editor.mouseMode == 25) {
			Arabeske.editor.mouseMode = 21;
			Arabeske.config.editFinished();
			clearCache();
			Arabeske.linksChanged();
			updating = false;
			updateTargetWarning();
			return true;
		}
		// Modes with nothing to finish still end the update, so the warning can show again.
		updating = false;
		updateTargetWarning();
		return false;
	}
	
	/**
	 * Adjusts the link to follow mouse drag.
	 *
	 * @param x x coordinate, relative to the radius
	 * @param y y coordinate, relative to the radius
	 * @return whether the link changed as a result
	 */
	public boolean onMouseDrag(double x, double y) {
		if (Arabeske.editor.mouseMode == 23) {
			// dragging the end point
			clearCache();
			ArabeskeNode up = findNearestSegment(x, y, this);
			double angle = Arabeske.snapAngle(180 * up.angleAt(x, y, this) / Math.PI, Arabeske.config.angleStep);
			if (Math.abs(angle - getToAngle()) < 0.00001 && up.index == getToNode()) return false;
			setToAngle(angle);
			setToNode(up.index);
			if (Arabeske.getNode(up.index).onPerimeter) {
				setTargetSelf();
			} else {
				setTargetNode((int) (0.5 + 180 * Arabeske.getNode(up.index).angle / Math.PI));
			}
			Arabeske.config.imageValid = false;
			return true;
		} else if (Arabeske.editor.mouseMode == 22) {
			// dragging the start point
			double angle = 0;
			double dist = 1000*1000;
			int n = 0;
			for (int u = 0; u < Arabeske.nodes.size(); ++u) {
				ArabeskeNode other = (ArabeskeNode) Arabeske.nodes.elementAt(u);
				// While dragging the start, secondary nodes are candidates only when the end node
				// is also secondary.
				if (!Arabeske.getNode(toNode).secondary && other.secondary) continue;
				double d = other.distanceToPoint(1000 * x, 1000 * y, null);
				if (d < dist) {
					dist = d;
					n = ((ArabeskeNode) Arabeske.nodes.elementAt(u)).index;
					angle = Arabeske.snapAngle(other.angleAt(x, y, null), Arabeske.config.angleStep);
				}
			}
			if (Math.abs(angle - getFromAngle()) < 0.00001 && n == getFromNode()) {
				return false;
			}
				
			// setFromAngle and setFromNode recompute both ends. The old end is put back so the
			// re-snap below starts from where the end was, not from the new geometry.
			double sx = endX;
			double sy = endY;
			setFromAngle(angle);
			setFromNode(n);
			endX = sx;
			endY = sy;
			
			ArabeskeNode up = findNearestSegment(getEndX(), getEndY(), this);
			setToAngle(Arabeske.snapAngle(180 * up.angleAt(getEndX(), getEndY(), this) / Math.PI, Arabeske.config.angleStep));
			setToNode(up.index);
			if (up.onPerimeter) {
				setTargetSelf();
			} else {
				setTargetNode((int) (0.5 + 180 * up.angle / Math.PI));
			}
		} else if (Arabeske.editor.mouseMode == 24) {
			// dragging the first control point
			double sx = getStartX(), sy = getStartY();
			double dx = getEndX(), dy = getEndY();
			// Inverse of the control point formula in onMouseDown: rdx is the projection on
			// start-to-end over its squared length, rdy the cross product over the same. With
			// start (0,0), end (1,0) and point (0.5,0.2), u=0.5 and v=0.2. Coinciding ends give
			// NaN or infinite values.
			double rdx = ((dx - sx) * (x - sx) + (dy - sy) * (y - sy)
			               ) / ((dx - sx) * (dx - sx) + (dy - sy) * (dy - sy));
			double rdy = ((dx - sx) * (y - sy) - (dy - sy) * (x - sx)
			               ) / ((dx - sx) * (dx - sx) + (dy - sy) * (dy - sy));
			setBezierU0(rdx);
			setBezierV0(rdy);
		} else if (Arabeske.editor.mouseMode == 25) {
			// dragging the second control point
			double sx = getStartX(), sy = getStartY();
			double dx = getEndX(), dy = getEndY();
			double rdx = ((dx - sx) * (x - sx) + (dy - sy) * (y - sy)
			               ) / ((dx - sx) * (dx - sx) + (dy - sy) * (dy - sy));
			double rdy = ((dx - sx) * (y - sy) - (dy - sy) * (x - sx)
			               ) / ((dx - sx) * (dx - sx) + (dy - sy) * (dy - sy));
			setBezierU1(rdx);
			setBezierV1(rdy);
		}
		
		// Without live redraw, the cached paths are kept until onMouseUp clears them.
		if (Arabeske.config.isLiveRedraw()) {
			clearCache();
		}
		return true;
	}
	
	/**
	 * Registers a mouse click in the link's handle.
	 *
	 * @param x x coordinate, relative to the radius
	 * @param y y coordinate, relative to the radius
	 * @return mouse status code
	 */
	public int onMouseDown(double x, double y) {
		// Stays true until onMouseUp, so no warning dialog opens mid-drag.
		updating = true;
		
		if (Arabeske.editor.mouseMode == 20) {
			// start creating a new link
			pressX = x;
			pressY = y;
			ArabeskeNode node = findNearestSegment(x, y, null);
			double a1 = Arabeske.snapAngle(node.angleAt(x, y, null), Arabeske.config.angleStep);
			setFromAngle(a1);
			setFromNode(node.index);
			setToAngle(a1);
			setToNode(node.index);
			setTargetSelf();
			Arabeske.editor.mouseMode = 23;
			return 1001;
		} else if (Arabeske.editor.mouseMode == 21) {
			// the link is selected: pick the nearest end or control point
			ArabeskeNode fromNode = Arabeske.getNode(getFromNode());
			ArabeskeNode toNode = Arabeske.getNode(getToNode());
			
			double fx = this.getStartX(), fy = this.getStartY();
			double tx = this.getEndX(), ty = this.getEndY();
			
			// first control point
			double c0x = bezierU0 * tx + (1 - bezierU0) * fx - bezierV0 * (ty - fy);
			double c0y = bezierU0 * ty + (1 - bezierU0) * fy + bezierV0 * (tx - fx);
			
			// second control point
			double c1x = bezierU1 * tx + (1 - bezierU1) * fx - bezierV1 * (ty - fy);
			double c1y = bezierU1 * ty + (1 - bezierU1) * fy + bezierV1 * (tx - fx);
			
			double fd = Math.sqrt((x - fx) * (x - fx) + (y - fy) * (y - fy));
			double td = Math.sqrt((x - tx) * (x - tx) + (y - ty) * (y - ty));
			// Control points can be grabbed only with Bezier on; otherwise 1e20 keeps them from
			// ever being nearest.
			double c0d = bezierEnabled ? Math.sqrt((x - c0x) * (x - c0x) + (y - c0y) * (y - c0y)) : 1e20;
			double c1d = bezierEnabled ? Math.sqrt((x - c1x) * (x - c1x) + (y - c1y) * (y - c1y)) : 1e20;
			// Grab radius is 0.03 in radius-relative units. On ties, the start wins, then the end,
			// then the first control point.
			if (fd < 0.03 || td < 0.03 || c0d < 0.03 || c1d < 0.03) {
				if (fd <= td && fd <= c0d && fd <= c1d) {
					Arabeske.editor.mouseMode = 22;
					//both nodes secondary with an offset target: swap the ends and drag the end point
					if (fromNode.secondary && toNode.secondary && !isTargetSelf()) {
						double swapper = getFromAngle();
						setFromAngle(getToAngle());
						setToAngle(swapper);
						int n = getFromNode();
						setFromNode(getToNode());
						setToNode(n);
						Arabeske.editor.mouseMode = 23;
					}
				} else if (td <= fd && td <= c0d && td <= c1d) {
					Arabeske.editor.mouseMode = 23;
				} else if (c0d <= fd && c0d <= td && c0d <= c1d) {
					Arabeske.editor.mouseMode = 24;
				} else {
					Arabeske.editor.mouseMode = 25;
				}
			} else {
				// A click away from every handle deselects the link.
				Arabeske.deselect();
				Arabeske.editor.mouseMode = 100000;
				return 1003;
			}
			return 1002;
		}
		return 1002;
	}
	
	/**
	 * Tests if the given angle is valid for the link's source and / or target node
	 *
	 * @param ang the angle to check
	 * @return whether the node is valid
	 */
	protected boolean isAngleValid(int ang) {
		if (Arabeske.getNode(fromNode) == null) return true;
		if (Arabeske.getNode(toNode) == null) return true;
		double shift = 0;
		double spacing = 0;
		if (!Arabeske.getNode(fromNode).secondary && !Arabeske.getNode(toNode).secondary) {
			spacing = Arabeske.config.symmetryGroup.getPrimarySpacing();
		}
		if (!Arabeske.getNode(fromNode).secondary && Arabeske.getNode(toNode).secondary) {
			shift = Arabeske.config.symmetryGroup.getSecondaryAngle();
			spacing = Arabeske.config.symmetryGroup.getMixedSpacing();
		}
		if (Arabeske.getNode(fromNode).secondary && !Arabeske.getNode(toNode).secondary) {
			shift = Arabeske.config.symmetryGroup.getSecondaryAngle();
			spacing = Arabeske.config.symmetryGroup.getMixedSpacing();
		}
		if (Arabeske.getNode(fromNode).secondary && Arabeske.getNode(toNode).secondary) {
			shift = Arabeske.config.symmetryGroup.getSecondaryShift();
			spacing = Arabeske.config.symmetryGroup.getSecondarySpacing();
		}
		
		//(to fix roundoff error)
		double c = ((ang * Math.PI / 180) - shift) / spacing + 1000;
		return Math.abs(c - Math.round(c)) < 0.00001;
	}
	
	/**
	 * Tests if the link's from- and to-node are the same kind, which must be the case if target
	 * is self.
	 *
	 * @return whether both nodes are of the same kind
	 */
	protected boolean isSameKind() {
		// Missing nodes count as the same kind, so no warning shows for them.
		if (Arabeske.getNode(fromNode) == null) return true;
		if (Arabeske.getNode(toNode) == null) return true;
		return (Arabeske.getNode(fromNode).secondary == Arabeske.getNode(toNode).secondary);
	}
	
	/**
	 * Updates the look of the target field to state whether its value is valid.
	 */
	private void updateTargetWarning() {
		if (updating)
			return;
		if (!built) return;
		boolean isAngleGood = true;
		if (isTargetSelf() && !isSameKind()) {
			isAngleGood = false;
		}
		if (!isTargetSelf() && !isAngleValid(targetNode)) {
			isAngleGood = false;
		}
		if (isAngleGood) {
			targetField.setBackground(Color.white);
		} else {
			targetField.setBackground(Color.red);
			if (Arabeske.quiet) return;
			if (!Arabeske.prefs.isMessageEnabled("Link-Msg-Illegal-Target")) return;
			JPanel problem = new JPanel();
			JLabel label = new JLabel(I18n.loadBundle().getString("Link-HTML-Illegal-Target"));
			JCheckBox box = new JCheckBox(I18n.loadBundle().getString("Prefs-Messages-Remove-Msg"));
			problem.setLayout(new BoxLayout(problem, BoxLayout.Y_AXIS));
			problem.add(label);
			problem.add(box);
			JOptionPane.showMessageDialog(null, problem, I18n.loadBundle().getString("Link-Msg-Illegal-Target"), JOptionPane.WARNING_MESSAGE);
			if (box.isSelected()) {
				Arabeske.prefs.setMessageEnabled("Link-Msg-Illegal-Target", false);
				JOptionPane.showMessageDialog(null, I18n.loadBundle().getString("Prefs-Messages-Reallow-Msg"), I18n.loadBundle().getString("Prefs-Messages-Msg-Removed"), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	/**
	 * Replaces both combo boxes rather than editing their items. Listeners are attached after the
	 * items are added, so selecting the first item does not call setFromNode. With no nodes, the
	 * old boxes stay.
	 */
	private void rebuildNodeBoxes() {
		if (!built) {
			return;
		}
		
		if (Arabeske.nodes.size() == 0) return;

		fromPanel.remove(fromBox);
		toPanel.remove(toBox);
		fromBox = new JComboBox();
		toBox = new JComboBox();
		for (int i = 0; i < Arabeske.nodes.size(); ++i) {
			ArabeskeNode n = (ArabeskeNode) Arabeske.nodes.elementAt(i);
			fromBox.addItem(String.valueOf(n.index + 1));
			toBox.addItem(String.valueOf(n.index + 1));
		}
		fromBox.addItemListener(new FromNodeComboListener(this));
		toBox.addItemListener(new ToNodeComboListener(this));
		fromBox.setRenderer(new NodeCellRenderer());
		toBox.setRenderer(new NodeCellRenderer());
		fromPanel.add(fromBox);
		toPanel.add(toBox);
		// Reselects the current nodes and recolours the new boxes.
		setFromNode(fromNode);
		setToNode(toNode);
	}
	
	public static void refreshAll() {
		for (int i = 0; i < Arabeske.links.size(); ++i) {
			((PolarLink) Arabeske.links.elementAt(i)).rebuildNodeBoxes();
		}
		Arabeske.config.refresh();
	}
	
	/**
	 * changed is a 0-based node index. Links using that node at either end drop their cached
	 * paths.
	 */
	protected static void notifyNodeChanged(int changed) {
		for (int i = 0; i < Arabeske.links.size(); ++i) {
			((PolarLink) Arabeske.links.elementAt(i)).resetIfNodeUsed(changed);
		}
	}
	
	private void resetIfNodeUsed(int changed) {
		if (getFromNode() == changed || getToNode() == changed) {
			clearCache();
		}
	}
	
	/**
	 * Computes the ends in radius-relative coordinates. If either node is missing, the old ends
	 * are kept. For two primary nodes with an offset target, a unit vector at the target angle is
	 * added to the end: radius 1, end angle 0 and target 90 give (1, 1). Secondary nodes are
	 * centred at the secondary distance along the secondary angle.
	 */
	private void updateEndpoints() {
		ArabeskeNode fn = Arabeske.getNode(fromNode);
		ArabeskeNode tn = Arabeske.getNode(toNode);
		
		if (fn == null) return;
		if (tn == null) return;
		
		double f = fromAngle * Math.PI / 180;
		double t = toAngle * Math.PI / 180;
		double tg = targetNode * Math.PI / 180;
		
		if (!fn.secondary && !tn.secondary && targetSelf) {
			startX = fn.radius * Math.cos(f);
			startY = fn.radius * Math.sin(f);
			endX = tn.radius * Math.cos(t);
			endY = tn.radius * Math.sin(t);
		} else if (!fn.secondary && !tn.secondary && !targetSelf) {
			startX = fn.radius * Math.cos(f);
			startY = fn.radius * Math.sin(f);
			endX = tn.radius * Math.cos(t) + Math.cos(tg);
			endY = tn.radius * Math.sin(t) + Math.sin(tg);
		} else if (!fn.secondary && tn.secondary) {
			startX = fn.radius * Math.cos(f);
			startY = fn.radius * Math.sin(f);
			endX = tn.radius * Math.cos(t) + Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.cos(tg);
			endY = tn.radius * Math.sin(t) + Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.sin(tg);
		} else if (fn.secondary && !tn.secondary) {
			startX = fn.radius * Math.cos(f) - Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.cos(tg);
			startY = fn.radius * Math.sin(f) - Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.sin(tg);
			endX = tn.radius * Math.cos(t);
			endY = tn.radius * Math.sin(t);
		} else if (fn.secondary && tn.secondary && targetSelf) {
			startX = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.config.symmetryGroup.getSecondaryAngle()) + fn.radius * Math.cos(f);
			startY = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.config.symmetryGroup.getSecondaryAngle()) + fn.radius * Math.sin(f);
			endX = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.config.symmetryGroup.getSecondaryAngle()) + tn.radius * Math.cos(t);
			endY = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.config.symmetryGroup.getSecondaryAngle()) + tn.radius * Math.sin(t);
		} else if (fn.secondary && tn.secondary && !targetSelf) {
			startX = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.config.symmetryGroup.getSecondaryAngle()) + fn.radius * Math.cos(f);
			startY = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.config.symmetryGroup.getSecondaryAngle()) + fn.radius * Math.sin(f);
			endX = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.config.symmetryGroup.getSecondaryAngle()) + tn.radius * Math.cos(t)
				+ Arabeske.config.symmetryGroup.getSecondaryRadius() * Math.cos(tg);
			endY = Arabeske.config.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.config.symmetryGroup.getSecondaryAngle()) + tn.radius * Math.sin(t)
				+ Arabeske.config.symmetryGroup.getSecondaryRadius() * Math.sin(tg);
		}
	}
	
	public double getStartX() {
		return startX;
	}
	
	public double getStartY() {
		return startY;
	}
	
	public double getEndX() {
		return endX;
	}
	
	public double getEndY() {
		return endY;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Draws the element according to the current settings.
	 *
	 * @param target target surface
	 * @param cfg settings for the canvas
	 */
	public void paint(Canvas target, ConfigPanel cfg) {
		// Ends are recomputed on every paint, so node changes show even when a cached path is
		// reused.
		updateEndpoints();

		ArabeskeNode fn = Arabeske.getNode(fromNode);
		ArabeskeNode tn = Arabeske.getNode(toNode);
		
		if (fn == null) return;
		if (tn == null) return;
		
		double fx = this.getStartX(), fy = this.getStartY();
		double tx = this.getEndX(), ty = this.getEndY();

		// first control point
		double c0x = bezierU0 * tx + (1 - bezierU0) * fx - bezierV0 * (ty - fy);
		double c0y = bezierU0 * ty + (1 - bezierU0) * fy + bezierV0 * (tx - fx);
		
		// second control point
		double c1x = bezierU1 * tx + (1 - bezierU1) * fx - bezierV1 * (ty - fy);
		double c1y = bezierU1 * ty + (1 - bezierU1) * fy + bezierV1 * (tx - fx);

		Segment tmp = null;
		// Modes 'b', 'p' and 'h' share one cache. 'f' and 'i' have their own, and 'i' paints a
		// copy of its cache.
		if ((cfg.getMode() == 'b' || cfg.getMode() == 'p' ||
			cfg.getMode() == 'h') && cachedPathB != null) {
			path = cachedPathB;
		} else if (cfg.getMode() == 'f' && cachedPathF != null) {
			path = cachedPathF;
		} else if (cfg.getMode() == 'i' && cachedPathI != null) {
			path = cachedPathI.copy();
		} else {
			Segment toAdd;
			if (bezierEnabled) {
				// use a straight segment when both control points lie on the line
				Segment linTest = new Segment(index, fx, fy, tx, ty);
				// When both control points lie within 0.0001 of the straight line, a plain segment
				// is drawn instead of a curve.
				if (linTest.distanceToPoint(c0x * 1000, c0y * 1000) > 0.0001 ||
					linTest.distanceToPoint(c1x * 1000, c1y * 1000) > 0.0001) {
					BezierSegment bs = new BezierSegment(index, fx, fy, tx, ty, c0x, c0y, c1x, c1y);
					// The curve may carry an auxiliary segment. It gets the same style and lock
					// and is added to the path after the curve.
					tmp = bs.getAuxiliary();
					if (tmp != null) {
						tmp.style = this;
						tmp.setLocked(true);
					}
					toAdd = bs;
				} else {
					toAdd = linTest;
				}
			} else {
				toAdd = new Segment(index, fx, fy, tx, ty);
			}
			toAdd.style = this;
			toAdd.setLocked(true);

			// a new path, since path may still be another mode's cached one
			path = new Handle();
			path.add(toAdd);
			if (tmp != null) path.add(tmp);
			// Symmetry is applied before caching, so cached paths already hold every symmetric
			// image.
			cfg.symmetryGroup.apply(path);
			if (cfg.getMode() == 'b' || cfg.getMode() == 'p' ||
				cfg.getMode() == 'h') {
				cachedPathB = path.copy();
			}
			if (cfg.getMode() == 'f') {
				cachedPathF = path.copy();
			}
			if (cfg.getMode() == 'i') {
				cachedPathI = path.copy();
			}
		}
		path.paint(target, cfg);
		if ((target.mode == 20 ||
			target.mode == 21 ||
			target.mode == 22 ||
			target.mode == 23) && active) {
			// End circles show only while the link is active and the canvas is in one of the link
			// edit modes.
			target.drawCircle(fx, fy);
			target.drawCircle(tx, ty);
		}
		if (active && bezierEnabled) {
			target.drawHighlight(fx, fy, c0x, c0y);
			target.drawHighlight(tx, ty, c1x, c1y);
		}
	}
	
	/**
	 * Gets a representation of the link for saving.
	 *
	 * @return the symbolic expressions
	 */
	public StringBuffer toSexp() {
		StringBuffer answer = new StringBuffer("");
		// Writes nothing for a defaulted link. It also writes nothing for one whose ends coincide:
		// same node, angles equal modulo 360 (10 and 370), self target and no curve.
		if (defaulted) {
			return answer;
		}
		
		if (fromNode == toNode && Math.abs((fromAngle - toAngle) % 360) < 0.01 && targetSelf && !bezierEnabled) {
			return answer;
		}
		answer.append("    (Polar-link\n");
		if (!isEnabled()) {
			answer.append("        (Disabled)\n");
		}
		// Nodes are saved 1-based and Bezier values as truncated thousandths, matching the panel
		// fields.
		answer.append("        (Start-node " + (fromNode + 1) + ")\n");
		answer.append("        (Start-angle " + fromAngle + ")\n");
		answer.append("        (End-node " + (toNode + 1) + ")\n");
		answer.append("        (End-angle " + toAngle + ")\n");
		if (targetSelf) {
			answer.append("        (Target self)\n");
		} else {
			answer.append("        (Target " + targetNode + ")\n");
		}
		answer.append("        (Bezier-U0 " + (int) (1000 * bezierU0) + ")\n");
		answer.append("        (Bezier-V0 " + (int) (1000 * bezierV0) + ")\n");
		answer.append("        (Bezier-U1 " + (int) (1000 * bezierU1) + ")\n");
		answer.append("        (Bezier-V1 " + (int) (1000 * bezierV1) + ")\n");
		if (!bezierEnabled) {
			answer.append("        (Bezier-disabled)\n");
		}
		answer.append("    )\n");
		return answer;
	}
	
	/**
	 * Clears the link's path's cache.
	 */
	public void clearCache() {
		// Also marks the image invalid, so callers only need a redraw.
		Arabeske.config.imageValid = false;
		cachedPathI = null;
		cachedPathF = null;
		cachedPathB = null;
	}
	
	public boolean isBezierEnabled() {
		return bezierEnabled;
	}
	
	// accessors for the listener classes
	
	static boolean storeEnabled(PolarLink link, boolean value) {
		// Sets the field without touching the checkbox, unlike setEnabled.
		link.enabled = value;
		return value;
	}
	
	static JTextField getFromAngleField(PolarLink link) {
		return link.fromAngleField;
	}
	
	static DecimalFormat getAngleFormat() {
		return angleFormat;
	}
	
	static double fromAngleOf(PolarLink link) {
		return link.fromAngle;
	}
	
	static JTextField getToAngleField(PolarLink link) {
		return link.toAngleField;
	}
	
	static double toAngleOf(PolarLink link) {
		return link.toAngle;
	}
	
	static JTextField getTargetField(PolarLink link) {
		return link.targetField;
	}
	
	static int getTargetNode(PolarLink link) {
		return link.targetNode;
	}
	
	static boolean storeBezierEnabled(PolarLink link, boolean value) {
		link.bezierEnabled = value;
		return value;
	}
	
	static boolean bezierEnabledOf(PolarLink link) {
		return link.bezierEnabled;
	}
	
	static double getBezierU0(PolarLink link) {
		return link.bezierU0;
	}
	
	static double getBezierV0(PolarLink link) {
		return link.bezierV0;
	}
	
	static double getBezierU1(PolarLink link) {
		return link.bezierU1;
	}
	
	static double getBezierV1(PolarLink link) {
		return link.bezierV1;
	}
	
	static void fireChanged(PolarLink link) {
		link.setChanged();
	}
	
	static JTextField getBezierU0Field(PolarLink link) {
		return link.bezierU0Field;
	}
	
	static JTextField getBezierV0Field(PolarLink link) {
		return link.bezierV0Field;
	}
	
	static JTextField getBezierU1Field(PolarLink link) {
		return link.bezierU1Field;
	}
	
	static JTextField getBezierV1Field(PolarLink link) {
		return link.bezierV1Field;
	}
	
	static JComboBox getFromBox(PolarLink link) {
		return link.fromBox;
	}
	
	static JComboBox getToBox(PolarLink link) {
		return link.toBox;
	}
	
	/**
	 * One label is reused for every cell. Each value must be a 1-based node number text, since it
	 * is parsed to pick the node colour.
	 */
	private class NodeCellRenderer extends JLabel implements ListCellRenderer {
		
		public NodeCellRenderer() {
			setOpaque(true);
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
		{
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setText((isSelected ? ">" : "") + value.toString() + (isSelected ? "<" : ""));
			setBackground(Arabeske.nodeColor(Integer.valueOf(value.toString()) - 1));
			setForeground(Color.black);
			return this;
		}
	}
}
