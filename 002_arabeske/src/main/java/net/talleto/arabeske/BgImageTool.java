/*
 * Creates the single background image, either from the tool button or from a background-image
 * entry in a loaded file, and keeps it in the static current field that all instances share. The
 * button's listener runs only when the program is not restricted: it clears the window's tool,
 * enters this tool, calls create, sets view mode 40 and releases the toggle. create and load both
 * return early once current is set, so at most one image is added. refresh hands control back to
 * this tool in modes 40 to 42, and onExit disables the button after an image exists.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.TokenTree;

/**
 * The tool that creates the background image.
 */
public class BgImageTool implements Tool {
  private JToggleButton button = null;
	private int baseIndex = 0;
	/**
	 * Shared by every instance and null until an image is made or loaded; create and load both
	 * check it before building a new image.
	 */
	protected static BackgroundImage current = null;

	// keywords for the file format
	private static final int backgroundKey = TokenTree.keywordId("background-image");
	private static final int c1xKey = TokenTree.keywordId("c1-x");
	private static final int c1yKey = TokenTree.keywordId("c1-y");
	private static final int c2xKey = TokenTree.keywordId("c2-x");
	private static final int c2yKey = TokenTree.keywordId("c2-y");
	private static final int gammaKey = TokenTree.keywordId("gamma");
	private static final int pathKey = TokenTree.keywordId("path");

	/**
	 * The offset places the image id in its own block of 10000, so offset 2 gives id 20001.
	 */
	public BgImageTool(int offset) {
		baseIndex = offset;
	}

  /**
   * Create the panel containing all editors for this tool.
   * @return the filled panel.
   */
  public JPanel createPanel() {
    JPanel panel = new JPanel();

    // background image tool button
    panel.add(button = new JToggleButton(I18n.loadBundle().getString("BgImage-FactoryButton")));
        // Captured because this inside the anonymous listener would refer to the listener, not the
        // tool.
        final Tool self = this;
    	// When restricted no listener is added, so pressing the button does nothing.
    	if (!Arabeske.isRestricted())
    	{ // listener for tool button
	      button.addActionListener(new ActionListener() {
	      	public void actionPerformed(ActionEvent e) {
	      	    if (button.isSelected()) {
	                    Arabeske.window.setTool(null);
	            			Arabeske.window.enterTool(self);
	
	      		create();
	
	            		Arabeske.view.mode = 40;
	            		Arabeske.window.updateControls();
	            		// Releasing the toggle lets the next click reach the isSelected branch
	            		// again instead of merely deselecting the button.
	            		setSelected(false);
	      		}
			}});
    	}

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
   * Redraw the current background image.
   */
  public void redraw() {
    if (current != null) {
      current.redraw();
    }
  }

  /**
   * Always enables the window's action button and reports true, whatever the view mode.
   */
  public boolean update() {
    Arabeske.window.actionButton.setEnabled(true);
    return true;
  }
	
	/**
	 * Once an image exists the button is disabled, in line with create refusing a second image.
	 */
	public void onExit() {
	    if (current != null) {
			setEnabled(false);
		}
	}

  public void refresh() {
    switch (Arabeske.view.mode) {
    case 40:
    case 41:
    case 42:
		    Arabeske.window.setTool(this);
		    break;
    }
  }

  public void startCreate() {
  }
	
	private void create() {
	  if (current != null) {
	    return;
	  }
	
	  // With baseIndex 1 the id is 10001; load builds the same id but passes false as the second
	  // argument.
	  current = new BackgroundImage(baseIndex*10000 + 1, true);
	  
	  // A cancelled choice or an image that fails to load adds nothing.
	  if (current.imageSource.getImage() == null) {
			current = null;
			return;
		}
	  // Reached only after the image loaded, so a cancelled choice never touches prepareChange or
	  // the drawable list.
	  Arabeske.prepareChange();
	  Arabeske.drawables.addDrawable(current);
	  Arabeske.window.select(current);
	
	  Arabeske.view.mode = 0;
	  Arabeske.window.updateControls();
	  Arabeske.view.redraw();
	
	  // Runs last, after the image is registered, selected and the view redrawn.
	  current.selectBox.setSelected(true);
  }


	public void onEnter() {
	}

	/**
	 * Returns false for a tree of another type; with an image already present it returns true and
	 * ignores the entries. Each sibling holds a key child whose own sibling carries the value, and
	 * an empty entry ends the list.
	 */
	public boolean load(TokenTree tree) {
		TokenTree nextInStroke = null;
		TokenTree keyT		   = null;
		TokenTree child 	   = null;

		if (!tree.hasType(backgroundKey)) { 
	 		return false;
		}
		if (current != null) { // a background image already exists.
			return true;
		}
		current = new BackgroundImage(baseIndex*10000 + 1, false);
		current.selectBox.setSelected(true);
		
		Arabeske.window.loaded = true;
		nextInStroke = tree.getSibling();
			
		while (nextInStroke != null) {
			child 		= nextInStroke.getChild();
			if (nextInStroke.isEmpty()) {
				break;
			}	
			nextInStroke 	= nextInStroke.getSibling();

			keyT = child.getSibling();
			
			if (child.hasType(pathKey)) {
				// Files older than 1.1.8 store the path as plain text, newer ones in hex form that
				// fromHex turns back into the path.
				if (Arabeske.window.getFileVersion().compareTo("1.1.8") < 0) {
					current.imageSource.setPath(keyT.getLabel());
				}
				else {
					current.imageSource.setPath(TokenTree.fromHex(keyT.getLabel()));
				}
	        	// A path that yields no image only shows a warning; the image is still added below
	        	// with its coordinates and gamma.
	        	if (current.imageSource.getImage() == null) {
					JOptionPane.showMessageDialog(null, 
								 net.talleto.arabeske.i18n.I18n.loadBundle().getString("BgImage-Error-ParsingError"), 
								 net.talleto.arabeske.i18n.I18n.loadBundle().getString("BgImage-Error-ParsingErrorTitle"),
								 JOptionPane.WARNING_MESSAGE);
				}
			}
			if (child.hasType(c1xKey)) {
				// A label that is not an integer makes parseInt throw NumberFormatException, which
				// leaves load before the image is added.
				current.setC1X(Integer.parseInt(keyT.getLabel()));
			}
			if (child.hasType(c1yKey)) {
				current.setC1Y(Integer.parseInt(keyT.getLabel()));
			}
			if (child.hasType(c2xKey)) {
				current.setC2X(Integer.parseInt(keyT.getLabel()));
			}
			if (child.hasType(c2yKey)) {
				current.setC2Y(Integer.parseInt(keyT.getLabel()));
			}
			if (child.hasType(gammaKey)) {
				// The stored gamma is scaled by 100/3, so "1.5" becomes (int)(150.0/3) = 50.
				current.setGamma((int)(100.0*Double.parseDouble(keyT.getLabel())/3));
			}
		}

		// Unlike create, no prepareChange is called and the image is not selected in the window.
		Arabeske.drawables.addDrawable(current);

		return true;
	}
}
