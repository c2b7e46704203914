package net.talleto.arabeske.config;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.canvas.FullRenderer;

class InterlaceMode extends DisplayModeBase {

	// interlace mode is enabled by default; "setOption" can
	// disable it

	private boolean enabled;

	private final DisplayMode dm;

	InterlaceMode(final DisplayMode dm) {
		super(dm);
		this.dm = dm;
		enabled = true;
	}

	char getModeChar() {
		return 'i';
	}

	Canvas getRenderer() {
		return new FullRenderer();
	}

	/**
	 * Disabling interlace while it is current falls back to final mode, and setMode sets the
	 * changed flag itself. Every other path marks the change here, so notifyObservers below
	 * reaches the observers.
	 */
	void setOption(boolean flag, DisplayMode dm) {
		enabled = flag;

		// switch mode if necessary

		if (dm.isInterlace() && flag == false) {
			dm.setMode('f');
		} else {
			DisplayMode.markChanged(dm);
		}

		// announce change to observers
		dm.notifyObservers();
	}

	/**
	 * While disabled, setMode('i') is ignored and the combo box hides the entry.
	 */
	boolean isAvailable() {
		return enabled;
	}

	public boolean isInterlace() {
		return true;
	}
}
