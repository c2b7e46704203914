package net.talleto.arabeske.config;

import net.talleto.arabeske.canvas.Canvas;

/** Mode base class declaring some methods to modify the
 * display mode; most methods have a default implementation
 * that should be overridden if the new mode requires it.
 */
abstract class DisplayModeBase {

	// constructor sets reference back to outer class

	private final DisplayMode dm;

	DisplayModeBase(final DisplayMode dm) {
		this.dm = dm;
	}

	abstract char getModeChar();

	/**
	 * By default the option is ignored. Modes that can be switched off override this.
	 */
	void setOption(boolean flag, DisplayMode dm) {
	}

	/**
	 * Available by default; only an override can make a mode unselectable.
	 */
	boolean isAvailable() {
		return true;
	}

	abstract Canvas getRenderer();

	public boolean isBlueprint() {
		return false;
	}

	public boolean isPreview() {
		return false;
	}

	public boolean isHelp() {
		return false;
	}

	public boolean isFinal() {
		return false;
	}

	public boolean isInterlace() {
		return false;
	}

	/**
	 * Default false. Blueprint, preview and help modes return true.
	 */
	public boolean isRenderedFull() {
		return false;
	}
}
