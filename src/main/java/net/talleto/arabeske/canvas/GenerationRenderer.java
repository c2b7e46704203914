/*
 * Turns the Adjustables in Arabeske.linkList into filled shapes, in steps reported on the status
 * line. Each Adjustable first renders onto this renderer; then their segments are gathered into
 * Arabeske.scene and their painter points are merged. When there are points, a textured copy of
 * the scene fills Arabeske.polygons. drawItems draws the polygons inside the view through a new
 * shape tree, and a second render puts the Adjustables on top.
 */
package net.talleto.arabeske.canvas;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.SegmentSet;
import net.talleto.arabeske.Polygon;
import net.talleto.arabeske.ShapeTree;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;
import net.talleto.arabeske.util.UtilityException;

/**
 * Builds Arabeske.scene from the drawables' segments, lets the painter fill a copy of it, draws the
 * collected Arabeske.polygons, then draws the drawables on top.
 */
public class GenerationRenderer extends Canvas
{
    /**
     * Only the painter step replaces this. A pass without painter points leaves what it held
     * before, which is empty on a new renderer.
     */
    protected SegmentSet scene = new SegmentSet();

    public GenerationRenderer()
    {

    }

    public void paint()
    {
        try
        {
            // Confines all drawing in this pass to the target rectangle.
            graphics.setClip(bounds);
 
            // Arabeske.polygons and Arabeske.scene are emptied so nothing from the previous pass is
            // kept.
            Arabeske.polygons.clear();

            Arabeske.scene.clear();
            Painter p = new Painter();

            Arabeske.settings.calculationStatus.setStatus("Generating 1/4");

            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                // getSegments and getPainter are read only after every Adjustable has rendered.
                s.render(this, Arabeske.settings);
            }

            Arabeske.settings.calculationStatus.setStatus("Generating 2/4");

            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                Arabeske.scene.addAll(s.getSegments());
            }

            Arabeske.settings.calculationStatus.setStatus("Generating 3/4");

            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                p.addAllPoints(s.getPainter());
            }

            // Only runs when some getPainter() supplied points. Otherwise scene stays empty and
            // Arabeske.polygons stays empty.
            if (p.size() > 0)
            {
                Arabeske.settings.calculationStatus.setStatus("Generating 4/4");

                // Texturing works on the copy that deepCopy returns, and the result is copied into
                // Arabeske.polygons.
                scene = Arabeske.scene.deepCopy();

                scene.texture(this, p);
                p.applyTextures(scene, this);
                p.copyTexturesTo(Arabeske.polygons);
            }
            
            // The polygons are drawn before the second render, so the Adjustables appear over the
            // fills.
            drawItems();

            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                s.render(this, Arabeske.settings);
            }
            
            Arabeske.settings.calculationStatus.setStatus("");            
        } 
        catch (UtilityException e)
        {     
            Arabeske.settings.calculationStatus.setStatus("");            
        }
    }

    /**
     * Builds a new shape tree each pass. It skips polygons with no x coordinates, polygons with
     * curves but no segments, and polygons whose bounds lie wholly beyond any side of the view's
     * half-width or half-height times 1.1. Example: viewWidth 4 puts the side limits at 2.2, so
     * bounds starting at x 3 or ending at x -3 are skipped.
     */
    protected void drawItems()
    {
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Drawing"));
 
        Arabeske.shapeTree = new ShapeTree();
 
        for (int i=0; i<Arabeske.polygons.size(); i++)
        {
            Polygon s = (Polygon)Arabeske.polygons.elementAt(i);
 
            if (s.xs.size() == 0)
            {
                continue;
            }
 
            if (s.hasCurves() && s.segments.size() == 0)
            {
                continue;
            }
 
            if (s.getBounds().x > (Arabeske.settings.symmetryGroup.viewWidth(getZoom()) / 2.0 * 1.1))
            {
                continue;
            }

            if (s.getBounds().y > (Arabeske.settings.symmetryGroup.viewHeight(getZoom()) / 2.0 * 1.1))
            {
                continue;
            }

            if ((s.getBounds().x + s.getBounds().width) < 
                  -(Arabeske.settings.symmetryGroup.viewWidth(getZoom()) / 2.0 * 1.1))           
            {
                continue;
            }

            if ((s.getBounds().y + s.getBounds().height) < 
                  -(Arabeske.settings.symmetryGroup.viewHeight(getZoom()) / 2.0 * 1.1))           
            {
                continue;
            }


            Arabeske.shapeTree.addShape(s);
        }
 
        // Added after culling, so the default polygon is never culled.
        Arabeske.shapeTree.addShape(Polygon.createDefault());
 
        Arabeske.shapeTree.draw(this, Arabeske.settings);
    }

    /**
     * Reads from the scene set by the last painter step; without one, from the empty scene.
     */
    public Object getData(int i)
    {
        return scene.getClosestPairStyle(i);
    }
}
