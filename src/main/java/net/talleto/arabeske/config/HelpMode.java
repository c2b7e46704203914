package net.talleto.arabeske.config;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.canvas.MarkerCanvas;

/**
 * Help mode draws with a new MarkerCanvas per call and reports full rendering.
 */
class HelpMode extends DisplayModeBase {

	// constructor needs reference back to the outer class

	private final DisplayMode dm;

	HelpMode(final DisplayMode dm) {
		super(dm);
		this.dm = dm;
	}

	char getModeChar() {
		return 'h';
	}

	Canvas getRenderer() {
		return new MarkerCanvas();
	}

	public boolean isHelp() {
		return true;
	}

	public boolean isRenderedFull() {
		return true;
	}
}
