/*
 * Menu action that calls Arabeske.openFile only if Arabeske.confirmDiscard(true) returns true.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;

class OpenFileListener implements java.awt.event.ActionListener {

  OpenFileListener(MainMenu owner) {
    super();
  }

  public void actionPerformed(java.awt.event.ActionEvent evt) {
    if (Arabeske.confirmDiscard(true) == false) {
      return;
    }
    Arabeske.openFile(true);
  }

}
