/*
 * Wraps the canvas panel in a window, sizes it from the screen and the configuration window's
 * width, lines the two windows up side by side at the same height, and shows it; the close button
 * does nothing.
 */
package net.talleto.arabeske.canvas;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

import net.talleto.arabeske.config.ConfigActions;
import net.talleto.arabeske.i18n.I18n;

public class CanvasFrame extends JFrame {
  
  public CanvasFrame(CanvasPanel canvas, ConfigActions config) {
    super(I18n.loadBundle().getString("Canvas-WindowTitle"));
    
    // link canvas
    getContentPane().add(canvas);
    
    // create
    pack();
    // place beside the configuration window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();      
    Dimension configSize = config.getSize();
    // Example: on a 1200x900 screen with a 300-wide config window, width 800 grows to 900 and
    // height is min(800, 675) = 675. Then x = 150 + 600 - 450 = 300, so the canvas sits flush
    // right of the config window at x 0.
    int width = (screenSize.width * 2 / 3);
    int height = Math.min(screenSize.width * 2 / 3, screenSize.height * 3 / 4);
    if ((screenSize.width - configSize.width) > width) {
      width = screenSize.width - configSize.width;
    }
    setLocation(configSize.width / 2 + screenSize.width / 2 - width / 2, screenSize.height / 2 - height / 2);
    setSize(width, height);
    config.setLocation(0, screenSize.height / 2 - height / 2);
    
    // show
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    show();
  }
}
