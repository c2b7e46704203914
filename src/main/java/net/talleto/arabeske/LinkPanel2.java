package net.talleto.arabeske;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.undo.UndoAction;
import net.talleto.arabeske.util.DecimalField;
import net.talleto.arabeske.util.SelectAllOnFocus;

/**
 * Panel of configuration options for editing a link.
 */
class LinkPanel2 extends JPanel {
    /**
     * The model of which this panel provides a view.
     */
  private final Link model;

    /**
     * Check box for enabling and disabling the link.
     */
  protected JCheckBox enabledBox;
  
    /**
     * Check box for enabling and disabling the Bezier curve of the link.
     */
  protected JCheckBox bezierBox;
  
    /**
     * Text field for setting the target node.
     */
  private JTextField targetField;
  
  private DecimalField fromAngleField, toAngleField;
  private JComboBox fromCombo, toCombo;
  private JPanel fromPanel, toPanel;
  private C1UField c1uField;
  private C1VField c1vField;
  private C2UField c2uField;
  private C2VField c2vField;

  /**
   * Last values shown in the widgets. ModelObserver compares the model against these and writes
   * only the widgets whose value changed. The listeners compare user input against them to decide
   * whether an undo step is needed.
   */
  private double lastU1 = 0, lastV1 = 0, lastU2 = 0, lastV2 = 0;
  private double lastFromAngle, lastToAngle;
  /**
   * The from and to indexes hold the model's 0-based node numbers. The combos show them 1-based,
   * so node 0 appears as "1".
   */
  private int lastFromIndex, lastToIndex, lastTarget;
  private boolean lastValid, lastBezier, lastSelf;
  
