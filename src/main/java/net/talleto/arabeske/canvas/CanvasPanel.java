/*
 * The AWT component the drawing is shown in. Mouse events are turned into model coordinates and
 * passed to the selected Adjustable. Rendering runs on its own thread: it draws the scene into an
 * off-screen buffer through a Canvas renderer and asks AWT to repaint, and paint copies the buffer
 * to the screen. The panel is the renderer's CanvasListener, so pause, pressKey and the paused
 * flag can stop a pass partway, and redraw requests made during a pass become one more pass at its
 * end. drawing, paused and the wait and notify handshake share this object's monitor.
 */
package net.talleto.arabeske.canvas;

import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.SegmentSet;
import net.talleto.arabeske.ShapeTree;
import net.talleto.arabeske.config.ZoomModel;
import net.talleto.arabeske.i18n.I18n;

public class CanvasPanel extends java.awt.Canvas implements Runnable, CanvasListener
{
    public SegmentSet scene;   /* The current drawing */

    /**
     * The part of the panel the renderer draws into, fitted to the view's aspect ratio by
     * drawScene. It stays null until the first pass, and handleEvent ignores events until then.
     */
    public Rectangle drawArea;
    /**
     * Panel bounds at the last drawScene; paint compares the current size with them to decide
     * whether the buffer still fits.
     */
    private Rectangle lastBounds;
 
    /**
     * Last pointer position in model units times 1000, truncated to int.
     */
    private int mouseX, mouseY;
 
    /**
     * Used only for the version line drawn on the first pass.
     */
    private static final Font FONT = new Font("courier", Font.BOLD, 18);
    private boolean showInfo = true;

    /**
     * Thread of the latest pass; each startDrawing replaces it.
     */
    private Thread drawThread = null;
    /**
     * Set by redraw while a pass runs; run reads it to loop once more.
     */
    private boolean repaintPending = false;

    /**
     * Passed on as the renderer's mode. handleEvent also reads it: 0 ignores a mouse down, 100000
     * selects, and a hit sets 100001.
     */
    public int mode = 0;

    /**
     * The zoom factor of the view; its panel is the zoom combo shown in the config window.
     */
    private ZoomModel zoom = new ZoomModel(0.5);

    /**
     * Off-screen image each pass draws into; startDrawing recreates it when the panel size
     * changes.
     */
    public Image buffer = null;

    /**
     * Set by pause and pressKey and cleared only when startDrawing begins a new pass. The renderer
     * reads it through isPaused.
     */
    private boolean paused = false;
    private boolean drawing = false;   /* set while a started drawThread has not ended its run */
    /**
     * Set by paint, so run knows its repaint request has reached the screen.
     */
    private boolean painted = false;
    /**
     * Set by pressKey; releaseKey starts a pass only while it is set.
     */
    private boolean keyPressed = false;

    /**
     * True when the current settings mode is not one that takes mouse input, so mouse down, drag
     * and up stop early.
     */
    private boolean consumeFurtherEvents = false; 

