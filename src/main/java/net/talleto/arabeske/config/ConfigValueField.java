package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.util.ScaledDecimalField;

/**
 * numeric field that marks the configuration as changed
 */
abstract class ConfigValueField extends ScaledDecimalField {
  /**
   * The ConfigState whose upToDate and changed flags commit sets; fixed when the field is built.
   */
  private final ConfigState panel;

  /**
   * Every edit clears upToDate, marks the configuration changed and repaints.
   */
  public void commit() {
    panel.upToDate = false;
    panel.changed = true;
    Arabeske.canvas.startDrawing();
  }

  public ConfigValueField(ConfigState panel, double value) {
    super(4);
    this.panel = panel;
    // Shows the starting value; subclasses keep the real value in ConfigState.
    setDisplayValue(value);
  }
}
