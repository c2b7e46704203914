/*
 * Turns each click on the panel's enabled checkbox into an undoable action. The box state is
 * captured once per click. Perform sets the link's enabled flag to that state, and revert sets the
 * opposite.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.undo.UndoAction;

class EnableToggleListener implements ActionListener {
	private final LinkPanel panel;

	EnableToggleListener(LinkPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		final boolean selected = LinkPanel.getEnabledBox(panel).isSelected();
		Arabeske.undoManager.execute(new UndoAction("Enable link") {
			public void perform() {
				LinkPanel.getLink(panel).setEnabled(selected);
			}

			public void revert() {
				LinkPanel.getLink(panel).setEnabled(!selected);
			}
		});
	}

	static LinkPanel getOwner(EnableToggleListener listener) {
		return listener.panel;
	}
}