    public CanvasPanel()
    {
        // drawScene reads this message flag to decide whether to show the leak warning.
        Arabeske.messageFlags.ensureFlag("Canvas-Msg-Leak");
        // Any change to the zoom model redraws the panel.
        zoom.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                redraw();
            }
        });
    }

    /**
     * Handles every AWT event on the panel and returns true in each case. The shift state goes to
     * settings first. Only in modes 'b', 'p' and 'h' is the pointer converted to model coordinates
     * and shown, and only then do move, down, drag and up reach the selected Adjustable, which
     * triggers a redraw when it reports a change. In any other mode the coordinates are blanked.
     */
    public boolean handleEvent(Event e)
    {                               
        consumeFurtherEvents = false;
 
        if (drawArea == null)
        {
            return true;
        }

        // Every event, not just mouse events, passes on the shift state.
        if (e.shiftDown())
        {
            Arabeske.settings.pressKey();       
        }
        else
        {
            Arabeske.settings.releaseKey();
        }

        Rectangle r = drawArea;
 
        if ((Arabeske.settings.getMode() != 'b') &&
            (Arabeske.settings.getMode() != 'p') &&
            (Arabeske.settings.getMode() != 'h'))
        {
            Arabeske.settings.setCoordinates("", "");
            consumeFurtherEvents = true;
        }
        else
        {
            // Integer arithmetic runs until the multiply by viewHeight, so the division truncates
            // first. Example: drawArea x 100, width 600, height 600, viewHeight 4 and e.x 550 give
            // 150000 / 600 = 250, times 4 = 1000, which is model x 1.0 and matches toScreenX.
            mouseX = (int)(1000 * (e.x - r.x - r.width / 2) / 
                               r.height * Arabeske.settings.symmetryGroup.viewHeight(getZoom()));

            // Negated because screen y grows downward and model y grows upward.
            mouseY = (int)(-1000 * (e.y - r.y -  r.height / 2) / 
                             r.height * Arabeske.settings.symmetryGroup.viewHeight(getZoom()));

            Arabeske.settings.setCoordinates(String.valueOf(mouseX), String.valueOf(mouseY));

            if (e.id == Event.MOUSE_MOVE && Arabeske.settings.getSelectedCp() != null)
            {
                // Divided by 1000 to give the selected Adjustable model units again.
                if (Arabeske.settings.getSelectedCp().mouseMoved(mouseX / 1000.0, mouseY / 1000.0))
                {
                    {
                        redraw();
                    }
                }
            }
        }

        if (e.id == Event.MOUSE_DOWN)
        {
            if (consumeFurtherEvents)
            {
                return true;
            }

            // In mode 0 a mouse down reaches no tool at all.
            if (mode == 0)
            {
                return true;
            }

// Select the nearest drawable within reach

            if (mode == 100000)
            {
                double proximity = 1e6;
 
                Adjustable selection = null;
                for (int k=0; k<Arabeske.linkList.size(); k++)
                {
                    double d;
                    Adjustable s = (Adjustable)Arabeske.linkList.elementAt(k);

                    d = s.distanceTo(mouseX / 1000.0, mouseY / 1000.0);

                    if (d < proximity)
                    {
                        if (!(d > Arabeske.settings.selectionSensitivity))
                        {                                
                            proximity = d;
                            selection = s;
                        }                        
                    }
                }

                // With a distance below 1e5 accepted, mode becomes 100001 and the hit is selected.
                // Otherwise mode returns to 0, the selected symbol and Cp are cleared, settings
                // are refreshed, and the panel redraws.
                if (proximity < 1e5)
                {
                    mode = 100001;
                    if (selection != null)
                    {
                        selection.setSelected(true); 
                        Arabeske.settings.setSelectedCp(selection);
                    }
                }
                else
                {
                    mode = 0;
                    Arabeske.settings.setSelectedSymbol(null);
                    Arabeske.settings.setSelectedCp(null);
                    Arabeske.settings.refresh();

                    {
                        redraw();           
                    }    
                }
            }

            // The selected Adjustable, newly picked or already selected, then gets the press.
            // Result 1003 clears the selection, runs this whole handler again on the same event
            // and redraws; 1001 stops here. Any other result falls through to the drag and up
            // checks, which this event's id does not match.
            if (Arabeske.settings.getSelectedCp() != null)
            {
                int result = 
                      Arabeske.settings.getSelectedCp().mousePressed(mouseX / 1000.0, 
                                       mouseY / 1000.0);
                if (result == 1003)
                {                            
                    Arabeske.clearSelection();

                    handleEvent(e);

                    {
                        redraw();           
                    }    

                    return true;
                }
                if (result == 1001)
                {
                    return true;
                }              
            }
        }

        if (e.id == Event.MOUSE_DRAG)
        {
            if (consumeFurtherEvents)
            {
                return true;
            }

            // Drag and release go only to the selected Adjustable, and each redraws when it
            // returns true.
            if (Arabeske.settings.getSelectedCp() != null)
            {
                if (Arabeske.settings.getSelectedCp().mouseDragged(mouseX / 1000.0, 
                                             mouseY / 1000.0))
                {
                    {
                        redraw();           
                    }    
                }
            }
        }
 
        if (e.id == Event.MOUSE_UP)
        {
            if (consumeFurtherEvents)
            {
                return true;
            }

            if (Arabeske.settings.getSelectedCp() != null)
            {
                if (Arabeske.settings.getSelectedCp().mouseReleased(mouseX / 1000.0, 
                                             mouseY / 1000.0))
                {
                    {
                        redraw();           
                    }    
                }
            }
        }

        return true;
    }

    /**
     * Blocks on this monitor until run() ends, clears drawing and calls notifyAll; returns at once
     * if it has already ended. Setting paused makes the renderer's checkPaused throw, which
     * shortens the wait. An interrupt also ends the wait.
     */
    public synchronized void pause()
    {
        // Also set when no pass is running, so a stale value stays until the next startDrawing
        // clears it.
        paused = true;
        
        try
        {
            // paused is set again for a pass that another caller started meanwhile.
            while (drawing) { paused = true; wait(); }
        }
        catch (InterruptedException e)
        {
             
        }
    }
 
    /**
     * While a pass is alive, this only marks a repaint as pending, and run loops once more before
     * ending. Otherwise it starts a new pass.
     */
    public void redraw()
    {
        if (drawThread != null)
        {
            if (drawThread.isAlive())
            {
                repaintPending = true;
                return;
            }        
        }

        startDrawing();
    }
 
    /**
     * Does nothing while Arabeske.loading is set. A running pass is paused and awaited before
     * the buffer is replaced and a new thread started.
     */
    public void startDrawing()
    {
        if (Arabeske.loading) return;

        if (drawThread != null)
        {
            if (drawThread.isAlive())
            {
                pause();
            }
        };

        // The buffer is created on first use and replaced whenever the panel size differs from it,
        // so each pass draws at the current size.
        if (buffer == null)
        {
            buffer = createImage(getSize().width, getSize().height);
        } else if 
           ((getSize().width != buffer.getWidth(null)) ||
            (getSize().height != buffer.getHeight(null))) 
        {
            buffer = createImage(getSize().width, getSize().height);
        }

        drawThread = new Thread(this, "Drawing Thread");
        // paused is cleared only after the old pass has ended, so the new thread does not inherit
        // its stop. drawing is set before start, so a pause() called right after still waits for
        // this pass.
        paused = false;
        drawing = true;
 
	drawThread.start();
    }

    /**
     * Runs one pass per pending request. Each pass clears the buffer to settings colour 0, renders
     * the scene into it, asks AWT to repaint, and polls every 10 ms until paint has run or a pause
     * is requested.
     */
    public void run()
    {          
        // Only the thread created in startDrawing runs the body; a call to run() from any other
        // thread returns at once.
        if (Thread.currentThread() != drawThread) return;
 
        // Seeds the loop so the first pass runs.
        repaintPending = true;

        // A pause ends the loop even with a request pending. That request is then dropped until
        // something calls redraw or startDrawing again.
        while (repaintPending && !paused)
        {
            repaintPending = false;

            Graphics g = buffer.getGraphics();
            g.setColor(Arabeske.settings.getColor(0));
            g.fillRect(0, 0, buffer.getWidth(null),
                             buffer.getHeight(null));

            drawScene(this, g);
        
            painted = false;
            // repaint returns at once. The wait below keeps the next pass from clearing the buffer
            // before paint has copied this one.
            repaint();

            while (!painted && !paused)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    ;
                }
            }

        }
 
        // The flag changes under the monitor, so pause(), which waits on it, wakes and sees the
        // new value.
        synchronized (this)
        {
            drawing = false;
            notifyAll(); 
        }
    }
 
    /**
     * Overrides AWT's default update, which fills the component with its background before
     * painting, so the buffer is copied without a blank frame in between.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Copies the buffer when the size of Arabeske.canvas matches the bounds of the last pass;
     * otherwise it starts a new pass at the new size instead. painted is set either way, releasing
     * run's wait.
     */
    public void paint(Graphics g)
    {
        Rectangle oldbounds = lastBounds;
        Rectangle newbounds = Arabeske.canvas.getBounds();

	if (buffer != null && (oldbounds != null) && 
            (oldbounds.width == newbounds.width) &&
            (oldbounds.height == newbounds.height))
        {
            g.drawImage(buffer, 0, 0, null);
        } else
        {
            // On the event thread this may block in pause() until a running pass ends. The pause
            // it sets also breaks that pass's wait for painted, so the wait ends.
            startDrawing();
        } 

        painted = true;

        Arabeske.settings.refresh();
    }

    /**
     * The CanvasListener check that the renderer polls through checkPaused; drawScene reads it too
     * before rendering.
     */
    public synchronized boolean isPaused()
    {
        return paused;
    }

    /**
     * Stops a running pass: the renderer's next checkPaused throws and its thread ends. Nothing
     * is drawn again until releaseKey or a redraw.
     */
    public void pressKey()
    {
        keyPressed = true;
        // Kept in a local so the join targets the thread that was running, even if drawThread is
        // replaced meanwhile.
        Thread running = drawThread;

        if (running != null && running.isAlive())
        {
            synchronized (this)
            {
                paused = true;
            }

            // join cannot miss a notify sent just before it starts waiting
            try
            {
                running.join();
            }
            catch (InterruptedException e)
            {

            }
        }
    }

    /**
     * Starts a fresh pass after pressKey; without a pressKey before it, does nothing.
     */
    public void releaseKey()
    {
        if (keyPressed)
        {
            keyPressed = false;
            startDrawing();
        }
    }

    /**
     * The zoom factor of the view (1, 2/3, 1/2, 1/3 or 1/4).
     */
    public double getZoom()
    {
        return zoom.getZoom();
    }

    /**
     * The zoom model's component; changes made through it redraw via the observer added in the
     * constructor.
     */
    public java.awt.Component getPanel()
    {
        return zoom.getPanel();
    }

    public Image getImage()
    {
        // The buffer itself: null before the first pass, and possibly partly drawn while a pass
        // runs.
        return buffer;
    }

    /**
     * Fits drawArea to the lattice aspect ratio and fills the leftover bands with the background.
     * Example: bounds 800x600 with a square view is wider than needed, so drawArea becomes x 100,
     * width 600, with bands over 0..100 and 700..800.
     */
    public void drawScene(CanvasPanel canvas, Graphics g)
    {
        Canvas c;
        Rectangle bounds = canvas.getBounds();
 
        // Both fields are set on the canvas passed in, which run passes as this panel. drawArea
        // starts as the full bounds, and one dimension is then shrunk.
        canvas.drawArea = new Rectangle(bounds);
        canvas.lastBounds = new Rectangle(bounds);

        g.setColor(getBackground());

        // Compares bounds.width / bounds.height with viewWidth / viewHeight by cross-multiplying,
        // with no division. True means the panel is wider than the view, so the area is centred
        // across.
        if (bounds.width *
             Arabeske.settings.symmetryGroup.viewHeight(getZoom()) >
                    bounds.height * Arabeske.settings.symmetryGroup.viewWidth(getZoom()))
        {                
            canvas.drawArea.x = 
                (int)((bounds.width -
                       canvas.drawArea.height *
                       Arabeske.settings.symmetryGroup.viewWidth(getZoom()) /
                       Arabeske.settings.symmetryGroup.viewHeight(getZoom())) / 2.0);

            canvas.drawArea.y = 0;

            canvas.drawArea.width =
                (int)(canvas.drawArea.height *
                      Arabeske.settings.symmetryGroup.viewWidth(getZoom()) / 
                      Arabeske.settings.symmetryGroup.viewHeight(getZoom()));

            g.fillRect(0, 0, canvas.drawArea.x,
                       bounds.height);

            // The right band starts at drawArea's right edge and is given the full width; the part
            // past the buffer is not drawn.
            g.fillRect(canvas.drawArea.x +
                       canvas.drawArea.width, 0,
                       bounds.width, bounds.height);       
        }
        else
        {   
            // Panel narrower than the view, or equal: full width, centred vertically. Example:
            // 600x800 with a square view gives y (800 - 600) / 2 = 100 and height 600, with bands
            // above and below.
            canvas.drawArea.x = 0;
 
            canvas.drawArea.y =
                 (int)((bounds.height -
                        canvas.drawArea.width * 
                        Arabeske.settings.symmetryGroup.viewHeight(getZoom())
                        / Arabeske.settings.symmetryGroup.viewWidth(getZoom())) / 2.0);           

            canvas.drawArea.height = 
                (int)(canvas.drawArea.width * 
                      Arabeske.settings.symmetryGroup.viewHeight(getZoom())
                      / Arabeske.settings.symmetryGroup.viewWidth(getZoom()));
                       
            g.fillRect(0, 0, 
                       bounds.width,
                       canvas.drawArea.y);

            g.fillRect(0, canvas.drawArea.y +
                            canvas.drawArea.height,
                              bounds.width,
                              bounds.height);
        }

        // A yield and a pause check before any renderer is built, so a pause requested during
        // fitting skips rendering entirely.
        Thread.yield();

        if (isPaused()) 
        {
            return;
        }

        c = null;
        // Set before the pass. GenerationRenderer's drawItems replaces it with a new tree, and the
        // check after rendering reads whichever tree is current by then.
        Arabeske.shapeTree = ShapeTree.getInstance();

        // In modes 'f' and 'i', the renderer draws into an image of drawArea*2*getZoom(), and
        // that image is tiled over drawArea with one tile centred. At scale 0.25 and a
        // 600x600 area, 300x300 tiles repeat 2x2. At 0.5 the image would equal drawArea, so the
        // direct branch is used instead.
        if ((Arabeske.settings.getMode() == 'f' ||
            Arabeske.settings.getMode() == 'i') &&
            (getZoom() != 0.5)) 

        {
            Rectangle r;
            BufferedImage image;

            r = new Rectangle(0, 0,
                      (int)(canvas.drawArea.width * 2 *
                              getZoom()),
                      (int)(canvas.drawArea.height * 2 *
                              getZoom()));

            image = new BufferedImage(r.width, r.height,
                                      BufferedImage.TYPE_INT_RGB);
 
            // mode is passed as the renderer's mode.
            c = Canvas.create(image.createGraphics(), r,
                              mode, 
                              Arabeske.settings.getModeState(), getZoom());
            // The panel becomes the listener, so its paused flag can stop the renderer.
            c.setListener(canvas);
            c.paint();
 
            // The copy is moved so one tile sits centred in drawArea. TexturePaint anchors its
            // tiling at this rectangle and repeats it in both directions.
            r = new Rectangle(r);
 
            r.x = canvas.drawArea.x + 
                    (canvas.drawArea.width - r.width) / 2;

            r.y = canvas.drawArea.y +
                   (canvas.drawArea.height - r.height) / 2;

            Graphics2D g2 = (Graphics2D)g;
            g2.setPaint( new TexturePaint(image, r) );
            g2.fillRect( canvas.drawArea.x, 
                         canvas.drawArea.y,
                         canvas.drawArea.width,
                         canvas.drawArea.height);

        }
        else
        {
            c = Canvas.create(g,
                              canvas.drawArea, mode, 
                              Arabeske.settings.getModeState(), getZoom());
            c.setListener(canvas);
            c.paint();
        } 

        // scene must be set before the first pass, since its size is read here.
        Arabeske.settings.setSegments(String.valueOf(canvas.scene.size()));

        // Only the first pass that gets this far draws the version line, 20 pixels in from the
        // renderer's bounds. In the tiled branch those bounds start at 0,0, not at drawArea.
        if (canvas.showInfo)
        {
           char[] text = new char[256];

           String version = "Arabeske " + Arabeske.getAppVersion() +
                " on java V" + System.getProperty("java.version");

           canvas.showInfo = false;

           g.setColor(Color.white);
           g.setFont(FONT);

           version.getChars(0, version.length(), text, 0);
           g.drawChars(text, 0, version.length(), 
               c.bounds.x + 20, c.bounds.y + 20);
        }

        // The warning appears only when the tree reports a change and the message flag is still
        // on.
        if (Arabeske.shapeTree != null)
        {
            if (Arabeske.shapeTree.isChanged())
            {
                if (Arabeske.messageFlags.getFlag("Canvas-Msg-Leak"))
                {
                    // Shown from the event thread, which may itself wait in pause() for this pass.
                    final Canvas leaking = c;
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            showLeakWarning(leaking);
                        }
                    });
                }
            }
        }
    }

    /**
     * A modal dialog on the event thread; the pass that found the leak does not wait for it. It
     * lists items 0 and 1 of the shape tree and the renderer's data 0 and 1. Ticking the checkbox
     * disables later warnings.
     */
    private void showLeakWarning(Canvas c)
    {
        // A null renderer shows nothing.
        if (c == null) return;
        JPanel p = new JPanel();

        // Three localized pieces, with the two slots and the two data items placed between them as
        // list items.
        String l = I18n.loadBundle().getString("Canvas-HTML-Leak1") +  
                   Arabeske.shapeTree.getSlot(0) +
                       "<LI>" + Arabeske.shapeTree.getSlot(1) + "</UL>" +
                       I18n.loadBundle().getString("Canvas-HTML-Leak2") +
                       c.getData(0) + "<LI>" + c.getData(1) + 
                       I18n.loadBundle().getString("Canvas-HTML-Leak3"); 


        JLabel label = new JLabel(l);

        JCheckBox noMore = new JCheckBox(
                    I18n.loadBundle().getString("Prefs-Messages-Remove-Msg"));
           
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.add(label);
        p.add(noMore);
           
        // Blocks the event thread until the user closes the dialog.
        JOptionPane.showMessageDialog(null,
            p, I18n.loadBundle().getString("Canvas-Msg-Leak"),
            JOptionPane.WARNING_MESSAGE);

        // The choice is saved with the preferences at once, and a second dialog follows.
        if (noMore.isSelected())
        {
            Arabeske.messageFlags.setFlag("Canvas-Msg-Leak", false);
            Arabeske.preferences.saveSettings();
            JOptionPane.showMessageDialog(null,
                I18n.loadBundle().getString("Prefs-Messages-Reallow-Msg"), 
                I18n.loadBundle().getString("Prefs-Messages-Msg-Removed"),
                JOptionPane.INFORMATION_MESSAGE);
        }            
    }
}
