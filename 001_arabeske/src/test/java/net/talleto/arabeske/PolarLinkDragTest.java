package net.talleto.arabeske;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Dragging the begin of a selected polar link with the mouse, and undoing it (needs a display). */
public class PolarLinkDragTest {

    /** Two secondary nodes, radius 0.2 and 0.3, and one link 2 -> 3 with target 90. */
    private static final String TWO_SECONDARY =
        "(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
        + " (Node (Index 1) (Primary) (Radius 500)) (Node (Index 2) (Secondary) (Radius 200))"
        + " (Node (Index 3) (Secondary) (Radius 300))"
        + " (Polar-link (Start-node 2) (Start-angle 0.0) (End-node 3) (End-angle 180.0) (Target 90)"
        + " (Bezier-U0 0) (Bezier-V0 0) (Bezier-U1 0) (Bezier-V1 0) (Bezier-disabled)))";

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @Before
    public void quiet() {
        // the illegal-target warning is a modal dialog
        Arabeske.prefsManager.setFlag("Link-Msg-Illegal-Target", false);
    }

    @After
    public void idle() throws Exception {
        DocumentTest.idle(null);
    }

    /** Loads doc and selects its link as a click on it in the list does. */
    private static Link select(String doc) {
        assertTrue(Arabeske.loadFile(doc));
        Arabeske.undoManager.clear();
        Link link = (Link) Arabeske.views.lastElement();
        Arabeske.canvas.mode = link.getMode();
        Arabeske.settings.setSelectedCp(link);
        return link;
    }

    @Test
    public void beginDragOnOneNodeReachesTheEndAngle() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // link 1 (45 degrees) -> 2 (135 degrees); the begin is dragged round node 1 to 135
            Link link = select(PolarLinkTest.TWO_NODES);
            assertEquals(1002, link.findIndex(link.getStartX(), link.getStartY()));
            assertEquals(22, Arabeske.canvas.mode);
            double r = Math.toRadians(135);
            assertTrue(link.isNearPoint(0.5 * Math.cos(r), 0.5 * Math.sin(r)));
            assertTrue(link.isInRange(0.5 * Math.cos(r), 0.5 * Math.sin(r)));
            assertEquals(0, link.getStartNode());
            assertEquals(135.0, link.getStartAngle(), 1e-9);
            Arabeske.undoManager.undo();
            assertEquals(45.0, link.getStartAngle(), 1e-9);
        });
    }

    @Test
    public void undoOfABeginDragBetweenSecondaryNodesRestoresBothEnds() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Link link = select(TWO_SECONDARY);
            // grabbing the begin swaps the ends, so the drag moves the end
            assertEquals(1002, link.findIndex(link.getStartX(), link.getStartY()));
            assertEquals(23, Arabeske.canvas.mode);
            double x = 0.5 + 0.2 * Math.cos(Math.PI / 4), y = 1.5 + 0.2 * Math.sin(Math.PI / 4);
            assertTrue(link.isNearPoint(x, y));
            assertTrue(link.isInRange(x, y));
            String dragged = link.toString();
            assertEquals(2, link.getStartNode());
            assertEquals(1, link.getEndNode());

            Arabeske.undoManager.undo();
            assertEquals(1, link.getStartNode());
            assertEquals(0.0, link.getStartAngle(), 1e-9);
            assertEquals(2, link.getEndNode());
            assertEquals(180.0, link.getEndAngle(), 1e-9);
            assertEquals(90, link.getTargetNode());
            assertFalse(link.isTargetSelf());
            Arabeske.undoManager.redo();
            assertEquals(dragged, link.toString());
        });
    }
}
