package net.talleto.arabeske.canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.paint.Drop;
import net.talleto.arabeske.util.UtilityException;

/**
 * canvas painter for all links and their selection markers
 */
public class BlueprintRenderer extends Canvas {
  // fixed pitch dashed line (as static object to save memory)
  private static final float DASH_PATTERN[] = { 3 , 3 };
  /**
   * Width 1, 3 pixels on and 3 off. BasicStroke is immutable, so one shared instance serves every
   * painter.
   */
  private static final BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, 
    BasicStroke.JOIN_BEVEL, 1, DASH_PATTERN, 0);
  /**
   * Default 1-pixel solid stroke, used to undo the dashed stroke after a selection box.
   */
  private static final BasicStroke solidStroke = new BasicStroke();

  /**
   * The clip is set before the grid and links are drawn, so nothing is painted outside it.
   */
  public void paint() {
    try {
      // Replaces any clip already set on graphics.
      graphics.setClip(bounds);
      if (Arabeske.preferences.gridVisible)
        drawGrid(bounds);
      /*
       * paint every link
       */
      for (int i = 0; i < Arabeske.linkList.size(); i++) {
        // Every element of linkList must be an Adjustable. A ClassCastException is not caught by
        // the handler below.
        Adjustable current = (Adjustable) Arabeske.linkList.elementAt(i);
        // checkPaused runs after every link. A UtilityException from any link stops painting the
        // remaining links and blanks the status text.
        current.render(this, Arabeske.settings);
        checkPaused();
      }
    } catch (UtilityException e) {
      // clear the status text
      Arabeske.settings.calculationStatus.setStatus("");
    }
  }
  
  /**
   * The marker sits at (x, y), and the dashed line runs from (width, height) to (x, y).
   */
  public void drawSelectionBox(double width, double height, double x, double y) {
    // The colour stays white after this method returns.
    graphics.setColor(Color.white);
    // A 5x5 marker centred on the point: offset -2 covers x-2 to x+2.
    graphics.drawRect(toScreenX(x) - 2, toScreenY(y) - 2, 5, 5);
    // draw dashed box
    Graphics2D g2d = (Graphics2D) graphics;
    // Only the box is dashed. The solid stroke is put back so later drawing with this graphics is
    // not dashed.
    g2d.setStroke(dashedStroke);
    drawLine(width, height, x, y);
    // The stroke is reset to the default solid stroke, not to whatever stroke was set before the
    // call.
    g2d.setStroke(solidStroke);
  }
  
  public void drawCross(double x, double y) {
    graphics.setColor(Color.white);
    // A 20x20 square centred on the point. Each cross arm reaches 10 pixels from the centre.
    graphics.drawRect(toScreenX(x) - 10, toScreenY(y) - 10, 20, 20);
    graphics.drawLine(toScreenX(x), toScreenY(y) - 10, toScreenX(x), toScreenY(y) + 10);
    graphics.drawLine(toScreenX(x) - 10, toScreenY(y), toScreenX(x) + 10, toScreenY(y));
  }
  
  public void drawCircleCross(double x, double y) {
    graphics.setColor(Color.white);
    // The circle has a diameter of 20, so the cross arms end on its edge.
    graphics.drawArc(toScreenX(x) - 10, toScreenY(y) - 10, 20, 20, 0, 360);
    graphics.drawLine(toScreenX(x), toScreenY(y) - 10, toScreenX(x), toScreenY(y) + 10);
    graphics.drawLine(toScreenX(x) - 10, toScreenY(y), toScreenX(x) + 10, toScreenY(y));
  }
  
  public void drawPoint(Drop drop) {
    // drop.texture must not be null.
    if (drop.texture.isEnabled()) {
      graphics.setColor(drop.texture.getColour());
    } else {
      graphics.setColor(Color.gray);      
    }
    // A 9x9 disc offset by 4, so it covers x-4 to x+4 around the drop. Disabled textures are shown
    // in gray.
    graphics.fillArc(toScreenX(drop.x) - 4, toScreenY(drop.y) - 4, 9, 9, 0, 360);
  }
}
// end of BlueprintRenderer
