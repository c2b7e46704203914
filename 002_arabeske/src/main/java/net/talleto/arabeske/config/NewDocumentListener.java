/*
 * Menu action that starts a new document through Arabeske.newDocument, passing a null name; the
 * owner is not stored.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;

class NewDocumentListener implements java.awt.event.ActionListener {

  NewDocumentListener(MainMenu owner) {
    super();
  }

  public void actionPerformed(java.awt.event.ActionEvent evt) {
    Arabeske.newDocument((String)null, false);
  }

}
