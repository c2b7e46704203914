package net.talleto.arabeske.canvas;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;
import net.talleto.arabeske.util.UtilityException;

/**
 * Like GenerationRenderer, but first paints the plain Arabeske.scene and collects its polygons in
 * Arabeske.polygons before the painter output. Progress goes to the status line in localized text.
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

            Arabeske.scene.clear();
            Painter p = new Painter();

            Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Generating") + " 1/4");
 
            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                s.render(this, Arabeske.settings); 
            }

            Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Generating") + " 2/4");
 
            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                Arabeske.scene.addAll(s.getSegments());
            }

            Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Generating") + " 3/4");

            for (int i=0; i<Arabeske.linkList.size(); i++)
            {
                Adjustable s = (Adjustable)Arabeske.linkList.elementAt(i);
                p.addAllPoints(s.getPainter());
            }

            Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Generating") + " 4/4");

            // The copy is taken before painting and then put back as Arabeske.scene. Later steps
            // therefore work from the state before paint and collect ran.
            scene = Arabeske.scene.deepCopy();
            Arabeske.scene.interlace(this);            
            Arabeske.scene.transformAll(Arabeske.polygons);
            Arabeske.scene = scene;
 
            if (p.size() > 0)
            {
                // The painter works on a fresh copy. scene is what getData reads afterwards.
                scene = Arabeske.scene.deepCopy();

                scene.texture(this, p);
                p.applyTextures(scene, this);
                p.copyTexturesTo(Arabeske.polygons); 
            }

            drawItems();            
 
            Arabeske.settings.calculationStatus.setStatus("");            
        }
        catch (UtilityException e)
        {     
            Arabeske.settings.calculationStatus.setStatus("");            
        }
    }
}
