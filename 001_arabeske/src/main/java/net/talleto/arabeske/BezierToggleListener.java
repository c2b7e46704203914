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
		// Recompute runs before the zero check, so the control points are tested against current
		// endpoints.
		LinkPanel.getLink(panel).recompute();

		/*
		 * If all bézier control points are zero, place them at one and two
		 * thirds of the line
		 */
		if (LinkPanel.getBezierBox(panel).isSelected() && LinkPanel.getLink(panel).getC1X() == 0
				&& LinkPanel.getLink(panel).getC1Y() == 0 && LinkPanel.getLink(panel).getC2X() == 0
				&& LinkPanel.getLink(panel).getC2Y() == 0) {
			LinkPanel.getLink(panel)
					.setC1X((2 * LinkPanel.getLink(panel).getFromX() + LinkPanel.getLink(panel).getToX()) / 3);
			LinkPanel.getLink(panel)
					.setC1Y((2 * LinkPanel.getLink(panel).getFromY() + LinkPanel.getLink(panel).getToY())
							/ 3);
			LinkPanel.getLink(panel)
					.setC2X((LinkPanel.getLink(panel).getFromX() + 2 * LinkPanel.getLink(panel).getToX()) / 3);
			LinkPanel.getLink(panel)
					.setC2Y((LinkPanel.getLink(panel).getFromY() + 2 * LinkPanel.getLink(panel).getToY())
							/ 3);
		}

		// Captured once so perform and revert toggle between fixed values rather than re-reading
		// the box.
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
