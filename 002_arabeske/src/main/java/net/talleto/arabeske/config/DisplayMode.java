/*
 * Base of the display modes a ModeSelector switches between. Subclasses supply a one-letter code
 * and a canvas factory and override their own is-query. By default apply does nothing and the mode
 * stays available.
 */
package net.talleto.arabeske.config;

abstract class DisplayMode {

  private final ModeSelector owner;

  private DisplayMode(ModeSelector owner) {
    this.owner = owner;
  }

  abstract char getModeCode();

  abstract net.talleto.arabeske.canvas.Canvas createCanvas();

  void apply(boolean setting, ModeSelector selector) {}

  boolean isAvailable() {return true;}

  public boolean isBlueprint() { return false;}

  public boolean isPreview() { return false;}

  public boolean isHelp() { return false;}

  public boolean isFinal() { return false;}

  public boolean isInterlace() { return false;}

  DisplayMode(ModeSelector owner, ModeSelectorMarker marker) {
    this(owner);
  }

}
