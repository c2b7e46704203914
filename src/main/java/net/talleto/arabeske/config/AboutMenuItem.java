/*
 * Builds a menu entry labelled from the resource bundle; clicking it shows a message dialog with
 * the application version, a blank line, and the localized about text.
 */
package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;

/** This menu item callback displays the info dialog.
 *
 */
public class AboutMenuItem extends JMenuItem {

	public AboutMenuItem() {
		super();

		// set text

		this.setText(I18n.loadBundle().getString("Menu-Help-About"));

		// add callback

		this.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				// A null parent lets JOptionPane use its default frame.
				JOptionPane.showMessageDialog(null, "Arabeske "
						+ Arabeske.getAppVersion() + "\n\n"
						+ I18n.loadBundle().getString("About-Text"));
			}
		});
	}
}
