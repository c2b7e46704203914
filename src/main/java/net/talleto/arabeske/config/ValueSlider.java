package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.util.ScaledDecimalField;

/**
 * numeric field that marks the configuration as changed
 */
abstract class ValueSlider extends ScaledDecimalField {
  private final ConfigState panel;

  /**
   * Every edit clears dirty, marks the configuration changed and repaints.
   */
  public void commit() {
    panel.dirty = false;
    panel.changed = true;
    Arabeske.canvas.startDrawing();
  }

  public ValueSlider(ConfigState panel1, double value) {
    super(4);
    panel = panel1;
    // Shows the starting value; subclasses keep the real value in ConfigState.
    setDisplayValue(value);
  }
}
