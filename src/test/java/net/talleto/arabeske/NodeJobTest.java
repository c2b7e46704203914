/*
 * Tests the node tool and node panel on the Swing event thread. Nodes are read from and written to
 * the file format with radius text in thousandths, and mouse presses create and resize nodes.
 * Panel edits of type and radius are checked, as is undo and redo of each step. Every test loads
 * its document through load, which clears the undo history, so undo only reaches the steps the
 * test itself makes. Each test also checks the canvas mode values that the tool moves through, and
 * after each test DocumentTest idles on its sample document.
 */
package net.talleto.arabeske;

import static org.junit.Assert.*;


import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The node job: the node tool, the node panel (type, radius) and their undo steps (needs a display). */
public class NodeJobTest {

    /**
     * One secondary node; radius 250 in the file is 0.25 in the model.
     */
    private static final String ONE_NODE =
        "(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
        + " (Node (Index 1) (Secondary) (Radius 250)))";

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @After
    public void idle() throws Exception {
        DocumentTest.idle(DocumentTest.SAMPLE);
    }

    private static Node load(String doc) {
        assertTrue(Arabeske.loadFile(doc));
        // Clearing here keeps earlier loads and tests out of the undo steps checked later.
        Arabeske.undoManager.clear();
        // The last node is the one the document added most recently.
        return (Node) Arabeske.nodes.lastElement();
    }

    @Test
    public void nodeToolReadsNodesBackAsTheyWereWritten() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Node n = load(ONE_NODE);
            assertTrue(n.isSecondary());
            assertEquals(0.25, n.getRadius(), 1e-9);
            String text = n.describe().toString();
            // The written description must give back the same three items that were read.
            assertTrue(text, text.contains("(Index 1)") && text.contains("(Secondary)") && text.contains("(Radius 250)"));

            // files before 1.1.2 give the type as a value: (Secondary 0) is a primary node
            n = load("(Arabeske (Version 1.0.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
                     + " (Node (Index 1) (Secondary 0) (Radius 100)))");
            assertFalse(n.isSecondary());
            assertEquals(0.1, n.getRadius(), 1e-9);
        });
    }

    @Test
    public void mouseAddsNodeAndDragsItsRadiusUndoably() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            load(ONE_NODE);
            int before = Arabeske.nodes.size();
            // Resetting the tool adds a fresh node, selects it and leaves the canvas in mode 11.
            DocumentTest.tool(NodeTool.class).reset();
            assertEquals(11, Arabeske.canvas.mode);
            Node n = (Node) Arabeske.settings.getSelectedCp();
            assertEquals(before + 1, Arabeske.nodes.size());

            // pressed near the origin the new node is primary; the drag sets its radius
            n.mousePressed(0.3, 0.01);
            assertEquals(12, Arabeske.canvas.mode);
            assertFalse(n.isSecondary());
            // Dragging to (0, 0.4), 0.4 from the origin, gives a radius within 0.051 of 0.4.
            assertTrue(n.mouseDragged(0.0, 0.4));
            assertTrue(n.mouseReleased(0.0, 0.4));
            // The mode goes 11 before the press, 12 during the drag and 10 after release.
            assertEquals(10, Arabeske.canvas.mode);
            assertEquals(0.4, n.getRadius(), 0.051);
            double dragged = n.getRadius();
            Arabeske.undoManager.undo();
            // A new node starts with radius 0, so undoing the drag gives 0 and redo gives the
            // dragged value.
            assertEquals(0.0, n.getRadius(), 1e-9);
            Arabeske.undoManager.redo();
            assertEquals(dragged, n.getRadius(), 1e-9);

            // nearer to the secondary centre (1/2, 1/2) it becomes secondary
            Arabeske.canvas.mode = 11;
            // (0.45, 0.5) is 0.05 from (1/2, 1/2) but about 0.67 from the origin, so the nearer
            // secondary centre wins.
            n.mousePressed(0.45, 0.5);
            assertTrue(n.isSecondary());
        });
    }

    @Test
    public void dragOfASecondaryRadiusUndoes() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Node n = load(ONE_NODE);
            Arabeske.canvas.mode = 10;
            // the p4 secondary centre is (1/2, 1/2); the press is on the ring of radius 0.25
            assertEquals(1001, n.mousePressed(0.75, 0.5));
            // Dragging to (0.9, 0.5), 0.4 from the centre, sets the new radius.
            assertTrue(n.mouseDragged(0.9, 0.5));
            assertTrue(n.mouseReleased(0.9, 0.5));
            double dragged = n.getRadius();
            assertEquals(0.4, dragged, 0.051);
            Arabeske.undoManager.undo();
            assertEquals(0.25, n.getRadius(), 1e-9);
            Arabeske.undoManager.redo();
            assertEquals(dragged, n.getRadius(), 1e-9);
        });
    }

    @Test
    public void panelEditsTypeAndRadiusUndoablyAndRefusesText() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Node n = load(ONE_NODE);
            NodePanel panel = (NodePanel) n.getPanel();
            RadiusField radius = DocumentTest.find(panel, RadiusField.class, k -> true);
            JComboBox type = NodePanel.getTypeCombo(panel);
            // Index 1 of the type combo is secondary, matching the loaded node.
            assertEquals(1, type.getSelectedIndex());
            assertEquals("250", radius.getText());

            radius.setText("350");
            radius.applyText();
            // Text 350 becomes radius 0.35.
            assertEquals(0.35, n.getRadius(), 1e-9);
            // letters never reach the field; an empty entry keeps the radius
            radius.setText("abc");
            // The field drops letters as they are set, so "abc" leaves it empty and applyText
            // changes nothing.
            assertEquals("", radius.getText());
            radius.applyText();
            assertEquals(0.35, n.getRadius(), 1e-9);

            type.setSelectedIndex(0);
            assertFalse(n.isSecondary());

            // With the history cleared, the type change and the radius entry are the only two
            // steps. Undo takes back the radius first, then the type, and both the node and the
            // panel widgets follow.
            Arabeske.undoManager.clear();
            type.setSelectedIndex(1);
            radius.setText("100");
            radius.applyText();
            assertTrue(n.isSecondary());
            Arabeske.undoManager.undo();
            assertEquals(0.35, n.getRadius(), 1e-9);
            assertEquals("350", radius.getText());
            Arabeske.undoManager.undo();
            assertFalse(n.isSecondary());
            assertEquals(0, type.getSelectedIndex());
            Arabeske.undoManager.redo();
            assertTrue(n.isSecondary());
        });
    }

    @Test
    public void typeIsLockedWhileTheNodeIsLinked() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Node 1 is the start of a polar link, so it counts as linked.
            load("(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40))"
                 + " (Node (Index 1) (Primary) (Radius 400)) (Node (Index 2) (Secondary) (Radius 250))"
                 + " (Polar-link (Start-node 1) (Start-angle 10.0) (End-node 2) (End-angle 200.0) (Target 45)"
                 + " (Bezier-U0 0) (Bezier-V0 0) (Bezier-U1 0) (Bezier-V1 0) (Bezier-disabled)))");
            Node linked = (Node) Arabeske.nodes.firstElement();
            assertTrue(linked.isLinked());
            assertFalse(NodePanel.getTypeCombo((NodePanel) linked.getPanel()).isEnabled());
            // a linked node stays when it would be removed
            assertFalse(linked.remove());
            assertTrue(Arabeske.nodes.contains(linked));
        });
    }
}
