/*
 * Draws the editing view and the markers its drawables call back for. paint clips to bounds and
 * adds the grid when settings.showGrid is set. It then hands each entry of Arabeske.drawables this
 * renderer and Arabeske.editor, checking for a pause after each one. The marker methods map model
 * points with toScreenX and toScreenY, draw fixed-size pixel shapes around them, and leave the
 * colour they set in place for whatever draws next.
 */
package net.talleto.arabeske.canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Drawable;
import net.talleto.arabeske.paint.PaintPoint;
import net.talleto.arabeske.util.ArabeskeException;

public class SelectionRenderer extends Canvas
{
    /**
     * Three pixels drawn, three skipped, for the dashed link in drawHighlight.
     */
    private static final float[] DASH_PATTERN = new float[]{3.0f, 3.0f};
    private static final BasicStroke DASHED_STROKE =
        new BasicStroke(1.0f, BasicStroke.CAP_BUTT, 
                        BasicStroke.JOIN_BEVEL, 1.0f, 
                        DASH_PATTERN, 0.0f);

    /**
     * Default one-pixel solid stroke, put back after each dashed line.
     */
    private static final BasicStroke PLAIN_STROKE = new BasicStroke();

    public SelectionRenderer()
    {

    }

    public void paint()
    {
        try
        {
            graphics.setClip(bounds);

            if (Arabeske.settings.showGrid)
            {
                drawGrid(bounds);
            }
 
            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);

                s.paint(this, Arabeske.editor);
                checkPaused();                                      
            }
        }
        catch (ArabeskeException ae)
        {
            // An ArabeskeException skips the remaining drawables and blanks the editor's status
            // line.
            Arabeske.editor.statusLine.setText("");            
        }         
    }
  
    /**
     * Marks (x2, y2) with a small white square and joins it to (x1, y1) with a dashed line.
     * graphics must be a Graphics2D for the stroke cast. The plain stroke is restored afterwards,
     * or every later line on this graphics would be dashed.
     */
    public void drawHighlight(double x1, double y1, double x2, double y2)
    {

        graphics.setColor(Color.white);
        graphics.drawRect(toScreenX(x2) - 2,
                          toScreenY(y2) - 2,
                          5,
                          5);      

        Graphics2D g2 = (Graphics2D)graphics;
        g2.setStroke(DASHED_STROKE);

        drawLine(x1, y1, x2, y2);    

        g2.setStroke(PLAIN_STROKE);
                
    }    

    /**
     * White 20-pixel square around the point, with 20-pixel vertical and horizontal strokes
     * through its centre.
     */
    public void drawCross(double x, double y)
    {
        graphics.setColor(Color.white);
        graphics.drawRect(toScreenX(x) - 10,
                          toScreenY(y) - 10,
                          20, 20);
 
        graphics.drawLine(toScreenX(x),
                          toScreenY(y) - 10,

                          toScreenX(x),
                          toScreenY(y) + 10);       

         graphics.drawLine(toScreenX(x) - 10,
                           toScreenY(y),

                           toScreenX(x) + 10,
                           toScreenY(y));       
    } 

    /**
     * As drawCross, but with a circle of diameter 20 in place of the square.
     */
    public void drawCircle(double x, double y)
    {
        graphics.setColor(Color.white);

        graphics.drawArc(toScreenX(x) - 10,
                         toScreenY(y) - 10,
                         20, 20, 0, 360);           
 
        graphics.drawLine(toScreenX(x),
                          toScreenY(y) - 10,

                          toScreenX(x),
                          toScreenY(y) + 10);       

         graphics.drawLine(toScreenX(x) - 10,
                           toScreenY(y),

                           toScreenX(x) + 10,
                           toScreenY(y));       
    }
 
    /**
     * Fills a dot 9 pixels across centred on the point, in its owner's colour, or gray when the
     * owner has none.
     */
    public void drawItem(PaintPoint i)
    {
        if (i.owner.hasColor())
        {
            graphics.setColor(i.owner.getColor());
        }
        else
        {
             graphics.setColor(Color.gray);
        }

        graphics.fillArc(toScreenX(i.x) - 4, 
                         toScreenY(i.y) - 4, 9, 9, 0, 360);      
    }
}
