package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

/**
 * kill button handler for the selected link
 */
class KillActionListener implements ActionListener {
  private final ConfigState panel;

  KillActionListener(ConfigState panel) {
    this.panel = panel;
  }

  /**
   * Acts only when a link is selected and its remove returns true. Selection is cleared before
   * the active tool is re-applied and the controls refreshed.
   */
  public void actionPerformed(ActionEvent event) {
    if ((panel.getSelectedCp() != null) && 
        panel.getSelectedCp().remove()) {
      Arabeske.settings.upToDate = false;
      Arabeske.settings.changed = true;
      Arabeske.canvas.startDrawing();
      // for the next selection
      Arabeske.settings.setSelectedCp(null);
      // select default
      Arabeske.settings.applyActiveSymbol();
      Arabeske.settings.refresh();
    }
  }
}
