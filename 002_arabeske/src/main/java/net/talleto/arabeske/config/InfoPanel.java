/*
 * Status bar row with a read-only text field and a progress bar, fed by an observed
 * CalculationStatus. update only records the status and sets a dirty flag. A 250 ms Swing timer
 * started in the constructor copies text and percent into the widgets while the flag is set, so a
 * burst of updates becomes one refresh. The static accessors give that timer listener access to
 * private fields.
 */
package net.talleto.arabeske.config;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class InfoPanel extends javax.swing.JPanel implements java.util.Observer {

    private JTextField statusText;
    private JProgressBar progressBar;
    private boolean dirty = false;
    private static final Font labelFont = new java.awt.Font("dialog", Font.PLAIN, 12);
    CalculationStatus status;

    public InfoPanel() {
        super();
	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        statusText = new JTextField("");
	statusText.setBorder(new BevelBorder(BevelBorder.LOWERED));
        statusText.setEditable(false);
        setFont(labelFont);
        add(statusText);

        progressBar = new JProgressBar();
	progressBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
	// Forcing the bar to the text field's preferred height makes the two line up in the row.
	Dimension progressSize = progressBar.getPreferredSize();
	progressSize.height = statusText.getPreferredSize().height;
	progressBar.setPreferredSize(progressSize);
        add(progressBar);

	new javax.swing.Timer(250, new StatusBarTimerListener(this, null)).start();
    }

    public void update(java.util.Observable o, Object arg) {
        dirty = true;
	status = (CalculationStatus)o;
    }

    static boolean isDirty(InfoPanel panel) {
        return panel.dirty;
    }

    static JTextField getStatusText(InfoPanel panel) {
        return panel.statusText;
    }

    static JProgressBar getProgressBar(InfoPanel panel) {
        return panel.progressBar;
    }

    static boolean setDirty(InfoPanel panel, boolean dirty) {
        panel.dirty = dirty;
        return dirty;
    }

}
