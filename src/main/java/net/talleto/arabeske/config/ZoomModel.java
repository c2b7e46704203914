package net.talleto.arabeske.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talleto.arabeske.i18n.I18n;

/** Represents zoom operation; can provide a panel with
 * an alternate view of the zoom percentage.
 * Selecting an item changes the model's zoom percentage
 * and calls update on all observers.
 */
public class ZoomModel extends Observable {

	// current zoom level

	private double zoom;

	private int zoomIndex;

	/**
	 * Factors run from largest to smallest. Index i matches combo item i ("x 1" to "x 1/4"), so
	 * both lists must change together.
	 */
	private double[] zoomLevels = { 1, 2.0d / 3.0d, 0.5, 1.0d / 3.0d, 0.25 };

	// the zoom panel to manipulate this

	private JPanel panel = null;

	// is the zoom controls enabled?

	private boolean enabled = true;

	// constructor

	public ZoomModel(double zoom) {
		super();
		// The start value is snapped to the nearest level. For example, 0.6 becomes 2/3 (index 1)
		// and 0.3 becomes 1/3 (index 3).
		zoomIndex = nearestZoomIndex(zoom);
		this.zoom = zoomLevels[zoomIndex];
	}

	// get the value represented by this

	public double getZoom() {
		return zoom;
	}

	/**
	 * Ignored while disabled. Also ignored when d is within 1e-8 of the current zoom, which ends
	 * the combo box feedback loop.
	 */
	public void setZoom(double d) {

		if (!enabled) {
			return;
		}
		
		// round off error
		if (Math.abs(d - zoom) < 0.00000001) {
			return;
		}
		
		// Any value is snapped, e.g. 5 becomes 1 and 0.1 becomes 0.25. Observers are notified even
		// when the snapped level equals the current one.
		zoomIndex = nearestZoomIndex(d);
		applyZoom();
	}

	private void applyZoom() {
		// apply zoom level

		this.zoom = zoomLevels[zoomIndex];

		// notify observers

		setChanged();
		notifyObservers();
	}

	/**
	 * Moves one index back in zoomLevels, to the next larger factor, and stops at index 0 ("x 1").
	 */
	public void zoomIn() {

		if (!enabled) {
			return;
		}

		// no change if max. zoom reached

		if (zoomIndex == 0) {
			return;
		}

		// zoom

		zoomIndex--;
		applyZoom();
	}

	/**
	 * Moves one index forward, to the next smaller factor, and stops at the last entry ("x 1/4").
	 */
	public void zoomOut() {

		if (!enabled) {
			return;
		}
		
		// no change if min. zoom reached

		if (zoomIndex == zoomLevels.length-1) {
			return;
		}

		// zoom

		zoomIndex++;
		applyZoom();
	}

	// this is called with zoom percentage to find the
	// best matching pre-defined zoom value

	private int nearestZoomIndex(double input) {

		// Ties keep the earlier index because the comparison is strict. A NaN input matches
		// nothing and yields index 0.
		double best = Double.POSITIVE_INFINITY;
		int index = 0;
		for (int i = 0; i < zoomLevels.length; i++) {
			if (Math.abs(input - zoomLevels[i]) < best) {
				best = Math.abs(input - zoomLevels[i]);
				index = i;
			}
		}
		return index;
	}

	// alternate way to manipulate zoom - with panel

	public JPanel getPanel() {

		// get panel, create if necessary
		if (panel == null) {
			// Built once. Later calls return the same panel, so only one observer is ever added.
			panel = new JPanel() {

				private final ZoomModel owner;
				
				private JComboBox zoomCombo;

				// callback to be notified when a new zoom level is set

				{
					owner = ZoomModel.this;
					
					// Keeps the combo box in step with zoom changes made elsewhere, such as zoomIn
					// or setZoom.
					ZoomModel.this.addObserver(new Observer() {
						public void update(Observable m, Object arg) {
							// just adjust the combo box
							zoomCombo.setSelectedIndex(zoomIndex);
						}
					});

					this.add(new JLabel(I18n.loadBundle().getString("Config-Zoom"),
							JLabel.CENTER));

					// initialize drop-down box

					zoomCombo = new JComboBox();
					this.add(zoomCombo);

					zoomCombo.addItem("x 1");
					zoomCombo.addItem("x 2/3");
					zoomCombo.addItem("x 1/2");
					zoomCombo.addItem("x 1/3");
					zoomCombo.addItem("x 1/4");

					// Set before the listener is attached, so the initial selection does not call
					// setZoom.
					zoomCombo.setSelectedIndex(zoomIndex);

					// add listener:
					// callback + update view with new zoom percentage

					zoomCombo.addItemListener(new ItemListener() {
						public void itemStateChanged(ItemEvent evt) {
							int index = ((JComboBox)evt.getSource())
									.getSelectedIndex();
							// A selection change fires this twice, once deselected and once
							// selected. Changes pushed by the observer fire it too. In each repeat
							// setZoom sees the current zoom and returns early.
							setZoom(zoomLevels[index]);
						}
					});

				}

				// Affects only the combo box; the panel itself is not disabled.
				public void setEnabled(boolean flag) {
					zoomCombo.setEnabled(flag);
				}
			};
			
			// Copies the model's enabled flag only when the panel is created.
			panel.setEnabled(enabled);
		}
		// return panel
		return panel;
	}
}
