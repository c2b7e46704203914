/*
 * Menu action that calls Arabeske.reload(false); the owner is not stored.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;

class ReloadListener implements java.awt.event.ActionListener {

  ReloadListener(MainMenu owner) {
    super();
  }

  public void actionPerformed(java.awt.event.ActionEvent evt) {
    Arabeske.reload(false);
  }

}
