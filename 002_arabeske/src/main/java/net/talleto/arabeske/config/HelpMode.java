/*
 * Display mode with code 'h': each createCanvas call builds a new MarkerCanvas, and isHelp reports
 * true with inherited availability.
 */
package net.talleto.arabeske.config;

class HelpMode extends DisplayMode {

  private final ModeSelector owner;

  private HelpMode(ModeSelector owner) {
    super(owner, null);
    this.owner = owner;
  }

  char getModeCode() {
    return 'h';
  }

  net.talleto.arabeske.canvas.Canvas createCanvas() {
    return new net.talleto.arabeske.canvas.MarkerCanvas();
  }

  public boolean isHelp() { return true;}

  HelpMode(ModeSelector owner, ModeSelectorMarker marker) {
    this(owner);
  }

}
