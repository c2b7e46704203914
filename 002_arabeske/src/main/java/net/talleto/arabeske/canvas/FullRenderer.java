package net.talleto.arabeske.canvas;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Drawable;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;
import net.talleto.arabeske.util.ArabeskeException;

/**
 * Like GenerationRenderer, but first paints the plain handle and collects its polygons ahead of
 * the painter output. Progress goes to the status line in localized text.
 */
public class FullRenderer extends GenerationRenderer
{
    public FullRenderer()
    {

    }

    public void paint()
    {
        try
        {
            graphics.setClip(bounds);
 
            Arabeske.polygons.clear();

            Arabeske.handle.clear();
            Painter p = new Painter();

            Arabeske.editor.statusLine.setText(I18n.loadBundle().getString("StatusLine-Generating") + " 1/4");
 
            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);
                s.paint(this, Arabeske.editor); 
            }

            Arabeske.editor.statusLine.setText(I18n.loadBundle().getString("StatusLine-Generating") + " 2/4");
 
            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);
                Arabeske.handle.add(s.getPath());
            }

            Arabeske.editor.statusLine.setText(I18n.loadBundle().getString("StatusLine-Generating") + " 3/4");

            for (int i=0; i<Arabeske.drawables.size(); i++)
            {
                Drawable s = (Drawable)Arabeske.drawables.elementAt(i);
                p.add(s.getHandle());
            }

            Arabeske.editor.statusLine.setText(I18n.loadBundle().getString("StatusLine-Generating") + " 4/4");

            // The copy is taken before painting and then put back as Arabeske.handle. Later steps
            // therefore work from the state before paint and collect ran.
            scene = Arabeske.handle.copy();
            Arabeske.handle.paint(this);            
            Arabeske.handle.collect(Arabeske.polygons);
            Arabeske.handle = scene;
 
            if (p.size() > 0)
            {
                // The painter works on a fresh copy. scene is what getData reads afterwards.
                scene = Arabeske.handle.copy();

                scene.apply(this, p);
                p.apply(scene, this);
                p.collect(Arabeske.polygons); 
            }

            drawItems();            
 
            Arabeske.editor.statusLine.setText("");            
        }
        catch (ArabeskeException ae)
        {     
            Arabeske.editor.statusLine.setText("");            
        }
    }
}
