package net.talleto.arabeske.config;

import javax.swing.JMenuItem;

import net.talleto.arabeske.i18n.I18n;

public class UpdateMenuItem extends JMenuItem {

	// constructor: add listener that starts the server fetch
	// and displays the results

	public UpdateMenuItem() {
		// Clicks are handled by an UpdateMenuListener that starts the fetch and shows the update
		// window.
		super(I18n.loadBundle().getString("Update-MenuName"));

		addActionListener(new UpdateMenuListener(this));
	}
}
