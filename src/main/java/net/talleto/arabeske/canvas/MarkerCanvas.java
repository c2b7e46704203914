/*
 * Draws the blueprint view. paint clips to bounds and draws the grid when the preference is on. It
 * then renders each Adjustable, checking for a pause after each one, and finally has the symmetry
 * group paint its markers. The coloured line and shape methods serve as the callbacks for that
 * drawing.
 */
package net.talleto.arabeske.canvas;

import java.awt.Color;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.paint.Drop;
import net.talleto.arabeske.util.UtilityException;

/**
 * Editing view that also paints the lattice markers after the drawables and can draw filled marker
 * shapes. Drops are not drawn because drawPoint is empty.
 */
public class MarkerCanvas extends BlueprintRenderer
{
    public MarkerCanvas()
    {

    }

    public void paint()
    {
        try
        {
            graphics.setClip(bounds);

            // Grid visibility comes from preferences.gridVisible, not from settings.showGrid.
            if (Arabeske.preferences.gridVisible)
            {
                drawGrid(bounds);
            }
 
            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                
                s.render(this, Arabeske.settings);
                // Throws UtilityException once the owning canvas is paused. That abandons the
                // remaining drawables and the lattice markers.
                checkPaused();                                      
            }

            Arabeske.settings.symmetryGroup.paintMarkers(this);
        }
        catch (UtilityException e)
        {
            // A pause ends the pass with the calculation status cleared.
            Arabeske.settings.calculationStatus.setStatus("");            
        } 
    }

    /**
     * Sets the colour and leaves it set for whatever draws next.
     */
    public void drawRedLine(double x1, double y1, double x2, double y2)
    {
        graphics.setColor(Color.red);
        drawLine(x1, y1, x2, y2);
    }
 
    public void drawGreenLine(double x1, double y1, double x2, double y2)
    {
        graphics.setColor(Color.green);
        drawLine(x1, y1, x2, y2);
    }

    /**
     * Only orders 2, 3, 4 and 6 draw anything. Any other order still changes the colour to the
     * series colour picked by color, but draws nothing.
     */
    public void drawShape(double dx, double dy, int order, int color)
    {
        graphics.setColor(Arabeske.getSeriesColor(color));

        int x = toScreenX(dx);
        int y = toScreenY(dy);

        // circle
        if (order == 2)
        {
            graphics.fillArc(x-10, y-10, 20, 20, 0, 360);
        }

        // triangle
        if (order == 3)
        {
            // Points up: the apex is 10 pixels above the centre, and the base corners are 9 to
            // each side and 5 below, close to a triangle inside a radius-10 circle.
            int x_arr[] = new int[3];
            int y_arr[] = new int[3];

            x_arr[0] = x;
            y_arr[0] = y-10;
            x_arr[1] = x + 9;
            y_arr[1] = y+5;
            x_arr[2] = x - 9;
            y_arr[2] = y+5;

            graphics.fillPolygon(x_arr, y_arr, 3);
        }

        // square
        if (order == 4)
        {
            graphics.fillRect(x-10, y-10, 20, 20);
        }

        // hexagon
        if (order == 6)
        {
            // Corners at radius 10 with points at top and bottom, using the same 9 and 5 offsets
            // as the triangle.
            int x_arr[] = new int[6];
            int y_arr[] = new int[6];

            x_arr[0] = x;
            y_arr[0] = y+10;
            x_arr[1] = x + 9;
            y_arr[1] = y+5;
            x_arr[2] = x + 9;
            y_arr[2] = y-5;
            x_arr[3] = x ;
            y_arr[3] = y-10;
            x_arr[4] = x - 9;
            y_arr[4] = y-5;
            x_arr[5] = x - 9;
            y_arr[5] = y+5;

            graphics.fillPolygon(x_arr, y_arr, 6);
        }
    }
    
    /**
     * Left empty so drops are not drawn in this view.
     */
    public void drawPoint(Drop drop)
    {
          
    }
}
