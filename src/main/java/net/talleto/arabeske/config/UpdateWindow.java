package net.talleto.arabeske.config;

import java.awt.Dimension;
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

class UpdateWindow extends JFrame implements Observer {

	/**
	 * One shared window, created on the first showUpdate call and reused afterwards.
	 */
	private static UpdateWindow instance = null;

	private JTextArea versionArea;

	// constructor

	private UpdateWindow() {
		super(I18n.loadBundle().getString("Update-WindowTitle"));

		JPanel wholePanel = new JPanel();
		wholePanel.setLayout(new GridLayout(2, 1));

		wholePanel.add(new JLabel(I18n.loadBundle().getString("Update-CurrentVersion")
				+ Arabeske.getAppVersion()));

		versionArea = new JTextArea(3, 30);
		versionArea.setEditable(false);

		wholePanel.add(versionArea);

		getContentPane().add(wholePanel);
		pack();
	}

	// entry point (modeless dialog):
	// 1 - create / show window
	// 2 - set text and center window

	public static UpdateWindow showUpdate(UpdateStatus status) {

		// create instance on first call, show otherwise

		if (instance == null) {
			// The first call only constructs the window. The show call at the end makes it
			// visible.
			instance = new UpdateWindow();
		} else {
			instance.show();
			instance.setVisible(true);
			// Restores the frame if it was iconified.
			instance.setState(NORMAL);
		}

		// update text

		instance.versionArea.setText(status.getStatusText());

		// center in screen

		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension mysize = instance.getSize();
		// Centers using the packed size. For example, a 1024x768 screen and a 400x100 window give
		// location (312, 334).
		instance.setLocation(screensize.width / 2 - mysize.width / 2,
				screensize.height / 2 - mysize.height / 2);

		// jump to front

		instance.show();

		// output window returned in case caller needs to keep
		// references

		return instance;
	}

	// called when status changes

	public void update(Observable o, Object arg) {

		// Runs on whichever thread calls UpdateStatus.setState.
		versionArea.setText(((UpdateStatus)o).getStatusText());
	}
}
