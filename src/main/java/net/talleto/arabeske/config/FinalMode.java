package net.talleto.arabeske.config;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.canvas.GenerationRenderer;

/**
 * Final mode builds a new GenerationRenderer per call and keeps the default isRenderedFull of false.
 */
class FinalMode extends DisplayModeBase {

	// constructor sets reference to outer class

	private final DisplayMode dm;

	FinalMode(final DisplayMode dm) {
		super(dm);
		this.dm = dm;
	}

	char getModeChar() {
		return 'f';
	}

	Canvas getRenderer() {
		return new GenerationRenderer();
	}

	public boolean isFinal() {
		return true;
	}
}