    /**
     * Constructor for the <em>LinkPanel2</em> object, builds a panel for
     * viewing and editing the specified link in the model.
     *
     * @param model  the Link for which this panel provides a view to a
     * user.
     */
  public LinkPanel2(Link model) {
    super();
    
    this.model = model;
    // The observer keeps the widgets in step with the model for changes from any source, including
    // undo and redo.
    this.model.addObserver(new ModelObserver(this));
    // Cached so that the observer recolors the target field only when validity changes. The
    // field's background is not set from this value here.
    lastValid = this.model.isValid();    

    setBorder(new javax.swing.border.TitledBorder(I18n.loadBundle().getString("Link-PanelTitle")));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Enable/Disable Link
    JPanel panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("Link-Enabled")));
    enabledBox = new JCheckBox();
    enabledBox.setSelected(this.model.isEnabled());
    enabledBox.addActionListener(new EnabledBoxListener(this));
    panel.add(enabledBox);
    add(panel);
    
    // From
    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("Link-From")));

    fromPanel = new JPanel();
    fromCombo = new JComboBox();
    lastFromIndex = this.model.getStartNode();
    // Shown 1-based to match the item text that refreshCombos adds.
    fromCombo.setSelectedItem(String.valueOf(lastFromIndex+1));
    fromCombo.setBackground(Arabeske.getSeriesColor(lastFromIndex));
    fromCombo.addItemListener(new FromComboListener(this));
    fromPanel.add(fromCombo);
    panel.add(fromPanel);

    panel.add(new JLabel(I18n.loadBundle().getString("Link-Angle")));
    lastFromAngle = this.model.getStartAngle();
    panel.add(fromAngleField = new FromAngleField(this,
                                                   lastFromAngle));
    panel.add(new JLabel("\u00B0")); // The °
    add(panel);
    
    // To
    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("Link-To")));

    toPanel = new JPanel();
    toCombo = new JComboBox();
    lastToIndex = this.model.getEndNode();
    toCombo.setSelectedItem(String.valueOf(lastToIndex+1));
    toCombo.setBackground(Arabeske.getSeriesColor(lastToIndex));
    toCombo.addItemListener(new ToComboListener(this));
    toPanel.add(toCombo);
    panel.add(toPanel);

    panel.add(new JLabel(I18n.loadBundle().getString("Link-Angle")));
    lastToAngle = this.model.getEndAngle();
    panel.add(toAngleField = new ToAngleField(this,
                                               lastToAngle));
    
    panel.add(new JLabel("\u00B0")); // The °
    add(panel);

    // Target node
    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("Link-Target")));
    panel.add(targetField = new JTextField("self", 4));
    
    lastSelf = this.model.isTargetSelf();
    lastTarget = this.model.getTargetNode();
    
    // commitTarget matches "self" case-insensitively, so the SELF shown here is read back as a
    // self target.
    if (this.model.isTargetSelf())
      targetField.setText("SELF");
    else
      targetField.setText(Integer.toString(this.model.getTargetNode()));
    
    // Enter and focus loss both go through commitTarget, so leaving the field has the same effect
    // as pressing Enter.
    targetField.addActionListener(new TargetActionListener(this));
    targetField.addFocusListener(new TargetFocusListener(this));
    targetField.addFocusListener(new SelectAllOnFocus());
    
    panel.add(new JLabel("\u00B0")); // The °
    
    model.selected = false;
    add(panel);
    
    // Bezier curve
    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("Link-Bezier")));
    bezierBox = new JCheckBox();
    lastBezier = model.hasBezier();
    bezierBox.setSelected(lastBezier);
    bezierBox.addActionListener(new BezierBoxListener(this));
    panel.add(bezierBox);
    add(panel);
    
    // Bezier curve control points
    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("Link-Bezier-C1U")));
    // C1UField and C1VField edit BezierU0 and BezierV0. C2UField and C2VField edit BezierU1 and
    // BezierV1.
    lastU1 = model.getBezierU0();
    panel.add(c1uField = new C1UField(this, lastU1));
    // The four control point fields are editable only while the link has a Bezier curve.
    // ModelObserver keeps this in step with the box.
    c1uField.setEnabled(lastBezier);
    panel.add(new JLabel("V="));
    lastV1 = model.getBezierV0();
    panel.add(c1vField = new C1VField(this,
                                      lastV1));
    c1vField.setEnabled(lastBezier);
    add(panel);

    panel = new JPanel();
    panel.add(new JLabel(I18n.loadBundle().getString("Link-Bezier-C2U")));
    lastU2 = model.getBezierU1();
    panel.add(c2uField = new C2UField(this,
                                      lastU2));
    c2uField.setEnabled(lastBezier);
    panel.add(new JLabel("V="));
    lastV2 = model.getBezierV1();
    panel.add(c2vField = new C2VField(this,
                                      lastV2));
    c2vField.setEnabled(lastBezier);
    add(panel);
  }
  
    /**
     * Called when the target node text field is committed or loses focus.
     */
    private void commitTarget() {
	// A canvas state of 20 becomes 21 before any change is made. Other states are left as they
	// are.
	if (Arabeske.canvas.mode == 20) Arabeske.canvas.mode = 21;
	
	// We want to set the target to ourselves
	if (targetField.getText().trim().toLowerCase().equals("self")) { 
	    // A self target is accepted only when sameLinkType holds. Otherwise the current node is
	    // set again, no undo step is recorded, and the target stays as it was.
	    if (model.sameLinkType()) {
		
		// But only if it is not already targetted to ourselves
		if (model.isTargetSelf()) return;
		
		// An undoable action to set the target to ourselves
		Arabeske.undoManager.execute(new SelfTargetUndo(this, "Move link" , model.getTargetNode()));
	    }
	    
	    // Otherwise keep the self target or reset the target node to its current value
	    else if (model.isTargetSelf())
		model.useSelfTarget();
	    else
		model.setTargetNode(model.getTargetNode());
	} else {
	    int targetNode;
	    
	    // Input that is not an integer, or that names a node whose angle is not free, restores the
	    // model's current target without an undo step. A self target stays self.
	    try {
		// Extract the node number
		targetNode = Integer.parseInt(targetField.getText().toString().trim());
		
		// Conduct a validity check at the node
		if (!model.isAngleFree(targetNode)) { // The target is not valid
		    if (model.isTargetSelf()) // Keep the self target
			model.useSelfTarget();
		    else // Otherwise reset to the current target node
			model.setTargetNode(model.getTargetNode());
		    
		    return;
		}
		
		// The prior target is captured before the move so that revert can restore either a self
		// target or the old node. A move is recorded when the number differs or the link was
		// self-targeted, so typing the current node number while self-targeted still records a
		// step.
		final boolean wasSelf;
		final int oldNode;
		
		// Our previous target was ourself
		if (model.isTargetSelf()) {
		    wasSelf = true;
		    // oldNode is not read when wasSelf is true, because revert then restores the self
		    // target. The 0 only fills the final field.
		    oldNode = 0;
		} else { // Our previous target was another node
		    wasSelf = false;
		    oldNode = model.getTargetNode();
		}
		
		// Move the target node only if it changed
		if (model.getTargetNode() != targetNode || model.isTargetSelf())
		    Arabeske.undoManager.execute(new TargetMoveUndo(this, "Move link", targetNode , wasSelf, oldNode));
	    } catch (NumberFormatException nfe) { // Error in number format
		if (model.isTargetSelf()) // Keep the self target
		    model.useSelfTarget();
		else // Otherwise reset to the current target node
		    model.setTargetNode(model.getTargetNode());
	    }
	}
    }
    
  /**
   * Colors the target field white or red. When red, it also shows a warning unless
   * Arabeske.loading is set or the message has been turned off. Ticking the dialog's check box
   * turns the message off, and a second dialog confirms this.
   */
  private void setTargetValid(boolean valid) {
    if (valid)
      targetField.setBackground(Color.white);
    else {
      targetField.setBackground(Color.red);
      
      if (Arabeske.loading) return;
      
      if (!Arabeske.messageFlags.getFlag("Link-Msg-Illegal-Target")) return;
      
      JPanel panel = new JPanel();
      JLabel label = new JLabel(I18n.loadBundle().getString("Link-HTML-Illegal-Target"));
      JCheckBox box = new JCheckBox(I18n.loadBundle().getString("Prefs-Messages-Remove-Msg"));
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(label); panel.add(box);
      
      JOptionPane.showMessageDialog(null, panel,
				    I18n.loadBundle().getString("Link-Msg-Illegal-Target"),
				    JOptionPane.WARNING_MESSAGE);
      
      if (box.isSelected()) {
	Arabeske.messageFlags.setFlag("Link-Msg-Illegal-Target", false);
	Arabeske.preferences.saveSettings();
	JOptionPane.showMessageDialog(null,
				      I18n.loadBundle().getString("Prefs-Messages-Reallow-Msg"),
				      I18n.loadBundle().getString("Prefs-Messages-Msg-Removed"),
				      JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }
  
  /**
   * Rebuilds both combos from Arabeske.nodes, with one item per node labeled index+1. With no
   * nodes, the old combos stay in place.
   */
  protected void refreshCombos() {
    // Skip if there are no nodes
    if (Arabeske.nodes.size() == 0) return;
    
    // Remove the defunct combo boxes from the panels
    fromPanel.remove(fromCombo);
    toPanel.remove(toCombo);
    
    // Make new comboboxes
    fromCombo = new JComboBox();
    toCombo = new JComboBox();
    
    // Add the elements to both comboboxes
    for (int i = 0; i < Arabeske.nodes.size(); i++) {
      Node node = (Node)Arabeske.nodes.elementAt(i);
      fromCombo.addItem(String.valueOf(node.index+1));
      toCombo.addItem(String.valueOf(node.index+1));
    }
    
    // Listen to the comboboxes
    fromCombo.addItemListener(new FromComboListener(this));
    // Listeners are attached before the selection is restored below, so the restore fires them.
    // Each listener finds the index equal to its cached last index and returns without recording
    // an undo step.
    toCombo.addItemListener(new ToComboListener(this));
    
    // Set their renderer to the custom one
    fromCombo.setRenderer(new LinkCellRenderer());
    toCombo.setRenderer(new LinkCellRenderer());
    
    // Add the comboboxes to their panels
    fromPanel.add(fromCombo);
    toPanel.add(toCombo);
    
    // Restore the selected items and their colors
    fromCombo.setSelectedItem(String.valueOf(lastFromIndex+1));
    // The background follows the 0-based index, while the selected item text is 1-based.
    fromCombo.setBackground(Arabeske.getSeriesColor(lastFromIndex));
    toCombo.setSelectedItem(String.valueOf(lastToIndex+1));
    toCombo.setBackground(Arabeske.getSeriesColor(lastToIndex));
  }

  /**
   * Package accessors for the helper classes in this package. Each setter returns the value it
   * stored, so calls can be nested, as in ModelObserver.
   */
  static Link getModel(LinkPanel2 panel) {
    return panel.model;
  }

  static boolean getLastValid(LinkPanel2 panel) {
    return panel.lastValid;
  }

  static boolean setLastValid(LinkPanel2 panel, boolean valid) {
    panel.lastValid = valid;
    return valid;
  }

  static void setTargetValid(LinkPanel2 panel, boolean valid) {
    panel.setTargetValid(valid);
  }

  static boolean getLastBezier(LinkPanel2 panel) {
    return panel.lastBezier;
  }

  static boolean setLastBezier(LinkPanel2 panel, boolean bezier) {
    panel.lastBezier = bezier;
    return bezier;
  }

  static C1UField getC1UField(LinkPanel2 panel) {
    return panel.c1uField;
  }

  static C1VField getC1VField(LinkPanel2 panel) {
    return panel.c1vField;
  }

  static C2UField getC2UField(LinkPanel2 panel) {
    return panel.c2uField;
  }

  static C2VField getC2VField(LinkPanel2 panel) {
    return panel.c2vField;
  }

  static double getLastU1(LinkPanel2 panel) {
    return panel.lastU1;
  }

  static double setLastU1(LinkPanel2 panel, double value) {
    panel.lastU1 = value;
    return value;
  }

  static double getLastV1(LinkPanel2 panel) {
    return panel.lastV1;
  }

  static double setLastV1(LinkPanel2 panel, double value) {
    panel.lastV1 = value;
    return value;
  }

  static double getLastU2(LinkPanel2 panel) {
    return panel.lastU2;
  }

  static double setLastU2(LinkPanel2 panel, double value) {
    panel.lastU2 = value;
    return value;
  }

  static double getLastV2(LinkPanel2 panel) {
    return panel.lastV2;
  }

  static double setLastV2(LinkPanel2 panel, double value) {
    panel.lastV2 = value;
    return value;
  }

  static double getLastFromAngle(LinkPanel2 panel) {
    return panel.lastFromAngle;
  }

  static double setLastFromAngle(LinkPanel2 panel, double angle) {
    panel.lastFromAngle = angle;
    return angle;
  }

  static DecimalField getFromAngleField(LinkPanel2 panel) {
    return panel.fromAngleField;
  }

  static int getLastFromIndex(LinkPanel2 panel) {
    return panel.lastFromIndex;
  }

  static int setLastFromIndex(LinkPanel2 panel, int index) {
    panel.lastFromIndex = index;
    return index;
  }

  static JComboBox getFromCombo(LinkPanel2 panel) {
    return panel.fromCombo;
  }

  static double getLastToAngle(LinkPanel2 panel) {
    return panel.lastToAngle;
  }

  static double setLastToAngle(LinkPanel2 panel, double angle) {
    panel.lastToAngle = angle;
    return angle;
  }

  static DecimalField getToAngleField(LinkPanel2 panel) {
    return panel.toAngleField;
  }

  static int getLastToIndex(LinkPanel2 panel) {
    return panel.lastToIndex;
  }

  static int setLastToIndex(LinkPanel2 panel, int index) {
    panel.lastToIndex = index;
    return index;
  }

  static JComboBox getToCombo(LinkPanel2 panel) {
    return panel.toCombo;
  }

  static int getLastTarget(LinkPanel2 panel) {
    return panel.lastTarget;
  }

  static boolean isLastSelf(LinkPanel2 panel) {
    return panel.lastSelf;
  }

  static int setLastTarget(LinkPanel2 panel, int target) {
    panel.lastTarget = target;
    return target;
  }

  static boolean setLastSelf(LinkPanel2 panel, boolean self) {
    panel.lastSelf = self;
    return self;
  }

  static JTextField getTargetField(LinkPanel2 panel) {
    return panel.targetField;
  }

  static void commitTarget(LinkPanel2 panel) {
    panel.commitTarget();
  }
  
  static class BezierBoxListener
    implements ActionListener{
      private final LinkPanel2 owner;

      BezierBoxListener(LinkPanel2 owner) {
          this.owner = owner;
      }

    public void actionPerformed(ActionEvent event) {
      if (owner.bezierBox.isSelected()) {
        // When the curve is switched on with all four control values at zero, they are seeded at U
        // 1/3 and 2/3 with V 0. These writes bypass the undo manager, so undoing the toggle leaves
        // the seeded values in place.
        boolean empty =
  	LinkPanel2.getModel(owner).getBezierU0() == 0 &&
          LinkPanel2.getModel(owner).getBezierV0() == 0 &&
          LinkPanel2.getModel(owner).getBezierU1() == 0 &&
          LinkPanel2.getModel(owner).getBezierV1() == 0;
      
        if (empty) {
          LinkPanel2.getModel(owner).setBezierU0(1.0/3.0);
          LinkPanel2.getModel(owner).setBezierV0(0.0);
          LinkPanel2.getModel(owner).setBezierU1(2.0/3.0);
          LinkPanel2.getModel(owner).setBezierV1(0.0);
        }
      }
    
      // Revert sets the opposite of this state, so it assumes the box has just flipped.
      final boolean selected = owner.bezierBox.isSelected();
    
      Arabeske.undoManager.execute(new UndoAction("Enable Bézier link") {
        private final boolean enabled = selected;
        private final BezierBoxListener owner;

        public void perform() {
          LinkPanel2.getModel(owner.owner).setBezierEnabled(enabled);
        }
      
        public void revert() {
          LinkPanel2.getModel(owner.owner).setBezierEnabled(!enabled);
        }
      
        {
  	owner = BezierBoxListener.this;
        }
      });
    }
  }

  static class EnabledBoxListener
    implements ActionListener{
      private final LinkPanel2 owner;

      EnabledBoxListener(LinkPanel2 owner) {
          this.owner = owner;
      }

    /**
     * The box has already toggled when this runs, so its state is the new value. Revert sets the
     * opposite value, which assumes the link was in the other state before.
     */
    public void actionPerformed(ActionEvent event) {
      final boolean selected = owner.enabledBox.isSelected();
    
      Arabeske.undoManager.execute(new UndoAction("Enable link") {
        private final boolean enabled = selected;
        private final EnabledBoxListener owner;

        public void perform() {
          LinkPanel2.getModel(owner.owner).setEnabled(enabled);
        }

        public void revert() {
          LinkPanel2.getModel(owner.owner).setEnabled(!enabled);
        }
      
        {
  	owner = EnabledBoxListener.this;
        }
      });
    }
  }

    /**
     * A class for use as a renderer in the from and to combo boxes. It
     * shows each item in its series color and marks the selected item.
     */
  private class LinkCellRenderer
    extends JLabel
    implements ListCellRenderer {
    
    /**
     * Construct a new renderer.
     */
    public LinkCellRenderer() {
      super();
      // Opaque so that the series background color is actually painted.
      setOpaque(true);
    }
    
    // This method is called for every list or combo box item for which
    // its value is to be rendered. When it is called for the currently
    // selected item in the list, the variable isselected is set to
    // true. In this case, the text is framed by > and <.
    public Component getListCellRendererComponent(JList list,
						  Object value,
						  int index,
						  boolean isselected,
						  boolean hasFocus) {
      setHorizontalAlignment(CENTER);

      setText(
		(isselected ? ">" : "") +
		value.toString() +
		(isselected ? "<" : "")
	    );
      
      // The item text is parsed back into a 0-based series index; for example, "3" colors the cell
      // with series 2. Every item must be a plain integer. The > and < marks go only on the label,
      // not the value.
      setBackground(Arabeske.getSeriesColor(Integer.valueOf(value.toString()).intValue()-1));
      setForeground(Color.black);

      return this;
    }
  }
}
