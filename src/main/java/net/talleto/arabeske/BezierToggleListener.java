/*
 * Handles clicks on the panel's Bézier checkbox for its link. The link is refreshed first, and an
 * enabled curve whose control points are all zero gets them placed on the line. The new checkbox
 * state then goes to the undo manager as an undoable action, and the canvas is redrawn.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.undo.UndoAction;

class BezierToggleListener implements ActionListener {
	private final LinkPanel panel;

	BezierToggleListener(LinkPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		// update() runs before the zero check, so the control points are tested against current
		// endpoints.
		LinkPanel.getLink(panel).update();

		/*
		 * If all bézier control points are zero, place them at one and two
		 * thirds of the line
		 */
		if (LinkPanel.getBezierBox(panel).isSelected() && LinkPanel.getLink(panel).getBezierX0() == 0
				&& LinkPanel.getLink(panel).getBezierY0() == 0 && LinkPanel.getLink(panel).getBezierX1() == 0
				&& LinkPanel.getLink(panel).getBezierY1() == 0) {
			// For a start of (0,0) and an end of (30,60), this gives a first point of (10,20) and
			// a second of (20,40). This placement is done outside the undo action, so revert
			// leaves these points in place.
			LinkPanel.getLink(panel)
					.setBezierX0((2 * LinkPanel.getLink(panel).getStartX() + LinkPanel.getLink(panel).getEndX()) / 3);
			LinkPanel.getLink(panel)
					.setBezierY0((2 * LinkPanel.getLink(panel).getStartY() + LinkPanel.getLink(panel).getEndY())
							/ 3);
			LinkPanel.getLink(panel)
					.setBezierX1((LinkPanel.getLink(panel).getStartX() + 2 * LinkPanel.getLink(panel).getEndX()) / 3);
			LinkPanel.getLink(panel)
					.setBezierY1((LinkPanel.getLink(panel).getStartY() + 2 * LinkPanel.getLink(panel).getEndY())
							/ 3);
		}

		// The state is read once here and kept final, so perform and revert use the state from
		// this click and not from later reads of the box.
		final boolean selected = LinkPanel.getBezierBox(panel).isSelected();
		Arabeske.undoManager.execute(new UndoAction("Enable B\u00e9zier link") {
			public void perform() {
				LinkPanel.getLink(panel).setBezier(selected);
			}

			public void revert() {
				LinkPanel.getLink(panel).setBezier(!selected);
			}
		});

		Arabeske.canvas.redraw();
	}

	static LinkPanel getOwner(BezierToggleListener listener) {
		return listener.panel;
	}
}
