/*
 * Frame, shown on construction, that displays the panel of the selected drawable, or a no-object
 * label when there is none; the window's close button does nothing.
 */
package net.talleto.arabeske.config;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talleto.arabeske.Drawable;
import net.talleto.arabeske.i18n.I18n;

public class SelectedObjectWindow extends javax.swing.JFrame {

    JPanel container = new JPanel();
    JPanel currentPanel = null;
    JLabel noObjectLabel;
    
    public SelectedObjectWindow() {
        super(I18n.loadBundle().getString("SelectedObject-WindowTitle"));
	container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
	getContentPane().add(container);
	currentPanel = null;
	noObjectLabel = new JLabel(I18n.loadBundle().getString("SelectedObject-NoObject"));
	container.add(noObjectLabel);
	pack();
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        show();
    }

    public void showObject(Drawable object) {
	// The old panel goes first, then the object builds a new one. noObjectLabel is null exactly
	// while the label is out of the container, so a null object, or a null panel from buildPanel,
	// brings the label back once.
	if (currentPanel != null) container.remove(currentPanel);
	if (object != null) currentPanel = object.buildPanel();
	else currentPanel = null;
        
	if (currentPanel != null) {
  	  container.add(currentPanel);
	  if (noObjectLabel != null) {
	    container.remove(noObjectLabel);
	    noObjectLabel = null;
	  }
	}
	if (currentPanel == null && noObjectLabel == null) {
	  noObjectLabel = new JLabel(I18n.loadBundle().getString("SelectedObject-NoObject"));
	  container.add(noObjectLabel);
 	}
	pack();
        repaint();
    }

}
