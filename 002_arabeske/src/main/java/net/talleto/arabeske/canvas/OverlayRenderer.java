/*
 * A SelectionRenderer that leaves paint points undrawn, since its drawItem is empty.
 */
package net.talleto.arabeske.canvas;

import net.talleto.arabeske.paint.PaintPoint;

public class OverlayRenderer extends SelectionRenderer
{
    public OverlayRenderer()
    {

    }

    public void drawItem(PaintPoint i)
    {
          
    }
}
