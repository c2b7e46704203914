package net.talleto.arabeske.config;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/** Panel to hold status text field and progress bar.
 * Listens to <tt>CalculationStatus</tt> instance for changes.
 */
public class StatusPanel extends JPanel implements Observer {

	// progress bar
	JProgressBar progressBar;

	// status text field
	JTextField messageField;

	// dirty flag
	boolean dirty = false;

	// panel font
	private final static Font labelFont = new Font("dialog", Font.PLAIN, 12);

	/**
	 * The last status object passed to update. It stays null until the first notification.
	 */
	CalculationStatus status;

	// constructor

	public StatusPanel() {
		super();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// message field

		messageField = new JTextField("");
		messageField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		messageField.setEditable(false);
		// The font is set on the panel, not on the message field.
		setFont(labelFont);

		// attach to panel

		add(messageField);

		// progress bar

		progressBar = new JProgressBar();
		progressBar.setBorder(new BevelBorder(BevelBorder.LOWERED));

		// The progress bar takes the text field's preferred height so both line up in the
		// horizontal box.
		Dimension progressPreferredSize = progressBar.getPreferredSize();
		progressPreferredSize.height = messageField.getPreferredSize().height;
		progressBar.setPreferredSize(progressPreferredSize);

		// attach to panel

		add(progressBar);

		// refresh timer; javax.swing.Timer fires on the
		// event dispatch thread

		new javax.swing.Timer(250, new StatusRefresher(this)).start();
	}

	// change notification

	public void update(Observable o, Object arg) {
		// Only records the change. The Timer-driven StatusRefresher copies the values into the
		// components on the event dispatch thread at most every 250 ms, so this callback touches
		// no Swing component.
		dirty = true;
		status = (CalculationStatus)o;
	}
}
