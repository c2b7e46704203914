/*
 * Applies the target field, which takes "self" in any letter case or an integer offset angle in
 * degrees. Rejected input restores the previous target and its field text; the cached paths are
 * then dropped and the view redrawn.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TargetFieldListener implements ActionListener {
	private final PolarLink link;

	TargetFieldListener(PolarLink link) {
		this.link = link;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (Arabeske.editor.mouseMode == 20) {
			Arabeske.editor.mouseMode = 21;
		}
		if (PolarLink.getTargetField(link).getText().trim().toLowerCase().equals("self")) {
			// Self needs both nodes to be of one kind; otherwise the stored offset is applied,
			// which clears self.
			if (link.isSameKind()) {
				link.setTargetSelf();
			} else {
				link.setTargetNode(PolarLink.getTargetNode(link));
			}
		} else {
			try {
				int angle = Integer.parseInt(PolarLink.getTargetField(link).getText().trim());
				// The angle must fall on the symmetry group's spacing for these node kinds.
				if (link.isAngleValid(angle)) {
					link.setTargetNode(angle);
				} else if (link.isTargetSelf()) {
					link.setTargetSelf();
				} else {
					link.setTargetNode(PolarLink.getTargetNode(link));
				}
			} catch (NumberFormatException ex) {
				// keep the previous target
				if (link.isTargetSelf()) {
					link.setTargetSelf();
				} else {
					link.setTargetNode(PolarLink.getTargetNode(link));
				}
			}
		}
		link.clearCache();
		Arabeske.config.imageValid = false;
		Arabeske.editor.redraw();
		link.defaulted = false;
	}
}
