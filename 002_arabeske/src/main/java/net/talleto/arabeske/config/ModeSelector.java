/*
 * Observable holding the current display mode plus one instance of each of the five modes, keyed
 * by letter. setMode moves only to a different, available mode and then notifies observers.
 * setModeFlag forwards an availability change to that mode's apply, which notifies through
 * markChanged. The is-queries and getCanvas delegate to the current mode.
 */
package net.talleto.arabeske.config;

import java.util.Hashtable;

public class ModeSelector extends java.util.Observable {

  private Hashtable modes = null;
  private DisplayMode currentMode = null;

  public ModeSelector() {
    modes = new Hashtable(5);
    // The start mode is its own BlueprintMode object, not the one in the table; because setMode
    // compares mode codes, a first setMode('b') is still a no-op.
    currentMode = new BlueprintMode(this, null);
    modes.put(new Character('b'), new BlueprintMode(this, null));
    modes.put(new Character('p'), new PreviewMode(this, null));
    modes.put(new Character('h'), new HelpMode(this, null));
    modes.put(new Character('f'), new FinalMode(this, null));
    modes.put(new Character('i'), new InterlaceMode(this, null));
  }

  private DisplayMode getMode(char option) {
    // Lookup ignores case, so 'F' finds final mode; an unknown letter throws a RuntimeException.
    if (modes.containsKey(new Character(Character.toLowerCase(option))) == false) {
      throw new RuntimeException("Illegal display type");
    }
    return (DisplayMode)modes.get(new Character(Character.toLowerCase(option)));
  }

  public void setMode(char newMode) {
    if (newMode == currentMode.getModeCode()) return;
    if (getMode(newMode).isAvailable() == false) return;
    currentMode = getMode(newMode);
    setChanged();
    notifyObservers();
  }

  public char getModeCode() {
    return currentMode.getModeCode();
  }

  public void setModeFlag(char option, boolean setting) {
    getMode(option).apply(setting, this);
  }

  public boolean isModeEnabled(char option) {
    return getMode(option).isAvailable();
  }

  public boolean isFinal() {
    return currentMode.isFinal();
  }

  public boolean isInterlace() {
    return currentMode.isInterlace();
  }

  public boolean isPreview() {
    return currentMode.isPreview();
  }

  public boolean isBlueprintMode() {
    return currentMode.isBlueprint();
  }

  public boolean isHelp() {
    return currentMode.isHelp();
  }

  public net.talleto.arabeske.canvas.Canvas getCanvas() {
    return currentMode.createCanvas();
  }

  static void markChanged(ModeSelector selector) {
    selector.setChanged();
  }

}
