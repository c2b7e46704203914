/*
 * Creates arabeske nodes, either through the toggle button or from node entries in a loaded file.
 * Every node index is shifted by nodeOffset*10000, and nodeOffset is static, so the most recently
 * built NodeTool sets it for all. createNode goes through createNodeAtIndex to addNode, which
 * makes sure a marker point exists at the top of the offset's block, appends the node to
 * Arabeske.nodes, refreshes polar links and registers it as a drawable. In modes 10 to 12 update
 * adjusts the edit panel and action button and returns false, while refresh reclaims the tool.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.TokenTree;

/**
 * The tool that creates arabeske nodes.
 */
public class NodeTool implements Tool {
    private JToggleButton button = null;
    /**
     * Static, so every constructor call overwrites it for all instances.
     */
    protected static int nodeOffset = 0;

    /**
     * Files older than this version number node indices one lower and store secondary as a 0 or 1
     * value.
     */
    private static final net.talleto.arabeske.util.Version version = new net.talleto.arabeske.util.Version("1.1.2");
    private static final int nodeKey = TokenTree.keywordId("node");
    private static final int indexKey = TokenTree.keywordId("index");
    private static final int secondaryKey = TokenTree.keywordId("secondary");
    private static final int primaryKey = TokenTree.keywordId("primary");
    private static final int radiusKey = TokenTree.keywordId("radius");

    public NodeTool(int offset) {
        nodeOffset = offset;
    }

    /**
     * Create the panel containing all editors for this tool.
     * @return the filled panel.
     */
    public JPanel createPanel() {
        JPanel panel = new JPanel();

        // node tool button
        panel.add(button = new JToggleButton(I18n.loadBundle().getString("Config-Node")));
	    final Tool tool = this;
        // listener for tool button
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (button.isSelected()) {
                        Arabeske.window.setTool(tool);
                        Arabeske.window.enterTool(tool);
                        createNode();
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
     * Mode 10 makes the edit panel editable and enables the action button, modes 11 and 12 disable
     * both; all three return false, and every other mode returns true.
     */
    public boolean update() {
        switch (Arabeske.view.mode) {
        default:
            return true;

        case 11:
        case 12:
            Arabeske.window.editPanel.setEditable(false);
            Arabeske.window.actionButton.setEnabled(false);
            return false;

        case 10:
            Arabeske.window.editPanel.setEditable(true);
            Arabeske.window.actionButton.setEnabled(true);
            return false;
        }
    }
	
		public void onExit() {
		}
	
    public void refresh() {
        switch (Arabeske.view.mode) {
        case 10:
        case 11:
        case 12:
		    Arabeske.window.setTool(this);
		    break;
        }
    }

	  /**
	   * createNode sets mode 11 again itself, so the assignment here is repeated there.
	   */
	  public void startCreate() {
			Arabeske.view.mode = 11;
	  	createNode();
	  }
	
    /**
     * The node is already in the node and drawable lists by the time prepareChange runs.
     */
    private void createNode() {
        ArabeskeNode n = createNodeAtIndex();
        Arabeske.prepareChange();
    	n.active = true;
    	n.hidden = true;
        Arabeske.window.select(n);
        Arabeske.view.mode = 11;
        Arabeske.window.updateControls();
    }
	
	/**
	 * Add a new node at the given index.
	 * @param index the index where to insert.
	 * @return the new node.
	 */
	private ArabeskeNode addNode(int index) {
		ArabeskeNode n = new ArabeskeNode(index);
        // Marks the last id of the offset's block; with offset 2 this is 29999, and addPoint adds
        // it only once.
        NullCanvasItem.addPoint((nodeOffset+1)*10000-1);
		Arabeske.nodes.addElement(n);
		PolarLink.refreshAll();
		Arabeske.drawables.addDrawable(n);
		return n;
	}
	
	/**
	 * Create a new node at the next node index.
	 * @return the new node.
	 */
	private ArabeskeNode createNodeAtIndex() {
		// With offset 1 and a next index of 7, the node gets index 10007.
		return addNode(Arabeske.nextNodeIndex()+nodeOffset*10000);
    }

	public void onEnter() {
	}
	
  /**
   * The first entry after the node keyword must be the index, otherwise false is returned before
   * any node is added.
   */
  public boolean load(TokenTree tree) {
		if (!tree.hasType(nodeKey)) {
			return false;
		}

		TokenTree nextInNode = tree.getSibling();
		TokenTree child;

		TokenTree firstNodeT = nextInNode.getChild();
		nextInNode = nextInNode.getSibling();
		TokenTree keyT = firstNodeT.getSibling();
		if (!firstNodeT.hasType(indexKey)) {
			return false;
		}
		
		// The stored index is one-based: label "5" with offset 2 gives 5 - 1 + 20000 = 20004, and
		// in a file older than 1.1.2 it gives 20005.
		int i = Integer.parseInt(keyT.getLabel().trim())-1+nodeOffset*10000;
		if (Arabeske.window.getFileVersion().compareTo(version) < 0) {
			i += 1;
		}

		ArabeskeNode n = addNode(i);
		Arabeske.window.loaded = true;

		while (nextInNode != null) {
			// An empty entry ends the node.
			if (nextInNode.isEmpty()) {
				break;
			}
			child = nextInNode.getChild();
			nextInNode = nextInNode.getSibling();

			keyT = child.getSibling();

			// Old files read the value and only "1" means secondary; newer files treat the key's
			// presence alone as secondary.
			if (child.hasType(secondaryKey)) {
				if (Arabeske.window.getFileVersion().compareTo(version) < 0) {
					if (keyT.getLabel().equals("1")) {
						n.setSecondary(true);
					}
					else {
						n.setSecondary(false);
					}
				}
				else {
					n.setSecondary(true);
				}
			}

			else if (child.hasType(primaryKey)) {
				n.setSecondary(false);
			}
			
			else if (child.hasType(radiusKey)) {
				// Radius is stored in thousandths, so "1500" becomes 1.5.
				n.setRadius(0.001 * Integer.parseInt(keyT.getLabel()));
			}
		}

		return true;
  }
}
