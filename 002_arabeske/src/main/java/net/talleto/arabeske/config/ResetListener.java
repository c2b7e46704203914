/*
 * Menu action that resets the global settings to defaults; the owner is not stored.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;

class ResetListener implements java.awt.event.ActionListener {

  ResetListener(MainMenu owner) {
    super();
  }

  public void actionPerformed(java.awt.event.ActionEvent evt) {
    Arabeske.settings.resetDefaults();
  }

}
