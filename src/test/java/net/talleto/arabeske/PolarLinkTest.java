/*
 * Tests the polar link tool on the Swing event thread. It covers creating a link with press, drag
 * and release, moving the begin and end handles round their nodes, and editing angles, end node,
 * target, Bezier handles and the enabled switch in LinkPanel2. It also checks which targets the
 * file loader and the panel accept, and that every change undoes and redoes exactly. Each test
 * reloads a document through load, which clears the undo history, and select also puts the canvas
 * into the link's mode and makes it the selected item. A before-hook turns off the illegal-target
 * message so no modal dialog blocks the event thread, and after each test DocumentTest idles with
 * no document.
 */
package net.talleto.arabeske;

import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The polar link tool: mouse creation and dragging, the link panel, undo (needs a display). */
public class PolarLinkTest {

    /** Two primary nodes, radius 0.5 and 0.3, and one link 1 -> 2 with a self target. */
    public static final String TWO_NODES =
        "(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
        + " (Node (Index 1) (Primary) (Radius 500)) (Node (Index 2) (Primary) (Radius 300))"
        + " (Polar-link (Start-node 1) (Start-angle 45.0) (End-node 2) (End-angle 135.0) (Target self)"
        + " (Bezier-U0 0) (Bezier-V0 0) (Bezier-U1 0) (Bezier-V1 0) (Bezier-disabled)))";

    /** Two secondary nodes, radius 0.2 and 0.3, and one link 2 -> 3 with target 90. */
    private static final String TWO_SECONDARY =
        "(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
        + " (Node (Index 1) (Primary) (Radius 500)) (Node (Index 2) (Secondary) (Radius 200))"
        + " (Node (Index 3) (Secondary) (Radius 300))"
        + " (Polar-link (Start-node 2) (Start-angle 0.0) (End-node 3) (End-angle 180.0) (Target 90)"
        + " (Bezier-U0 0) (Bezier-V0 0) (Bezier-U1 0) (Bezier-V1 0) (Bezier-disabled)))";

    /**
     * The program is started once for the whole class.
     */
    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @Before
    public void quiet() {
        // the illegal-target warning is a modal dialog
        Arabeske.messageFlags.setFlag("Link-Msg-Illegal-Target", false);
    }

    @After
    public void idle() throws Exception {
        // Unlike the other job tests, the idle step here is given null.
        DocumentTest.idle(null);
    }

