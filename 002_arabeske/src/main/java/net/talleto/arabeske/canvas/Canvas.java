package net.talleto.arabeske.canvas;

import java.awt.Graphics;
import java.awt.Rectangle;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DefaultData;
import net.talleto.arabeske.config.ModeSelector;
import net.talleto.arabeske.paint.PaintPoint;
import net.talleto.arabeske.util.ArabeskeException;

/**
 * Base for all renderers. The drawing hooks are no-ops here, so a subclass draws only what it
 * overrides.
 */
public abstract class Canvas
{
    public int mode = 0;
    public Graphics graphics;
    public Rectangle bounds;

    private ArabeskeCanvas canvas = null;

    /**
     * Overwrites bounds, mode and graphics on whatever object the ModeSelector returns.
     */
    public static Canvas create(Graphics g, Rectangle bounds, int m, 
                                ModeSelector ms)
    {
        Canvas c = ms.getCanvas();
        
        c.bounds = bounds;
        c.mode = m;
        c.graphics = g;

        return c;
    }
    

    public void setCanvas(ArabeskeCanvas c)
    {
        canvas = c;
    }

    private synchronized boolean isPaused()
    {
        if (canvas != null)
        {
            return canvas.isPaused();
        }

        return false;
    }

    /**
     * Yields first so the thread requesting the pause can get its flag set. Throwing unwinds the
     * renderer's paint. With no ArabeskeCanvas attached this never throws.
     */
    public void checkPaused() throws ArabeskeException
    {
        Thread.yield();

        if (isPaused())
        {
            throw new ArabeskeException();
        }
    }
    
    /**
     * The origin is the centre of bounds, and both axes scale by bounds.height so units stay
     * square. With bounds 0,0,800,600, viewHeight 2.0 and dx 0.5: 400 + 0.5*600/2 + 0.1 = 550.1,
     * giving 550. The 0.1 lifts values just under an integer before truncation.
     */
    public int toScreenX(double dx)
    {
        return (int) (bounds.x + bounds.width / 2 +
                       dx * bounds.height / Arabeske.editor.lattice.viewHeight()
                       / 1.0 + 
                       0.1);     
    }

    /**
     * Y is flipped so positive values go up. With the same bounds and dy 0.5: 300 - 150 + 0.1 =
     * 150.1, giving 150.
     */
    public int toScreenY(double dy)
    {
        return (int) (bounds.y + bounds.height / 2 -
                       dy  * bounds.height / Arabeske.editor.lattice.viewHeight() / 1.0
                       + 0.1);
    }

    public void drawLine(double x1, double y1, double x2, double y2)
    {
        graphics.drawLine(toScreenX(x1),
                          toScreenY(y1), 
                          toScreenX(x2),
                          toScreenY(y2));
    }

    public void drawRedLine(double x1, double y1, double x2, double y2)
    {

    }

    public void drawGreenLine(double x1, double y1, double x2, double y2)
    {

    }

    public void drawShape(double dx, double dy, int id, int color)
    {

    }

    public void paint()
    {
 
    }
   
    /**
     * Grid lines are spaced gridSpacing/1000 units apart out to 2.0, mirrored on both axes. Each
     * line runs from -3 to 3 so the clip trims it. gridSpacing must be positive or the first loop
     * never ends.
     */
    protected void drawGrid(Rectangle bounds)
    {
        graphics.setColor(Arabeske.settings.gridColor);

        for (double x=0; x<=2.0; x+=Arabeske.editor.gridSpacing/1000.0)
        {                         
            drawLine(x, -3.0, x, 3.0);      
            drawLine(-x, -3.0, -x, 3.0);

            drawLine(-3.0, x, 3.0, x);      
            drawLine(-3.0, -x, 3.0, -x);
        }

        for (int m = 0; m<Arabeske.editor.lattice.columns(); m++) 
        {
            for (int n = 0; n<Arabeske.editor.lattice.rows(); n++) 
            {
                double x = Arabeske.editor.lattice.originX() + m * Arabeske.editor.lattice.stepX() + 
                               n * Arabeske.editor.lattice.shiftX(); 

                double y = Arabeske.editor.lattice.originY() + n * Arabeske.editor.lattice.stepY(); 


                // Each lattice point is a 7 px dot centred on the point, hence the -3 offset. This
                // uses the toScreenX/Y mapping without the 0.1 nudge.
                graphics.fillArc((int)( bounds.x +  bounds.width / 2 +
                    x * bounds.height / 
                    Arabeske.editor.lattice.viewHeight()) - 3, 

                    (int)(bounds.y +  bounds.height / 2 -  
                    y * bounds.height / 
                    Arabeske.editor.lattice.viewHeight()) - 3, 
                    7, 7, 0, 360);

                // Draws a ring of small circles at radius() around each point, starting at
                // startAngle. angleStep must be positive or this loop never ends.
                for (double r = Arabeske.editor.lattice.startAngle(); r < Math.PI * 2; r += Arabeske.editor.lattice.angleStep())
                {
                    double nx = x + Arabeske.editor.lattice.radius() * Math.cos(r); 
                    double ny = y + Arabeske.editor.lattice.radius() * Math.sin(r);

                    graphics.drawArc((int)(bounds.x + 
                    bounds.width / 2 + 
                    nx * bounds.height / Arabeske.editor.lattice.viewHeight()) - 3, 
                    (int)(bounds.y + bounds.height / 2 -
                    ny * bounds.height / Arabeske.editor.lattice.viewHeight()) - 3,
 
                    7, 7, 0, 360);                    
                }
            }
        }        
    }

    public void drawHighlight(double x1, double y1, double x2, double y2)
    {

    } 

    public void drawCross(double x, double y)
    {

    }

    public void drawCircle(double x, double y)
    {

    }

    public void drawItem(PaintPoint i)
    {

    }

    public Object getData(int i)
    {
        return DefaultData.get();
    }
}
