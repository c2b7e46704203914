/*
 * Holds the current display mode as one of five mode objects keyed by the lowercase letters 'b',
 * 'p', 'h', 'f' and 'i', and forwards each query to that object. setMode switches only to a
 * different, available mode and then notifies observers. setOption hands a flag to one mode, which
 * may switch modes itself or flag this model as changed through markChanged.
 */
package net.talleto.arabeske.config;

import java.util.Hashtable;
import java.util.Observable;

import net.talleto.arabeske.canvas.Canvas;

/** Represents the current display mode; distributes events to
 * observers when the mode is changed.
 */
public class DisplayMode extends Observable {

	// available modes

	private Hashtable modes = new Hashtable(5);

	// current mode

	private DisplayModeBase current;

	// constructor

	public DisplayMode() {
		// This Blueprint instance is separate from the one stored in the table below; the two
		// answer alike because BlueprintMode holds no state of its own.
		current = new BlueprintMode(this);
		// initialize hashtable

		modes.put(new Character('b'), new BlueprintMode(this));
		modes.put(new Character('p'), new PreviewMode(this));
		modes.put(new Character('h'), new HelpMode(this));
		modes.put(new Character('f'), new FinalMode(this));
		modes.put(new Character('i'), new InterlaceMode(this));
	}

	private DisplayModeBase findMode(char c) {
		// The lookup is case-insensitive, so 'B' finds the blueprint mode, while an unknown letter
		// throws.
		if (!modes.containsKey(new Character(Character.toLowerCase(c)))) {
			throw new RuntimeException("Illegal display type");
		}

		return (DisplayModeBase)modes.get(new Character(Character
				.toLowerCase(c)));
	}

	public void setMode(char c) {
		// For example, setMode('P') while preview is current returns here without notifying
		// anyone.
		if (Character.toLowerCase(c) == current.getModeChar()) {
			return;
		}
		if (!findMode(c).isAvailable()) {
			return;
		}

		current = findMode(c);

		setChanged();
		notifyObservers();
	}

	public char getModeChar() {
		return current.getModeChar();
	}

	public void setOption(char c, boolean flag) {
		findMode(c).setOption(flag, this);
	}

	public boolean isAvailable(char c) {
		return findMode(c).isAvailable();
	}

	// current mode queries

	public boolean isBlueprint() {
		return current.isBlueprint();
	}

	public boolean isPreview() {
		return current.isPreview();
	}

	public boolean isHelp() {
		return current.isHelp();
	}

	public boolean isFinal() {
		return current.isFinal();
	}

	public boolean isInterlace() {
		return current.isInterlace();
	}

	// other queries (dependent on current mode)

	public boolean isRenderedFull() {
		return current.isRenderedFull();
	}

	public Canvas getRenderer() {
		return current.getRenderer();
	}

	// helpers for nested classes

	static void markChanged(DisplayMode dm) {
		// Observable.setChanged is protected, so mode classes, which are not Observable
		// subclasses, flag a change through this helper before calling notifyObservers.
		dm.setChanged();
	}
}