    private static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until the lambda ends, and any assertion failure in it surfaces as
        // an exception from this call.
        SwingUtilities.invokeAndWait(r);
    }

    private static Link load(String doc) {
        assertTrue(Arabeske.loadFile(doc));
        // Clearing the history here lets canUndo checks show whether a refused entry left no step.
        Arabeske.undoManager.clear();
        return (Link) Arabeske.polarLinks.lastElement();
    }

    /** Loads doc and selects its link as a click on it in the list does. */
    private static Link select(String doc) {
        Link link = load(doc);
        // Without the link's mode and selection, presses on its handles would not be taken as
        // handle grabs.
        Arabeske.canvas.mode = link.getMode();
        Arabeske.settings.setSelectedCp(link);
        return link;
    }

    private static double[] at(double radius, double degrees) {
        // Polar to Cartesian about the origin: at(0.3, 100) is about (-0.052, 0.295).
        return new double[] {radius * Math.cos(Math.toRadians(degrees)), radius * Math.sin(Math.toRadians(degrees))};
    }

    @Test
    public void mouseCreatesLinkAndDragsEndUndoably() throws Exception {
        onEdt(() -> {
            load(TWO_NODES);
            // Resetting the tool adds an empty link, with an empty toString, selects it and sets
            // mode 20.
            DocumentTest.tool(PolarLinkTool.class).reset();
            assertEquals(20, Arabeske.canvas.mode);
            Link link = (Link) Arabeske.settings.getSelectedCp();
            assertTrue(Arabeske.polarLinks.contains(link));
            assertEquals("", link.toString());

            // press on node 1 at 44 degrees (snapped to 45), drag and release on node 2 at 100 degrees
            double[] p = at(0.5, 44), q = at(0.3, 100);
            // Press 1001 starts a new link on node 1; the 44 degree press is read back as 45.
            assertEquals(1001, link.mousePressed(p[0], p[1]));
            assertTrue(link.mouseDragged(q[0], q[1]));
            assertTrue(link.mouseReleased(q[0], q[1]));
            assertEquals(21, Arabeske.canvas.mode);
            // Node numbers read back zero-based: file index 1 is 0 and file index 2 is 1.
            assertEquals(0, link.getStartNode());
            assertEquals(45.0, link.getStartAngle(), 1e-9);
            assertEquals(1, link.getEndNode());
            assertEquals(100.0, link.getEndAngle(), 1e-9);
            assertTrue(link.isTargetSelf());

            // grab the end handle and move it round node 2 to 200 degrees
            double[] r = at(0.3, 200);
            // Pressing the end handle returns 1002 and sets mode 23, an end drag.
            assertEquals(1002, link.mousePressed(link.getEndX(), link.getEndY()));
            assertEquals(23, Arabeske.canvas.mode);
            assertTrue(link.mouseDragged(r[0], r[1]));
            assertTrue(link.mouseReleased(r[0], r[1]));
            assertEquals(200.0, link.getEndAngle(), 1e-9);

            // Two undo steps: the first takes back the end move, the second the creating drag.
            Arabeske.undoManager.undo();
            assertEquals(100.0, link.getEndAngle(), 1e-9);
            Arabeske.undoManager.undo();
            // undoing the creating drag puts the end back where the press put it
            assertEquals(0, link.getEndNode());
            // After the second undo the end sits where the press left it, on node 0 at 45 degrees.
            assertEquals(45.0, link.getEndAngle(), 1e-9);
            assertTrue(link.isTargetSelf());
            Arabeske.undoManager.redo();
            Arabeske.undoManager.redo();
            assertEquals(1, link.getEndNode());
            assertEquals(200.0, link.getEndAngle(), 1e-9);

            // a press away from every handle drops the selection
            assertEquals(1003, link.mousePressed(2.0, 2.0));
            assertEquals(100000, Arabeske.canvas.mode);
        });
    }

    @Test
    public void panelEditsAreUndoableAndBadEntriesRefused() throws Exception {
        onEdt(() -> {
            Link link = load(TWO_NODES);
            LinkPanel2 panel = (LinkPanel2) link.getPanel();

            // angle field
            LinkPanel2.getFromAngleField(panel).setText("60");
            LinkPanel2.getFromAngleField(panel).applyText();
            assertEquals(60.0, link.getStartAngle(), 1e-9);
            LinkPanel2.getFromAngleField(panel).setText("abc");
            // The refused "abc" leaves the angle at 60 and puts "60" back in the field.
            LinkPanel2.getFromAngleField(panel).applyText();
            assertEquals(60.0, link.getStartAngle(), 1e-9);
            assertEquals("60", LinkPanel2.getFromAngleField(panel).getText());
            Arabeske.undoManager.undo();
            assertEquals(45.0, link.getStartAngle(), 1e-9);
            // Undo updates the field text as well as the link.
            assertEquals("45", LinkPanel2.getFromAngleField(panel).getText());
            Arabeske.undoManager.clear();

            // end node combo
            LinkPanel2.getToCombo(panel).setSelectedItem("1");
            assertEquals(0, link.getEndNode());
            Arabeske.undoManager.undo();
            assertEquals(1, link.getEndNode());
            assertEquals("2", LinkPanel2.getToCombo(panel).getSelectedItem());
            Arabeske.undoManager.clear();

            // target: p4 primary links take multiples of 90 degrees; 45 and text are refused
            LinkPanel2.getTargetField(panel).setText("45");
            // Neither 45 nor "x" is committed; canUndo staying false proves no step was recorded.
            LinkPanel2.commitTarget(panel);
            LinkPanel2.getTargetField(panel).setText("x");
            LinkPanel2.commitTarget(panel);
            assertTrue(link.isTargetSelf());
            assertFalse(Arabeske.undoManager.canUndo());
            LinkPanel2.getTargetField(panel).setText("90");
            LinkPanel2.commitTarget(panel);
            assertFalse(link.isTargetSelf());
            // 90 is accepted and stored as the target value itself.
            assertEquals(90, link.getTargetNode());
            LinkPanel2.getTargetField(panel).setText("self");
            LinkPanel2.commitTarget(panel);
            assertTrue(link.isTargetSelf());
            Arabeske.undoManager.undo();
            assertEquals("90", LinkPanel2.getTargetField(panel).getText());
            Arabeske.undoManager.undo();
            assertTrue(link.isTargetSelf());
            // Undoing back to the self target shows it as "SELF" in capitals.
            assertEquals("SELF", LinkPanel2.getTargetField(panel).getText());
            Arabeske.undoManager.clear();

            // Bezier switch seeds the handles at thirds; the handle fields follow it
            panel.bezierBox.doClick();
            assertTrue(link.hasBezier());
            assertEquals(1.0 / 3.0, link.getBezierU0(), 1e-9);
            assertEquals(2.0 / 3.0, link.getBezierU1(), 1e-9);
            assertTrue(LinkPanel2.getC1UField(panel).isEnabled());
            LinkPanel2.getC1UField(panel).setText("500");
            // Text 500 in the handle field becomes 0.5.
            LinkPanel2.getC1UField(panel).applyText();
            // applyValue sets the model value directly, skipping text parsing.
            LinkPanel2.getC2VField(panel).applyValue(-0.25);
            assertEquals(0.5, link.getBezierU0(), 1e-9);
            assertEquals(-0.25, link.getBezierV1(), 1e-9);
            // Three undo steps take back V1, then U0, then the Bezier switch, which also disables
            // the handle fields.
            Arabeske.undoManager.undo();
            Arabeske.undoManager.undo();
            assertEquals(1.0 / 3.0, link.getBezierU0(), 1e-9);
            assertEquals(0.0, link.getBezierV1(), 1e-9);
            Arabeske.undoManager.undo();
            assertFalse(link.hasBezier());
            assertFalse(panel.bezierBox.isSelected());
            assertFalse(LinkPanel2.getC1UField(panel).isEnabled());

            // enabled switch
            panel.enabledBox.doClick();
            // The disabled state is written to the file as "(Disabled)".
            assertFalse(link.isEnabled());
            assertTrue(link.describe().toString().contains("(Disabled)"));
            Arabeske.undoManager.undo();
            assertTrue(link.isEnabled());
            assertTrue(panel.enabledBox.isSelected());
        });
    }

    @Test
    public void selfTargetAcrossPrimaryAndSecondaryIsInvalid() throws Exception {
        onEdt(() -> {
            // the sample links primary node 1 to secondary node 2 with a self target
            Link link = load(DocumentTest.SAMPLE);
            // The sample links primary node 1 to secondary node 2 with a self target, so isValid
            // is false.
            assertFalse(link.isValid());
            LinkPanel2 panel = (LinkPanel2) link.getPanel();
            // a self target is refused for such a link
            LinkPanel2.getTargetField(panel).setText("self");
            LinkPanel2.commitTarget(panel);
            assertTrue(link.isTargetSelf());
            // Committing "self" again records no undo step.
            assertFalse(Arabeske.undoManager.canUndo());

            // the same link between two primary nodes is valid; moving its end to a secondary
            // node turns the target field red
            link = load(TWO_NODES);
            assertTrue(link.isValid());
            panel = (LinkPanel2) link.getPanel();
            // After setSecondary and setEndNode(1), the link is invalid and the target field turns
            // red.
            Arabeske.findNode(1).setSecondary(true);
            link.setEndNode(1);
            assertFalse(link.isValid());
            assertEquals(Color.red, LinkPanel2.getTargetField(panel).getBackground());
        });
    }

    @Test
    public void fileKeepsOnlyTargetsOnTheSymmetryGrid() throws Exception {
        onEdt(() -> {
            // A 45 degree target is refused on load and falls back to self, while "(Disabled)" is
            // still read.
            Link link = load(TWO_NODES.replace("(Target self)", "(Target 45) (Disabled)"));
            assertTrue(link.isTargetSelf());
            assertFalse(link.isEnabled());
            // A 90 degree target is kept, and with "(Bezier-disabled)" removed the Bezier curve is
            // on.
            link = load(TWO_NODES.replace("(Target self)", "(Target 90)").replace("(Bezier-disabled)", ""));
            assertEquals(90, link.getTargetNode());
            assertTrue(link.hasBezier());
        });
    }

    @Test
    public void beginDragOnOneNodeReachesTheEndAngle() throws Exception {
        onEdt(() -> {
            // link 1 (45 degrees) -> 2 (135 degrees); the begin is dragged round node 1 to 135
            Link link = select(TWO_NODES);
            // Grabbing the begin handle returns 1002 and sets mode 22, a begin drag.
            assertEquals(1002, link.mousePressed(link.getStartX(), link.getStartY()));
            assertEquals(22, Arabeske.canvas.mode);
            double r = Math.toRadians(135);
            // The drag follows node 1's ring of radius 0.5 round to 135 degrees.
            assertTrue(link.mouseDragged(0.5 * Math.cos(r), 0.5 * Math.sin(r)));
            assertTrue(link.mouseReleased(0.5 * Math.cos(r), 0.5 * Math.sin(r)));
            assertEquals(0, link.getStartNode());
            assertEquals(135.0, link.getStartAngle(), 1e-9);
            Arabeske.undoManager.undo();
            assertEquals(45.0, link.getStartAngle(), 1e-9);
        });
    }

    @Test
    public void undoOfABeginDragBetweenSecondaryNodesRestoresBothEnds() throws Exception {
        onEdt(() -> {
            Link link = select(TWO_SECONDARY);
            // grabbing the begin swaps the ends, so the drag moves the end
            assertEquals(1002, link.mousePressed(link.getStartX(), link.getStartY()));
            assertEquals(23, Arabeske.canvas.mode);
            // (x, y) is 0.2 from (0.5, 1.5), on the ring of the node with index 2.
            double x = 0.5 + 0.2 * Math.cos(Math.PI / 4), y = 1.5 + 0.2 * Math.sin(Math.PI / 4);
            assertTrue(link.mouseDragged(x, y));
            assertTrue(link.mouseReleased(x, y));
            String dragged = link.toString();
            // After the swap the start is zero-based node 2 and the end is node 1.
            assertEquals(2, link.getStartNode());
            assertEquals(1, link.getEndNode());

            // One undo restores both ends, both angles and the target 90 together.
            Arabeske.undoManager.undo();
            assertEquals(1, link.getStartNode());
            assertEquals(0.0, link.getStartAngle(), 1e-9);
            assertEquals(2, link.getEndNode());
            assertEquals(180.0, link.getEndAngle(), 1e-9);
            assertEquals(90, link.getTargetNode());
            assertFalse(link.isTargetSelf());
            Arabeske.undoManager.redo();
            // Redo gives back exactly the dragged link, compared by its toString.
            assertEquals(dragged, link.toString());
        });
    }
}
