package net.talleto.arabeske.canvas;

import net.talleto.arabeske.paint.Drop;

/**
 * Painter that draws no points
 */
public class PreviewRenderer extends BlueprintRenderer {
  /**
   * Only points are suppressed. Selection boxes and crosses still come from BlueprintRenderer.
   */
  public void drawPoint(Drop drop) {
    // supress point drawing
  }
}
