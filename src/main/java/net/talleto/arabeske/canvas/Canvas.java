/*
 * Base class for the renderers. It holds the graphics, target rectangle, mode and zoom that one
 * pass draws with, and maps model coordinates to pixels: the model origin sits at the rectangle's
 * centre, y grows upward, and the symmetry group's viewHeight at the current zoom spans the
 * rectangle's height. create fills in a renderer for one pass, subclasses override paint and the
 * drawing hooks, which do nothing here, and checkPaused lets a long paint stop when its listener
 * reports a pause.
 */
package net.talleto.arabeske.canvas;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.config.DisplayMode;
import net.talleto.arabeske.paint.Drop;
import net.talleto.arabeske.util.UtilityException;

public abstract class Canvas
{
    public int mode = 0;
    public Graphics graphics;
    public Rectangle bounds;
    public Vector intersections;
    /**
     * Set only by create; toScreenX, toScreenY and drawGrid scale by the group's viewHeight at
     * this zoom.
     */
    private double zoom = 1.0;

    /**
     * Null unless setListener was called; once set, isPaused asks it.
     */
    private CanvasListener listener = null;

    /**
     * Overwrites bounds, mode, graphics and zoom on whatever object the DisplayMode returns.
     */
    public static Canvas create(Graphics g, Rectangle bounds, int mode, 
                                DisplayMode displayMode, double zoom)
    {
        Canvas c = displayMode.getRenderer();
        
        c.bounds = bounds;
        c.mode = mode;
        c.graphics = g;
        c.zoom = zoom;

        return c;
    }
    

    public void setListener(CanvasListener c)
    {
        listener = c;
    }

    /**
     * Synchronized on the renderer; returns false when no listener is set.
     */
    private synchronized boolean isPaused()
    {
        if (listener != null)
        {
            return listener.isPaused();
        }

        return false;
    }

    /**
     * Yields first so the thread requesting the pause can get its flag set. Throwing unwinds the
     * renderer's paint. With no CanvasListener attached this never throws.
     */
    public void checkPaused() throws UtilityException
    {
        Thread.yield();

        if (isPaused())
        {
            throw new UtilityException();
        }
    }
    
    /**
     * Model x 0 maps to the centre of bounds, and bounds.width / 2 is integer division. Example:
     * bounds x 0, width 800, height 600 and viewHeight 4 map dx 1.0 to 400 + 150 + 0.1, truncated
     * to 550. The added 0.1 lets a value just under a whole pixel land on it.
     */
    public int toScreenX(double dx)
    {
        return (int) (bounds.x + bounds.width / 2 +
                       dx * bounds.height / Arabeske.settings.symmetryGroup.viewHeight(getZoom())
                       / 1.0 + 
                       0.1);     
    }

    /**
     * Same scale with the sign flipped, since screen y grows downward. With y 0, height 600 and
     * viewHeight 4, dy 1.0 maps to 300 - 150 = 150.
     */
    public int toScreenY(double dy)
    {
        return (int) (bounds.y + bounds.height / 2 -
                       dy  * bounds.height / Arabeske.settings.symmetryGroup.viewHeight(getZoom()) / 1.0
                       + 0.1);
    }

    /**
     * Uses whatever colour and stroke the graphics currently has, so callers set the colour first.
     */
    public void drawLine(double x1, double y1, double x2, double y2)
    {
        graphics.drawLine(toScreenX(x1),
                          toScreenY(y1), 
                          toScreenX(x2),
                          toScreenY(y2));
    }

    /**
     * This and the following hooks draw nothing here. Renderers that need them override them, as
     * MarkerCanvas does for the coloured lines and shapes.
     */
    public void drawRedLine(double x1, double y1, double x2, double y2)
    {

    }

    public void drawGreenLine(double x1, double y1, double x2, double y2)
    {

    }

    public void drawShape(double dx, double dy, int order, int color)
    {

    }

    /**
     * Does nothing here. Each renderer's paint draws a whole pass, and CanvasPanel.drawScene calls
     * it once after create.
     */
    public void paint()
    {
 
    }

    public double getZoom()
    {
        return zoom;
    }
   
    /**
     * Grid lines are spaced settings.gridLinearStep units apart out to 2.0, mirrored on both axes.
     * Each line runs from -3 to 3 so the clip trims it. gridLinearStep must be positive or the
     * first loop never ends.
     */
    protected void drawGrid(Rectangle bounds)
    {
        graphics.setColor(Arabeske.preferences.gridColour);

        // Example: step 0.5 gives x = 0, 0.5, 1.0, 1.5 and 2.0, with four lines each, so the axes
        // at x = 0 are drawn twice.
        for (double x=0; x<=2.0; x+=Arabeske.settings.gridLinearStep)
        {                         
            drawLine(x, -3.0, x, 3.0);      
            drawLine(-x, -3.0, -x, 3.0);

            drawLine(-3.0, x, 3.0, x);      
            drawLine(-3.0, -x, 3.0, -x);
        }

        // One filled dot per lattice point. Cell (m, n) sits at the group's offset, plus m cell
        // widths and n skews across, and n cell heights up.
        for (int m = 0; m<Arabeske.settings.symmetryGroup.getColumnCount(); m++) 
        {
            for (int n = 0; n<Arabeske.settings.symmetryGroup.getRowCount(); n++) 
            {
                double x = Arabeske.settings.symmetryGroup.getOffsetX() + m * Arabeske.settings.symmetryGroup.getCellWidth() + 
                               n * Arabeske.settings.symmetryGroup.getSkew(); 

                double y = Arabeske.settings.symmetryGroup.getOffsetY() + n * Arabeske.settings.symmetryGroup.getCellHeight(); 


                // Same mapping as toScreenX and toScreenY but without the 0.1, then moved 3 pixels
                // so the 7-pixel dot is centred.
                graphics.fillArc((int)( bounds.x +  bounds.width / 2 +
                    x * bounds.height / 
                    Arabeske.settings.symmetryGroup.viewHeight(getZoom())) - 3, 

                    (int)(bounds.y +  bounds.height / 2 -  
                    y * bounds.height / 
                    Arabeske.settings.symmetryGroup.viewHeight(getZoom())) - 3, 
                    7, 7, 0, 360);

                // Draws a ring of small circles on the secondary centres around each point, starting
                // at the secondary angle. Its step must be positive or this loop never ends.
                for (double r = Arabeske.settings.symmetryGroup.getSecondaryAngle(); r < Math.PI * 2; r += Arabeske.settings.symmetryGroup.getSecondaryAngleStep())
                {
                    double nx = x + Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(r); 
                    double ny = y + Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(r);

                    // Open circles, so the secondary centres stand apart from the filled lattice
                    // dots.
                    graphics.drawArc((int)(bounds.x + 
                    bounds.width / 2 + 
                    nx * bounds.height / Arabeske.settings.symmetryGroup.viewHeight(getZoom())) - 3, 
                    (int)(bounds.y + bounds.height / 2 -
                    ny * bounds.height / Arabeske.settings.symmetryGroup.viewHeight(getZoom())) - 3,
 
                    7, 7, 0, 360);                    
                }
            }
        }        
    }

    public void drawSelectionBox(double x1, double y1, double x2, double y2)
    {

    } 

    public void drawCross(double x, double y)
    {

    }

    public void drawCircleCross(double x, double y)
    {

    }

    public void drawPoint(Drop drop)
    {

    }

    /**
     * An empty string here; GenerationRenderer returns scene data instead. CanvasPanel puts data 0
     * and 1 into its leak warning.
     */
    public Object getData(int i)
    {
        return "";
    }
}
