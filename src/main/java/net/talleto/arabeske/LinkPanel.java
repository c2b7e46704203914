/*
 * Panel that shows and edits one link model through two checkboxes and eight coordinate fields.
 * Edits go out through the listeners and field classes, which reach back in through the static
 * accessors. The panel observes the model, and update pushes to the widgets only the values that
 * differ from the cached copies.
 */
package net.talleto.arabeske;

import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.i18n.I18n;

/**
 * Panel for editing the properties of a link
 */
class LinkPanel extends JPanel implements Observer {
	/**
	 * Set to null by detach, after which update returns at once.
	 */
	private LinkModel link;

	private JCheckBox enabledBox;

	private JCheckBox bezierBox;

	private LinkField fromXField;

	private LinkField fromYField;

	private LinkField toXField;

	private LinkField toYField;

	private LinkField c1xField;

	private LinkField c1yField;

	private LinkField c2xField;

	private LinkField c2yField;

	/**
	 * Cached copies of the values last pushed to the widgets. Every cache starts at 0 or false, so
	 * update pushes a value only when it differs from these.
	 */
	private double cachedFromX;

	private double cachedFromY;

	private double cachedToX;

	private double cachedToY;

	private double cachedC1X;

	private double cachedC1Y;

	private double cachedC2X;

	private double cachedC2Y;

	private boolean cachedEnabled;

	private boolean cachedBezier;

	public LinkPanel(LinkModel link) {
		JPanel panel;
		JPanel subpanel;

		this.link = link;

		panel = this;
		panel.setBorder(new TitledBorder(I18n.loadBundle().getString("LinkR-PanelTitle")));

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		subpanel = new JPanel();
		subpanel.add(new JLabel(I18n.loadBundle().getString("LinkR-Enabled")));
		enabledBox = new JCheckBox();
		enabledBox.addActionListener(new EnableToggleListener(this));
		subpanel.add(enabledBox);
		// setSelected fires no ActionEvent, so this sets the initial state without going through
		// the undo manager.
		enabledBox.setSelected(this.link.isEnabled());
		panel.add(subpanel);

		subpanel = new JPanel();
		subpanel.add(new JLabel(I18n.loadBundle().getString("LinkR-FromX")));
		// The fields start at 0 and take real values from update. A coordinate that is already 0
		// matches its cache, so it keeps the 0 shown here.
		subpanel.add(fromXField = new FromXField(this, 0));
		subpanel.add(new JLabel(" Y=  "));
		subpanel.add(fromYField = new FromYField(this, 0));
		panel.add(subpanel);

		subpanel = new JPanel();
		subpanel.add(new JLabel(I18n.loadBundle().getString("LinkR-ToX")));
		subpanel.add(toXField = new ToXField(this, 0));
		subpanel.add(new JLabel(" Y=  "));
		subpanel.add(toYField = new ToYField(this, 0));
		panel.add(subpanel);

		subpanel = new JPanel();
		subpanel.add(new JLabel(I18n.loadBundle().getString("LinkR-Bezier")));
		bezierBox = new JCheckBox();
		bezierBox.addActionListener(new BezierToggleListener(this));
		subpanel.add(bezierBox);
		panel.add(subpanel);

		subpanel = new JPanel();
		subpanel.add(new JLabel(I18n.loadBundle().getString("LinkR-Bezier-C1X")));
		subpanel.add(c1xField = new C1XField(this, 0));
		// The control-point fields stay disabled until update sees the Bézier flag differ from
		// cachedBezier, which starts false.
		c1xField.setEnabled(false);
		subpanel.add(new JLabel("Y="));
		subpanel.add(c1yField = new C1YField(this, 0));
		c1yField.setEnabled(false);
		panel.add(subpanel);

		subpanel = new JPanel();
		subpanel.add(new JLabel(I18n.loadBundle().getString("LinkR-Bezier-C2X")));
		subpanel.add(c2xField = new C2XField(this, 0));
		c2xField.setEnabled(false);
		subpanel.add(new JLabel("Y="));
		subpanel.add(c2yField = new C2YField(this, 0));
		c2yField.setEnabled(false);
		panel.add(subpanel);

		// Registering last means a notification can only reach update once every field exists.
		this.link.addObserver(this);
	}

	public void update(Observable o, Object arg) {
		double val;
		boolean enabled;
		boolean bezier;

		if (link == null) {
			return;
		}
		if ((enabled = link.isEnabled()) != cachedEnabled) {
			enabledBox.setSelected(cachedEnabled = enabled);
		}

		if ((val = link.getStartX()) != cachedFromX) {
			fromXField.setDisplayValue(cachedFromX = val);
		}

		if ((val = link.getStartY()) != cachedFromY) {
			fromYField.setDisplayValue(cachedFromY = val);
		}

		if ((val = link.getEndX()) != cachedToX) {
			toXField.setDisplayValue(cachedToX = val);
		}

		if ((val = link.getEndY()) != cachedToY) {
			toYField.setDisplayValue(cachedToY = val);
		}

		// Enabling of the four control-point fields follows the Bézier flag, but only when that
		// flag changes.
		if ((bezier = link.hasBezier()) != cachedBezier) {
			bezierBox.setSelected(cachedBezier = bezier);
			c1xField.setEnabled(bezier);
			c1yField.setEnabled(bezier);
			c2xField.setEnabled(bezier);
			c2yField.setEnabled(bezier);
		}

		if ((val = link.getBezierX0()) != cachedC1X) {
			c1xField.setDisplayValue(cachedC1X = val);
		}

		if ((val = link.getBezierY0()) != cachedC1Y) {
			c1yField.setDisplayValue(cachedC1Y = val);
		}

		if ((val = link.getBezierX1()) != cachedC2X) {
			c2xField.setDisplayValue(cachedC2X = val);
		}

		if ((val = link.getBezierY1()) != cachedC2Y) {
			c2yField.setDisplayValue(cachedC2Y = val);
		}
	}

	/**
	 * Only clears the reference; the panel stays registered with the model, and later
	 * notifications stop at the null check.
	 */
	public void detach() {
		link = null;
	}

	/**
	 * Static accessors for the listeners and fields in this package, which hold only the panel.
	 */
	static JCheckBox getEnabledBox(LinkPanel panel) {
		return panel.enabledBox;
	}

	static LinkModel getLink(LinkPanel panel) {
		return panel.link;
	}

	static JCheckBox getBezierBox(LinkPanel panel) {
		return panel.bezierBox;
	}
}
