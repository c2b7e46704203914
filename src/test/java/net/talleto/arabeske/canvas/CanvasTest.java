package net.talleto.arabeske.canvas;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;
import net.talleto.arabeske.Node;
import net.talleto.arabeske.config.InterlaceObserver;
import net.talleto.arabeske.i18n.I18n;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Render passes per display mode, Shift stopping a pass, the status line and mouse dispatch of the canvas (needs a display). */
public class CanvasTest {

    /**
     * Pixels of this colour are counted; only the low 24 bits of getRGB are compared, so alpha
     * never matters.
     */
    private static final int ORANGE = 0xff8000;

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @Before
    public void load() throws Exception {
        load(DocumentTest.SAMPLE);
        onEdt(() -> Arabeske.settings.setMode('b'));
        // no drawing thread of the window may run beside the passes of a test
        Arabeske.canvas.pressKey();
    }

    @After
    public void leave() {
        Arabeske.settings.setSelectedCp(null);
        Arabeske.canvas.mode = 0;
        Arabeske.settings.setMode('b');
    }

    /**
     * Switches to mode, paints an off-screen 300 x 300 canvas of that mode and counts the pixels
     * that have exactly rgb.
     */
    private static int countColour(char mode, int rgb) {
        Arabeske.settings.setMode(mode);
        // The mode change starts a window pass; this stops it so only the off-screen paint draws.
        Arabeske.canvas.pressKey();
        assertEquals(mode, Arabeske.settings.getMode());
        BufferedImage im = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Canvas c = Canvas.create(im.createGraphics(), new Rectangle(0, 0, 300, 300), 0,
            Arabeske.settings.getModeState(), Arabeske.canvas.getZoom());
        c.paint();
        int n = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                if ((im.getRGB(x, y) & 0xffffff) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void eachModeDrawsItsOwnPicture() {
        int blueprint = countColour('b', ORANGE);
        int preview = countColour('p', ORANGE);
        int help = countColour('h', ORANGE);
        int fin = countColour('f', ORANGE);
        int interlace = countColour('i', ORANGE);
        // blueprint shows the texture drops; preview and help leave them out
        assertTrue(blueprint > 0);
        assertEquals(0, preview);
        assertEquals(0, help);
        // final and interlace fill the texture's regions
        assertTrue(fin > 5 * blueprint);
        assertTrue(interlace > 5 * blueprint);
        // every mode draws something on the black background
        for (char m : "bphfi".toCharArray()) {
            // Fewer black pixels than the 90000 in the image means at least one pixel was drawn.
            assertTrue(m + " drew nothing", 300 * 300 > countColour(m, 0));
        }
    }

    /** Loads doc on the event thread, as the program's own loads reach the panels. */
    private static void load(String doc) throws Exception {
        // An assertion failing inside invokeAndWait comes back wrapped in an
        // InvocationTargetException, so it still fails the test.
        onEdt(() -> assertTrue(Arabeske.loadFile(doc)));
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * A snapshot of the live threads named "Drawing Thread"; a thread that starts or ends after
     * the call is not reflected.
     */
    private static Set<Thread> drawing() {
        Set<Thread> alive = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && "Drawing Thread".equals(t.getName())) alive.add(t);
        return alive;
    }

    /** Whether t is still inside its pass: its run has a callee (drawScene, the wait for paint). */
    private static boolean inPass(Thread t) {
        StackTraceElement[] stack = t.getStackTrace();
        // Starts at 1: run at index 0 is the innermost frame, so run then has no callee and counts
        // as outside the pass.
        for (int i = 1; i < stack.length; i++)
            if (CanvasPanel.class.getName().equals(stack[i].getClassName()) && "run".equals(stack[i].getMethodName())) return true;
        return false;
    }

    private static void move(int x, int y, int modifiers) {
        // Dispatched directly on the calling thread, not through the event queue.
        Arabeske.canvas.handleEvent(new Event(Arabeske.canvas, 0, Event.MOUSE_MOVE, x, y, 0, modifiers));
    }

    @Test
    public void modeChangeStopsTheRunningPassBeforeItDrawsTheNewMode() throws Exception {
        load(DocumentTest.SAMPLE.replace("(Symmetry p4)", "(Symmetry p6m)"));
        // the load's pass ends, its thread too, before the Final pass starts
        Arabeske.canvas.pressKey();
        onEdt(() -> Arabeske.settings.setMode('f'));
        Set<Thread> running = drawing();
        // Exactly one pass, the Final one, runs when the mode changes back.
        assertEquals(1, running.size());
        onEdt(() -> Arabeske.settings.setMode('b'));
        for (Thread t : running) {
            assertFalse("the final pass still runs", inPass(t));
            // a stopped pass's thread may count as alive for a moment while it exits
            t.join(60000);
            assertFalse("the final pass still runs", t.isAlive());
        }
        Arabeske.canvas.pressKey();
    }

    @Test
    public void pauseReturnsWhenThePassEndedBeforeItWaits() throws Exception {
        // the window's pass has ended (load stopped it), so its notify came before this wait
        Thread caller = new Thread(() -> Arabeske.canvas.pause());
        caller.start();
        caller.join(5000);
        boolean waiting = caller.isAlive();
        caller.interrupt();
        assertFalse("pause waits for a pass that has already ended", waiting);
    }

    @Test
    public void leakWarningLeavesTheEventThreadFreeToStartAPass() throws Exception {
        // a second texture beside the first paints the same region: a leak
        String second = "    (Texture\n        (X 260)\n        (Y -480)\n        (Colour ff)\n"
            + "        (Index 4)\n        (Type Standard)\n        (Degeneration Standard)\n    )\n";
        // The second texture goes in just before the document's last ")".
        load(DocumentTest.SAMPLE.substring(0, DocumentTest.SAMPLE.lastIndexOf(")")) + second + ")\n");
        String title = I18n.loadBundle().getString("Canvas-Msg-Leak");
        onEdt(() -> Arabeske.settings.setMode('f'));
        assertNotNull("no leak warning",
            DocumentTest.awaitShown(JDialog.class, d -> title.equals(d.getTitle())));
        // the paint of a resized window starts a fresh pass on the event thread
        CountDownLatch started = new CountDownLatch(1);
        // invokeLater, not invokeAndWait: if the event thread is blocked behind the warning, the
        // latch times out and the test fails.
        SwingUtilities.invokeLater(() -> {
            Arabeske.canvas.startDrawing();
            started.countDown();
        });
        assertTrue("the event thread waits for the pass behind the warning",
            started.await(10, TimeUnit.SECONDS));
        onEdt(() -> Arabeske.settings.setMode('b'));
        Arabeske.canvas.pressKey();
        // lets the warnings still queued show, then closes every one
        onEdt(() -> { });
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
                onEdt(() -> w.setVisible(false));
    }

    @Test
    public void finalPassWithoutTexturesGivesItsData() throws Exception {
        // The document is cut at its first texture and closed, leaving no textures.
        load(DocumentTest.SAMPLE.substring(0, DocumentTest.SAMPLE.indexOf("    (Texture")) + ")\n");
        onEdt(() -> Arabeske.settings.setMode('f'));
        Arabeske.canvas.pressKey();
        BufferedImage im = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Canvas c = Canvas.create(im.createGraphics(), new Rectangle(0, 0, 300, 300), 0,
            Arabeske.settings.getModeState(), Arabeske.canvas.getZoom());
        c.paint();
        // Both data slots are filled even without textures.
        assertNotNull(c.getData(0));
        assertNotNull(c.getData(1));
    }

    @Test
    public void shiftOverTheCanvasStopsThePassAndItsReleaseDrawsAgain() throws Exception {
        load(DocumentTest.SAMPLE.replace("(Symmetry p4)", "(Symmetry p6m)"));
        // the load's pass ends, its thread too, before the Final pass starts
        Arabeske.canvas.pressKey();
        Arabeske.canvas.drawArea = new Rectangle(0, 0, 600, 600);
        onEdt(() -> Arabeske.settings.setMode('f'));
        assertFalse("no pass runs", drawing().isEmpty());
        // Shift held on a move pauses the pass and ends its thread.
        move(300, 300, Event.SHIFT_MASK);
        assertTrue(Arabeske.canvas.isPaused());
        assertTrue(drawing().isEmpty());
        move(310, 300, Event.SHIFT_MASK);
        assertTrue("held Shift restarted the pass", drawing().isEmpty());
        move(320, 300, 0);
        Set<Thread> started = drawing();
        assertEquals(1, started.size());
        move(330, 300, 0);
        // A second plain move must start no thread beyond the one counted.
        assertTrue("a plain move restarted the pass", started.containsAll(drawing()));
        Arabeske.canvas.pressKey();
    }

    @Test
    public void statusLineFollowsTheMouseAndZoomAndCountsSegments() throws Exception {
        // the first plain move releases the Shift of load(): it restarts a pass, which sets drawArea
        move(450, 450, 0);
        // Waits at most 1200 x 50 ms = 60 s for the pass to end.
        for (int i = 0; i < 1200 && !drawing().isEmpty(); i++) Thread.sleep(50);
        assertTrue(drawing().isEmpty());
        Arabeske.canvas.drawArea = new Rectangle(0, 0, 600, 600);
        double view = Arabeske.settings.symmetryGroup.viewHeight(Arabeske.canvas.getZoom());
        move(450, 450, 0);
        // 450 is 150 px from the centre of a 600 px area; integer division gives 1000 * 150 / 600
        // = 250, so with view 2 the label reads 500.
        String x = String.valueOf((int) (1000 * 150 / 600 * view));
        assertNotNull(label(x));
        // Screen y grows downwards, so the same offset below the centre shows as the negative
        // value.
        assertNotNull(label("-" + x));
        JComboBox zoom = DocumentTest.find((Container) Arabeske.canvas.getPanel(), JComboBox.class, b -> true);
        SwingUtilities.invokeAndWait(() -> zoom.setSelectedIndex(0));
        assertEquals(1.0, Arabeske.canvas.getZoom(), 1e-9);
        // Cleared so that a label with the count can only come from the pass the zoom starts.
        Arabeske.settings.setSegments("");
        SwingUtilities.invokeAndWait(() -> zoom.setSelectedIndex(2));
        for (int i = 0; i < 1200 && !drawing().isEmpty(); i++) Thread.sleep(50);
        assertTrue(Arabeske.canvas.scene.size() > 0);
        assertNotNull(label(String.valueOf(Arabeske.canvas.scene.size())));
    }

    @Test
    public void zoomInMovesTowardsTheLargestFactor() {
        // "x 1" draws the pattern largest: modes 'f' and 'i' tile an image of 2 * zoom times the area
        net.talleto.arabeske.config.ZoomModel zoom = new net.talleto.arabeske.config.ZoomModel(0.5);
        zoom.zoomIn();
        assertEquals(2.0 / 3.0, zoom.getZoom(), 1e-9);
        zoom.zoomIn();
        zoom.zoomIn();
        assertEquals(1.0, zoom.getZoom(), 1e-9);
        zoom.zoomOut();
        assertEquals(2.0 / 3.0, zoom.getZoom(), 1e-9);
    }

    private static JLabel label(String text) {
        return DocumentTest.find(Arabeske.settings, JLabel.class, l -> text.equals(l.getText()));
    }

    @Test
    public void mouseReachesTheActiveTool() {
        Node node = null;
        for (int i = 0; i < Arabeske.nodes.size(); i++) {
            Node n = (Node) Arabeske.nodes.elementAt(i);
            if (n.distanceTo(n.getRadius(), 0) < 1e-6) {
                node = n; // a primary node, centred on the origin
            }
        }
        assertNotNull(node);
        Arabeske.settings.setSelectedCp(node);
        Arabeske.canvas.pressKey();
        if (Arabeske.canvas.drawArea == null) {
            Arabeske.canvas.drawArea = new Rectangle(0, 0, 600, 600);
        }
        // every pass of the window letterboxes the same area
        Rectangle r = new Rectangle(Arabeske.canvas.drawArea);
        double view = Arabeske.settings.symmetryGroup.viewHeight(Arabeske.canvas.getZoom());
        int cy = r.y + r.height / 2;
        // Centre plus radius scaled to pixels: radius 0.5, view 2 and height 600 give 150 px right
        // of centre.
        int onCircle = r.x + r.width / 2 + (int) Math.round(node.getRadius() / view * r.height);
        // The drag target lies at radius 0.7, which the release leaves as the node's radius.
        int out = r.x + r.width / 2 + (int) Math.round(0.7 / view * r.height);

        // state 0: a press reaches no tool
        Arabeske.canvas.mode = 0;
        Arabeske.canvas.handleEvent(new Event(Arabeske.canvas, 0, Event.MOUSE_DOWN, onCircle, cy, 0, 0));
        assertEquals(0, Arabeske.canvas.mode);

        // node editing: press on the circle starts a radius drag, drag sets it, release ends it
        Arabeske.canvas.mode = 10;
        Arabeske.canvas.handleEvent(new Event(Arabeske.canvas, 0, Event.MOUSE_DOWN, onCircle, cy, 0, 0));
        assertEquals(12, Arabeske.canvas.mode);
        Arabeske.canvas.handleEvent(new Event(Arabeske.canvas, 0, Event.MOUSE_DRAG, out, cy, 0, 0));
        Arabeske.canvas.handleEvent(new Event(Arabeske.canvas, 0, Event.MOUSE_UP, out, cy, 0, 0));
        assertEquals(10, Arabeske.canvas.mode);
        // A tolerance of 0.02 allows for the rounding to whole pixels.
        assertEquals(0.7, node.getRadius(), 0.02);
        Arabeske.canvas.pressKey();
    }

    @Test
    public void activeBezierLinkHidesInterlace() throws Exception {
        assertTrue(Arabeske.settings.getModeState().isAvailable('i'));
        // Gives the link a bend and drops its "(Bezier-disabled)" line, so the Bezier link is
        // active.
        String bent = DocumentTest.SAMPLE.replace("(Bezier-X0 0)", "(Bezier-X0 100)")
            .replace("(Bezier-Y1 0)\n        (Bezier-disabled)\n", "(Bezier-Y1 0)\n");
        load(bent);
        // Runs the interlace check now instead of waiting for a notification.
        InterlaceObserver.getInstance().update(null, null);
        assertFalse(Arabeske.settings.getModeState().isAvailable('i'));
        Arabeske.settings.setMode('i');
        // The refused mode leaves the previous mode in place.
        assertEquals('b', Arabeske.settings.getMode());
        load(DocumentTest.SAMPLE);
        InterlaceObserver.getInstance().update(null, null);
        assertTrue(Arabeske.settings.getModeState().isAvailable('i'));
    }
}
