/*
 * Display mode with code 'f': each createCanvas call builds a new GenerationRenderer, isFinal
 * reports true and availability stays at the inherited true.
 */
package net.talleto.arabeske.config;

class FinalMode extends DisplayMode {

  private final ModeSelector owner;

  private FinalMode(ModeSelector owner) {
    super(owner, null);
    this.owner = owner;
  }

  char getModeCode() {
    return 'f';
  }

  net.talleto.arabeske.canvas.Canvas createCanvas() {
    return new net.talleto.arabeske.canvas.GenerationRenderer();
  }

  public boolean isFinal() { return true;}

  FinalMode(ModeSelector owner, ModeSelectorMarker marker) {
    this(owner);
  }

}
