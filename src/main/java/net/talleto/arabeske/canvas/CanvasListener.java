package net.talleto.arabeske.canvas;

/**
 * The source a renderer asks whether its pass must stop. CanvasPanel is one; a renderer with no
 * listener never stops.
 */
public interface CanvasListener {
  /** True once the running pass shall be abandoned. */
  public boolean isPaused();
}
