/*
 * Hides the wrapped frame when a window-closing request arrives, so the frame and its contents can
 * be shown again later.
 */
package net.talleto.arabeske.prefs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class HideOnCloseListener extends WindowAdapter {
   
   JFrame frame;
   
   public HideOnCloseListener(JFrame theFrame) {
      this.frame = theFrame;
   }
   
   public void windowClosing(WindowEvent e) {
      frame.hide();
   }
}
