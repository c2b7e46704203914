package net.talleto.arabeske.config;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;

/**
 * A dialog to display the update information.
 */
class UpdateDialog extends JFrame implements Observer {

	// Singleton construction
	private static UpdateDialog instance = null;
	/**
	 * Shows the text from UpdateInfo.getStatusText(). It is refreshed from display() and from
	 * update().
	 */
	private JTextArea textArea;

	/**
	 * Constructor of the singleton.
	 */
	private UpdateDialog() {

		// create the window
		super(I18n.loadBundle().getString("Update-WindowTitle"));
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(2, 1));
		p.add(new JLabel(I18n.loadBundle().getString("Update-CurrentVersion")
				+ Arabeske.versionText));
		textArea = new JTextArea(3, 30);
		textArea.setEditable(false);
		p.add(textArea);
		getContentPane().add(p);
		pack();
	}

	/**
	 * Displays the update dialog.
	 */
	public static UpdateDialog display(UpdateInfo info) {

		// activate and bring to front
		if (instance == null)
			instance = new UpdateDialog();
		else {
			// An existing window is shown again and de-iconified. A new one is only created here
			// and becomes visible at the final show().
			instance.show();
			instance.setVisible(true);
			instance.setState(Frame.NORMAL);
		}

		// set the content
		instance.textArea.setText(info.getStatusText());

		// center window...........................................
		{

			// center window in the screen
			Dimension screen = Toolkit.getDefaultToolkit()
					.getScreenSize();
			Dimension wnd = instance.getSize();
			// Centering uses the packed size. For a 400x100 window on a 1920x1080 screen the
			// origin is (760, 490).
			instance.setLocation(screen.width / 2 - wnd.width / 2,
					screen.height / 2 - wnd.height / 2);
			instance.show();
		}

		return instance;
	}

	/**
	 * Update the content.
	 * 
	 * @param o
	 *            the sensed object
	 * @param arg
	 *            unused
	 */
	public void update(Observable o, Object arg) {
		// The observable is assumed to be an UpdateInfo. Any other type throws ClassCastException.
		textArea.setText(((UpdateInfo) o).getStatusText());
	}
}
