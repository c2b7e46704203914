package net.talleto.arabeske.config;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.canvas.BlueprintRenderer;

/**
 * Blueprint mode draws with a new BlueprintRenderer per call and reports full rendering.
 */
class BlueprintMode extends DisplayModeBase {

	// constructor sets reference back to outer class

	private final DisplayMode dm;

	BlueprintMode(final DisplayMode dm) {
		super(dm);
		this.dm = dm;
	}

	char getModeChar() {
		return 'b';
	}

	Canvas getRenderer() {
		return new BlueprintRenderer();
	}

	public boolean isBlueprint() {
		return true;
	}

	public boolean isRenderedFull() {
		return true;
	}
}
