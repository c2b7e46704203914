package net.talleto.arabeske.config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Drawable;

class ElementListMouseHandler extends MouseAdapter {

	private final ConfigPanel owner;

	ElementListMouseHandler(ConfigPanel owner) {
		this.owner = owner;
	}

	public void mouseClicked(MouseEvent e) {

		// obtain selection
		int index = ConfigPanel.getElementListOf(owner)
				.locationToIndex(e.getPoint());
		// locationToIndex returns -1 only for an empty list. A click below the last row maps to
		// the nearest row.
		if (index == -1)
			return;

		// jump to element
		Drawable element = (Drawable) Arabeske.elements.elementAt(index);

		// adjust state
		Arabeske.painter.selectionMode = element.getSelectionMode();

		// set up pointer as active tool
		if (Arabeske.painter.selectionMode == 0)
			owner.setActiveTool(null);
		else
			owner.setActiveTool(owner.pointerTool);

		// note the change
		Arabeske.config.getSelectedElement();
		Arabeske.config.setSelectedElement(element);

		// invoke the paint routines
		Arabeske.painter
				.refresh();
	}

	public void mouseReleased(MouseEvent e) {
		// Release repeats the click handling, so one click selects twice. The selection logic must
		// therefore be repeatable without side effects.
		mouseClicked(e);
	}
}
