package net.talleto.arabeske.config;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.i18n.I18n;

/** If an object is selected, a window with controls for that 
 * object may be displayed.
 * Typically this is an auxillary window allowing rapid access to
 * selected object parameters.
 */
public class SelectedObjectWindow extends JFrame {

	JPanel container;
	JPanel selectedPanel;
	JLabel noObjectLabel;
	
	public SelectedObjectWindow() {
		super(I18n.loadBundle().getString("SelectedObject-WindowTitle"));

		container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		getContentPane().add(container);
		
		selectedPanel = null;
		
		noObjectLabel=new JLabel(I18n.loadBundle().getString("SelectedObject-NoObject"));
		container.add(noObjectLabel);
		
		pack();
		
		// The close button does nothing, so the window can only be hidden from code.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		show();
	}
	
	/**
	 * Replaces the shown panel with o's panel. A null o, or a null panel from getPanel, shows the
	 * no-object label instead. At most one of the two is in the container at a time.
	 */
	public void setSelectedObject(Adjustable o) {
		
		// discard old panel if necessary
		
		if (selectedPanel != null) {
			container.remove(selectedPanel);			
		}
		
		// ask new object for configuration panel
		
		if (o!=null) {
			selectedPanel=o.getPanel(); 
		} else {
			selectedPanel=null;
		}
		
		// attach new panel
		
		if (selectedPanel != null) {	
			container.add(selectedPanel);
			
			// clean up no object selected control
			
			if (noObjectLabel != null) {
				container.remove(noObjectLabel);
				noObjectLabel = null;
			}
		}

		// display no object selected message if object is not selected
			
		if (selectedPanel == null && noObjectLabel == null) {
			noObjectLabel=new JLabel(I18n.loadBundle().getString("SelectedObject-NoObject"));
			container.add(noObjectLabel);
		}
		

		// pack resizes the window to fit the new content.
		pack();			
		repaint();
	}
}
