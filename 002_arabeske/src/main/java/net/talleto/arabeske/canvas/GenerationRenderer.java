package net.talleto.arabeske.canvas;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Drawable;
import net.talleto.arabeske.Handle;
import net.talleto.arabeske.Polygon;
import net.talleto.arabeske.ShapeTree;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;
import net.talleto.arabeske.util.ArabeskeException;

/**
 * Builds the handle from the drawables' paths, lets the painter fill a copy of it, draws the
 * collected polygons, then draws the drawables on top.
 */
public class GenerationRenderer extends Canvas
{
    protected Handle scene;

    public GenerationRenderer()
    {

    }

    public void paint()
    {
        try
        {
            graphics.setClip(bounds);
 
            // The shared polygon list and handle are emptied so nothing from the previous pass is
            // kept.
            Arabeske.polygons.clear();

            Arabeske.handle.clear();
            Painter p = new Painter();

            Arabeske.editor.statusLine.setText("Generating 1/4");

            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);
                s.paint(this, Arabeske.editor);
            }

            Arabeske.editor.statusLine.setText("Generating 2/4");

            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);
                Arabeske.handle.add(s.getPath());
            }

            Arabeske.editor.statusLine.setText("Generating 3/4");

            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);
                p.add(s.getHandle());
            }

            // Only runs when some drawable supplied a handle. Otherwise scene keeps its earlier
            // value and polygons stays empty.
            if (p.size() > 0)
            {
                Arabeske.editor.statusLine.setText("Generating 4/4");

                scene = Arabeske.handle.copy();

                scene.apply(this, p);
                p.apply(scene, this);
                p.collect(Arabeske.polygons);
            }
            
            // Items are drawn before the second drawable pass so that the drawables end up on top
            // of them.
            drawItems();

            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);
                s.paint(this, Arabeske.editor);
            }
            
            Arabeske.editor.statusLine.setText("");            
        } 
        catch (ArabeskeException ae)
        {     
            Arabeske.editor.statusLine.setText("");            
        }
    }

    /**
     * Rebuilds Arabeske.shapeTree on every call. Polygons with no points, curved polygons without
     * segments, and polygons lying wholly outside the view enlarged by 10% are left out. Example:
     * with viewWidth 4.0 the limit is 2.2, so bounds starting at x 2.3 are skipped.
     */
    protected void drawItems()
    {
        Arabeske.editor.statusLine.setText(I18n.loadBundle().getString("StatusLine-Drawing"));
 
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
 
            if (s.getBounds().x > (Arabeske.editor.lattice.viewWidth() / 2.0 * 1.1))
            {
                continue;
            }

            if (s.getBounds().y > (Arabeske.editor.lattice.viewHeight() / 2.0 * 1.1))
            {
                continue;
            }

            if ((s.getBounds().x + s.getBounds().width) < 
                  -(Arabeske.editor.lattice.viewWidth() / 2.0 * 1.1))           
            {
                continue;
            }

            if ((s.getBounds().y + s.getBounds().height) < 
                  -(Arabeske.editor.lattice.viewHeight() / 2.0 * 1.1))           
            {
                continue;
            }


            Arabeske.shapeTree.insert(s);
        }
 
        // The default polygon is always inserted, after all the others.
        Arabeske.shapeTree.insert(Polygon.createDefault());
 
        Arabeske.shapeTree.paint(this, Arabeske.editor);
    }

    /**
     * Reads from the scene set by the last painter step.
     */
    public Object getData(int i)
    {
        return scene.getData(i);
    }
}
