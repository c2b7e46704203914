/*
 * A Swing panel shows one node's number, primary or secondary type and radius, and observes the
 * node. Each update compares the node with the last values shown and touches only controls that
 * changed. The combo listener writes the type back only when it differs from the node, so
 * setSelectedIndex inside update does not loop. After detach, update returns at once.
 */
package net.talleto.arabeske;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.i18n.I18n;

class NodePanel
extends JPanel
implements Observer {

    private ArabeskeNode      node;
    private JComboBox         typeCombo;
    private RadiusField       radiusField;
    private double            lastRadius;
    private boolean           lastType;
    private boolean           lastDisabled;
  
  
    public NodePanel(final ArabeskeNode nd) {
	super();
    
	node = nd;
    
	setBorder(new TitledBorder(I18n.loadBundle().getString("Node-PanelTitle")));
    
	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	// Shows the index as one-based, on the node's colour.
	JLabel nl = new JLabel("  " + Integer.toString(nd.index + 1) + "  ");
	nl.setOpaque(true);
	nl.setBackground(Arabeske.nodeColor(nd.index));
	nl.setForeground(Color.black);
	    
	add(nl);
	add(new JLabel("  " + I18n.loadBundle().getString("Node-Type")));
	typeCombo = new JComboBox();
	typeCombo.addItem(I18n.loadBundle().getString("Node-Type_1"));
	typeCombo.addItem(I18n.loadBundle().getString("Node-Type_2"));
	typeCombo.addItemListener(
				  new ItemListener() {
					  public void itemStateChanged(ItemEvent e) {
		  
					      // XOR is true only when the selection and the node disagree; in that
					      // case the node is changed, caches are invalidated and the editor
					      // redrawn.
					      if((node.secondary) ^
						 (typeCombo.getSelectedIndex() == 1)) {
		      
						  node.setSecondary(typeCombo.getSelectedIndex() == 1);
		      
						  Arabeske.config.cacheValid = false;
						  Arabeske.editor.redraw();
					      }
					  }
				  }
				  );
	add(typeCombo);
	add(new JLabel("  " + I18n.loadBundle().getString("Node-Radius")));
	radiusField = new RadiusField(this, nd.getRadius());
	add(radiusField);

	// inverted so that the first update refreshes the controls
	lastDisabled = !node.isInUse();
	lastType = !node.secondary;
    }
  
  
    public void update(Observable o, Object arg) {
	if(node == null) return;
    
	if(node.secondary != lastType) {
	    if(node.secondary) {
		typeCombo.setSelectedIndex(1);
	    }
	    else {
		typeCombo.setSelectedIndex(0);
	    }
	    lastType = node.secondary;
	}
    
	// The type combo is disabled while the node is in use.
	boolean disable = node.isInUse();
    
	if(disable != lastDisabled) {
	    typeCombo.setEnabled(!disable);
      
	    lastDisabled = disable;
	}
    
	double nextRadius = node.getRadius();
    
	// lastRadius starts at 0.0, so a zero radius is not pushed on the first update; the
	// constructor already showed the initial value through RadiusField.
	if(nextRadius != lastRadius) {
	    radiusField.showDoubleValue(nextRadius);
      
	    lastRadius = nextRadius;
	}
    }
  
  
    public void detach() {
	node = null;
    }


    ArabeskeNode getNode() {
	return node;
    }
}
