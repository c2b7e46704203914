/*
 * Display mode 'i', drawn with a new FullRenderer, whose availability apply toggles.
 */
package net.talleto.arabeske.config;

class InterlaceMode extends DisplayMode {

  private boolean enabled;

  private final ModeSelector owner;

  private InterlaceMode(ModeSelector owner) {
    super(owner, null);
    this.owner = owner;
    enabled = true;
  }

  char getModeCode() {
    return 'i';
  }

  net.talleto.arabeske.canvas.Canvas createCanvas() {
    return new net.talleto.arabeske.canvas.FullRenderer();
  }

  /**
   * Switching off while interlace is current moves the selector to final mode, which notifies by
   * itself. Otherwise the selector is only marked changed, so the closing notify reports the new
   * availability to observers.
   */
  void apply(boolean setting, ModeSelector selector) {
    enabled = setting;
    if (selector.isInterlace() && !setting) {
      selector.setMode('f');
    }
    else {
      ModeSelector.markChanged(selector);
    }
    selector.notifyObservers();
  }

  boolean isAvailable() { return enabled;}

  public boolean isInterlace() { return true;}

  InterlaceMode(ModeSelector owner, ModeSelectorMarker marker) {
    this(owner);
  }

}
