/*
 * Lists the five display modes in a fixed order and maps between list positions and mode letters
 * in both directions. A user selection passes the matching letter to ConfigState.setMode. As an
 * observer of DisplayMode, update selects the position of the current mode. It then adds or
 * removes the interlace entry, which is kept last, depending on whether that mode is available.
 */
package net.talleto.arabeske.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;

import net.talleto.arabeske.i18n.I18n;

/** This is a specialized combo box for selecting the display mode.
 * Changes are passed to the given ConfigState instance. Listens to the
 * DisplayMode for (external) mode changes to update the selected
 * index.
 */
class DisplayModeComboBox extends JComboBox implements Observer {

	/**
	 * These indexes must match the addItem order in the constructor; being constant-initialized
	 * finals, they can serve as case labels.
	 */
	private final int blueprintIndex = 0;

	private final int previewIndex = 1;

	private final int helpIndex = 2;

	private final int finalIndex = 3;

	private final int interlaceIndex = 4;

	public DisplayModeComboBox(final ConfigState configState) {
		super();

		// add to combo box

		addItem(I18n.loadBundle().getString("Config-Mode-Blueprint"));
		addItem(I18n.loadBundle().getString("Config-Mode-Preview"));
		addItem(I18n.loadBundle().getString("Config-Mode-Help"));
		addItem(I18n.loadBundle().getString("Config-Mode-Final"));
		addItem(I18n.loadBundle().getString("Config-Mode-Interlace"));

		// add listener

		this.addItemListener(new ItemListener() {
			// A selection change fires both a deselect and a select event, and both read the new
			// index, so the same letter is passed twice.
			public void itemStateChanged(final ItemEvent e) {
				final JComboBox source = (JComboBox)e.getSource();

				// An index outside 0 to 4, such as -1 when nothing is selected, matches no case
				// and does nothing.
				switch (source.getSelectedIndex()) {
					case blueprintIndex:
						configState.setMode('b');
						break;

					case previewIndex:
						configState.setMode('p');
						break;

					case helpIndex:
						configState.setMode('h');
						break;

					case finalIndex:
						configState.setMode('f');
						break;

					case interlaceIndex:
						configState.setMode('i');
						break;
				}
			}
		});
	}

	public void update(final Observable source, final Object arg) {
		final DisplayMode model = (DisplayMode)source;

		switch (model.getModeChar()) {
			case 'b':
				this.setSelectedIndex(blueprintIndex);
				break;
			case 'p':
				this.setSelectedIndex(previewIndex);
				break;
			case 'h':
				this.setSelectedIndex(helpIndex);
				break;
			case 'f':
				this.setSelectedIndex(finalIndex);
				break;
			case 'i':
				this.setSelectedIndex(interlaceIndex);
				break;
		}

		// hide or unhide interlace mode

		if (model.isAvailable('i') && this.getItemCount() != 5) {
			this.addItem(I18n.loadBundle().getString("Config-Mode-Interlace"));
		}

		if (!model.isAvailable('i') && this.getItemCount() == 5) {
			this.removeItem(I18n.loadBundle().getString("Config-Mode-Interlace"));
		}
	}
}
