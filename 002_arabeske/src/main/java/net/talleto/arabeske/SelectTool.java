package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.TokenTree;

/**
 * Multiselect.
 *
 */
public class SelectTool implements Tool {
  private JToggleButton button = null;

  /**
   * Create the panel containing all editors for this tool.
   * @return the filled panel.
   */
  public JPanel createPanel() {
    JPanel panel = new JPanel();

    // selection tool button
    panel.add(button = new JToggleButton(I18n.loadBundle().getString("Config-Select")));
        final Tool tool = this;
        // listener for tool button
	button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (button.isSelected()) {
                        Arabeske.window.select((Drawable)null);  // clear last selection
                        Arabeske.window.setTool(tool);
                        Arabeske.window.enterTool(tool);
                        // Mode 100000 is the area-selection mode; the previous selection is
                        // cleared before entering it.
                        Arabeske.view.mode = 100000;
                        Arabeske.window.updateControls();
                    }
                    else {
                        Arabeske.window.select((Drawable)null);
                        Arabeske.window.setTool(null);
                        Arabeske.view.mode = 0;
                        Arabeske.window.updateControls();
                    }
                }
            });

    return panel;
  }

  /**
   * En- or disable the button managed by this tool.
   * @param enable true to enable the button.
   */
  public void setEnabled(boolean enable) {
    button.setEnabled(enable);
  }

  /**
   * Select this tool.
   * @param select true to select the tool.
   */
  public void setSelected(boolean select) {
    button.setSelected(select);
  }

    /**
     * Start selecting an area.
     */
    public void startCreate() {
		Arabeske.view.mode = 100000;
    }
	
  /**
   * In mode 100000 the tool button stays usable and the action button is off; in 100001 it is the
   * other way round. Any other mode releases the button. The result is always true.
   */
  public boolean update() {
    switch (Arabeske.view.mode) {
    case 100000:
	button.setEnabled(true);
	Arabeske.window.actionButton.setEnabled(false);
	return true;
	
    case 100001:
	button.setEnabled(false);
	Arabeske.window.actionButton.setEnabled(true);
	return true;

    default:
	setSelected(false);
    }
	  
    return true;
  }

  public void refresh() {
  }
	
  public void onEnter() {
  }
	
  public void onExit() {
  }
	
  /**
   * This tool saves nothing, so it never accepts a subtree.
   */
  public boolean load(TokenTree t) {
    return false;
  }
}
