/*
 * Display mode with code 'p': each createCanvas call builds a new OverlayRenderer, isPreview
 * reports true and availability stays at the inherited true.
 */
package net.talleto.arabeske.config;

class PreviewMode extends DisplayMode {

  private final ModeSelector owner;

  private PreviewMode(ModeSelector owner) {
    super(owner, null);
    this.owner = owner;
  }

  char getModeCode() {
    return 'p';
  }

  net.talleto.arabeske.canvas.Canvas createCanvas() {
    return new net.talleto.arabeske.canvas.OverlayRenderer();
  }

  public boolean isPreview() { return true;}

  PreviewMode(ModeSelector owner, ModeSelectorMarker marker) {
    this(owner);
  }

}
