/*
 * Shows and edits one Node as a row: a number label tinted with the node's series colour, a
 * two-entry type combo and a radius field. As an Observer it copies node state into the widgets in
 * update. Each widget is touched only when the node's value differs from the cached last value.
 * User edits flow the other way through TypeListener and RadiusField, which reach the node through
 * the static accessors. After detach, update does nothing.
 */
package net.talleto.arabeske;

import java.awt.Color;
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
    implements Observer
{
    private Node node;

    private RadiusField radiusField;
    private JComboBox typeCombo;
    private double lastRadius;
    private boolean lastSecondary;
    private boolean lastDisabled;
    
    public NodePanel(Node node)
    {
        this.node = node;
        setBorder(new TitledBorder(I18n.loadBundle().getString("Node-PanelTitle")));

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // node nr:

        JLabel      numl = new JLabel("  " + Integer.toString(node.index + 1) + "  ");

        numl.setOpaque(true);
        // The label shows index + 1, so node 0 reads as 1, but the colour is looked up with the
        // 0-based index.
        numl.setBackground(Arabeske.getSeriesColor(node.index));
        numl.setForeground(Color.black);
        
        add(numl);

        // type:

        JLabel t1         = new JLabel("  " + I18n.loadBundle().getString("Node-Type"));
        typeCombo         = new JComboBox();

        typeCombo.addItem(I18n.loadBundle().getString("Node-Type_1"));
        typeCombo.addItem(I18n.loadBundle().getString("Node-Type_2"));

        typeCombo.addItemListener(new TypeListener(this));
        
        add(t1);
        add(typeCombo);

        // radius:

        // Label:
        JLabel rl = new JLabel("  " + I18n.loadBundle().getString("Node-Radius"));
        add(rl);

        // Field:
        radiusField = new RadiusField(this, node.getRadius());
        add(radiusField);

        // Both caches start as the opposite of the node's current state, so the first update
        // always sets the combo's selection and its enabled state. lastRadius starts at 0.0, so
        // the first update rewrites the field only when the radius is non-zero.
        lastDisabled = !this.node.isLinked();
        lastSecondary = !this.node.isSecondary();
    }

    public void update(Observable obj, Object arg)
    {
        if(node == null)
        {
            return;
        }
        
        if(node.isSecondary() != lastSecondary)
        {
            if(node.isSecondary())
            {
                // Index 1 is the secondary type and 0 the primary one. Any item event this fires
                // reaches TypeListener, which records no undo step because the node already
                // matches the combo.
                typeCombo.setSelectedIndex(1);
            }
            else
            {
                typeCombo.setSelectedIndex(0);
            }
            lastSecondary = node.isSecondary();
        }

        boolean linkFlag = node.isLinked();

        if(linkFlag != lastDisabled)
        {
            typeCombo.setEnabled(!linkFlag);
            lastDisabled = linkFlag;
        }
        
        double r = node.getRadius();
        if(r != lastRadius)
        {
            radiusField.setDisplayValue(r);
            lastRadius = r;
        }
    }

    public void detach()
    {
        node = null;
    }

    static Node getNode(NodePanel panel)
    {
        return panel.node;
    }

    static JComboBox getTypeCombo(NodePanel panel)
    {
        return panel.typeCombo;
    }
}

/* EOF */
