/*
 * When a symmetry combo item changes, the trimmed name sets the owner's symmetry string and group,
 * every element is marked dirty, and the painter is refreshed.
 */
package net.talleto.arabeske.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Drawable;
import net.talleto.arabeske.group.SymmetryGroup;

class SymmetryListener implements ItemListener {

	private final ConfigPanel owner;

	private SymmetryListener(ConfigPanel owner) {
		this.owner = owner;
	}

	/**
	 * Fires for deselect and select alike; both read the current item, so results match.
	 */
	public void itemStateChanged(ItemEvent e) {
		owner.symmetry = ((JComboBox) e.getSource())
				.getSelectedItem().toString().trim();
		owner.symmetryGroup = SymmetryGroup
				.forName(owner.symmetry);

		// redraw all items
		for (int i = 0; i < Arabeske.elements.size(); i++)
			((Drawable) Arabeske.elements.elementAt(i)).markDirty();

		// invoke the paint routines
		owner.modified = true;
		Arabeske.painter
				.refresh();
	}

	/**
	 * Marker argument is ignored.
	 */
	SymmetryListener(ConfigPanel owner, ThicknessListener marker) {
		this(owner);
	}
}
