package net.talleto.arabeske.util;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talleto.arabeske.i18n.I18n;

/**
 * Bildschirmnachricht, daß Arabeske beschäftigt ist.<BR>
 * Anstatt eines arbeitenden Mauscursors wird ein Fenster mit der Nachricht
 * und einer Animation geöffnet, mittig und nicht änderbar in der Größe.
 * 
 */
public class WaitDialog {

	/**
	 * Animiertes Label, das die Bilder aus <CODE>frames</CODE>
	 * nacheinander anzeigt.
	 */
	private static Spinner spinner;

	/**
	 * Der angezeigte Dialog.
	 */
	private static JDialog dialog = null;

	/**
	 * Holds 20 slots. The constructor loads at most 19 of them (images 11 to 29), so at least the
	 * last one stays null, and run relies on that to stop the index.
	 */
	private static ImageIcon[] frames = new ImageIcon[20];

	/**
	 * Da die Klasse nur statische Funktionen hat, ist ein Konstruktor nicht
	 * erwünscht.
	 */
	private WaitDialog() {

	}

	/**
	 * Öffnet bei <CODE>true</CODE> in der Mitte des Bildschirms ein
	 * Fenster mit Nachricht. Bei <CODE>false</CODE> wird es geschlossen und
	 * die Animation angehalten.
	 * 
	 * @param waiting
	 *            ob das Fenster angezeigt werden soll
	 */
	public static synchronized void setWaiting(boolean waiting) {
		if (waiting) {
			showDialog();
		} else {
			if (dialog != null) {
				// The dialog is only hidden. The next showDialog builds a new dialog and a new
				// spinner.
				dialog.hide();
			}
			if (spinner != null)
				spinner.stop();
		}
	}

	/**
	 * Baut das komplette Nachrichtenfenster auf.
	 */
	private static void buildDialog() {
		dialog = new JDialog((JFrame) null, I18n.loadBundle().getString(
				"WaitMessage-Title"));
		dialog
				.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel();
		JLabel text = new JLabel(I18n.loadBundle().getString("WaitMessage-Text"));
		spinner = new Spinner();
		panel.add(spinner);
		panel.add(text);
		dialog.getContentPane().add(panel);
		dialog.pack();
		dialog.setResizable(false);
	}

	/**
	 * Baut das Fenster auf und stellt es in der Bildschirmmitte dar.
	 */
	private static void showDialog() {
		// Every call builds a new dialog. A dialog still shown from an earlier call is closed
		// first, and its spinner stopped.
		setWaiting(false);
		buildDialog();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = dialog.getSize();
		dialog.setLocation(screenSize.width / 2 - frameSize.width / 2,
				screenSize.height / 2 - frameSize.height / 2);
		dialog.show();
		dialog.setVisible(true);
	}

	/*
	 * Liefert die gemeinsamen Animationsbilder.
	 */
	static ImageIcon[] getFrames() {
		return frames;
	}

	/**
	 * Label, das in einem eigenen Thread die Animationsbilder anzeigt.
	 */
	private static class Spinner extends JLabel implements Runnable {

		private Thread thread;

		private boolean running = true;

		private boolean active = false;

		public Spinner() {
			// Frames are loaded only once and shared by all spinners. A missing image leaves a
			// null slot, which later shortens the animation.
			if (WaitDialog.getFrames()[0] == null) {
				int i = 1;
				for (i = 11; i <= 29; i++) {
					try {
						WaitDialog.getFrames()[i - 11] = new ImageIcon(this
								.getClass().getResource(
										"/images/disk_anim" + i + ".png"));
					} catch (Exception ex) {
					}
				}
			}
			setPreferredSize(new Dimension(80, 80));
			// The thread starts in the constructor. run only continues if this thread field has
			// already been set to the running thread.
			thread = new Thread(this, "animLogo");
			thread.start();
			active = true;
		}

		public void stop() {
			running = false;
			// Clearing thread lets no other thread start a run. The loop below waits until the
			// animation thread has cleared active.
			thread = null;
			// It waits in steps of 10 ms. Since running is not volatile, the end of the animation
			// is not guaranteed to be seen.
			while (active) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex1) {
					System.out.println(ex1);
					break;
				}
			}
		}

		public void run() {
			if (Thread.currentThread() != thread) {
				return;
			}
			int state = 0;
			while (running) {
				// setIcon is called from this thread, not from the Swing event thread.
				if (WaitDialog.getFrames()[state] != null) {
					setIcon(WaitDialog.getFrames()[state]);
				}
				state++;
				// Going back to 0 at the first null frame keeps state inside the array.
				if (WaitDialog.getFrames()[state] == null) {
					state = 0;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					System.out.println(ex);
					break;
				}
			}
			active = false;
		}
	}
}
