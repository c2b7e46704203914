/*
 * Handles the Bezier check box: it stores the box state on the link, drops the cached paths and
 * redraws. When a curve is switched on with all four control values at zero, it seeds default
 * control points, then notifies the model's observers.
 */
package net.talleto.arabeske;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BezierBoxListener implements ActionListener {
	private final PolarLink link;
	private final PolarLink model;
	
	BezierBoxListener(PolarLink link, PolarLink model) {
		this.link = link;
		this.model = model;
	}
	
	public void actionPerformed(ActionEvent ae) {
		link.defaulted = false;
		link.clearCache();
		Arabeske.config.imageValid = false;
		Arabeske.editor.redraw();
		PolarLink.storeBezierEnabled(link, link.bezierBox.isSelected());
		// give a freshly enabled curve default control points
		if (PolarLink.bezierEnabledOf(link) && PolarLink.getBezierU0(link) == 0 && PolarLink.getBezierV0(link) == 0 && PolarLink.getBezierU1(link) == 0 && PolarLink.getBezierV1(link) == 0) {
			link.setBezierU0(1.0 / 3);
			link.setBezierV0(0);
			link.setBezierU1(2.0 / 3);
			link.setBezierV1(0);
		}
		// notifyObservers reaches observers only after setChanged, which fireChanged supplies.
		PolarLink.fireChanged(model);
		model.notifyObservers();
	}
}
