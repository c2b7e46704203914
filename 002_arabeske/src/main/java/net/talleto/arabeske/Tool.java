package net.talleto.arabeske;

import javax.swing.JPanel;

import net.talleto.arabeske.util.TokenTree;

/**
 * This interface is implemented by the tools used in arabeske.
 */
public interface Tool {
    /**
     * Create the panel containing all editors for this tool.
     * @return the filled panel.
     */
    JPanel createPanel();

    /**
     * En- or disable the button managed by this tool.
     * @param enable true to enable the button.
     */
    void setEnabled(boolean enable);
    
    /**
     * Select this tool.
     * @param select true to select the tool.
     */
    void setSelected(boolean select);
    
    /**
     * Configure the panel to work in this tool mode.
     * @return the new state (when does the mouse move active).
     */
    boolean update();
    
		/**
		 * Called when the tool is to be deactivated.
		 */
		void onExit();
	
    /**
     * A tool should refresh its content.
     */
    void refresh();

    /**
     * Start creating with this tool.
     */
    void startCreate();
	
	/**
	 * Called when the tool is entered.
	 */
	void onEnter();
    
	/**
	 * Load the part of an arabeske file in the given tree.
	 * The tree has as root the corresponding tree identifier 
	 *
	 * @param tree the subtree to load
	 * @return false, if the tree is not a valid subtree for this kind of Drawable, true otherwise.
	 */
	boolean load(TokenTree tree);
}
