/*
 * Menu item with a localized label; clicking it shows a message dialog with the literal name
 * Arabeske, the value of Arabeske.version and a localized about text.
 */
package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.i18n.I18n;

public class AboutMenuItem extends javax.swing.JMenuItem {

  public AboutMenuItem() {
    super();
    setText(I18n.loadBundle().getString("Menu-Help-About"));
    addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        javax.swing.JOptionPane.showMessageDialog(null, "Arabeske "+Arabeske.version+"\n\n"+I18n.loadBundle().getString("About-Text"));
      }
    });
  }

}
