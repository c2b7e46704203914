package net.talleto.arabeske.config;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.canvas.PreviewRenderer;

/**
 * Preview mode draws with a new PreviewRenderer per call and reports full rendering.
 */
class PreviewMode extends DisplayModeBase {

	// constructor sets reference back to outer class

	private final DisplayMode dm;

	PreviewMode(final DisplayMode dm) {
		super(dm);
		this.dm = dm;
	}

	char getModeChar() {
		return 'p';
	}

	Canvas getRenderer() {
		return new PreviewRenderer();
	}

	public boolean isPreview() {
		return true;
	}

	public boolean isRenderedFull() {
		return true;
	}
}
