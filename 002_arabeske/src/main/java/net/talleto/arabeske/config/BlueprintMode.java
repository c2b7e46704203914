/*
 * Display mode with code 'b': each createCanvas call builds a new SelectionRenderer, isBlueprint
 * reports true and availability stays at the inherited true.
 */
package net.talleto.arabeske.config;

class BlueprintMode extends DisplayMode {

  private final ModeSelector owner;

  private BlueprintMode(ModeSelector owner) {
    super(owner, null);
    this.owner = owner;
  }

  char getModeCode() {
    return 'b';
  }

  net.talleto.arabeske.canvas.Canvas createCanvas() {
    return new net.talleto.arabeske.canvas.SelectionRenderer();
  }

  public boolean isBlueprint() { return true;}

  BlueprintMode(ModeSelector owner, ModeSelectorMarker marker) {
    this(owner);
  }

}
