/*
 * Drives rectangular links through the program's shared static state. A Rect tool reset creates an
 * empty, selected link, and calls to the link's mouse methods draw it while the canvas mode steps
 * 30, 34, 31. Each test then edits that link by mouse, by LinkPanel fields or the enabled box, or
 * loads one from text. It checks coordinates, the saved thousandths, and that undo and redo
 * restore each step. The document is reloaded before every test, so no link carries over from one
 * test to the next.
 */
package net.talleto.arabeske;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rectangular links: drawing and editing by mouse and in LinkPanel, each step undoable. */
public class RectLinkTest {

    /**
     * The program starts once for the whole class, and every test then works on its static
     * Arabeske state.
     */
    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @Before
    public void clean() {
        // Each test starts from a p4 document that has only a configuration, so no node or link
        // from an earlier test remains.
        Arabeske.loadFile("(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))");
    }

    private static LinkModel drawLink() {
        // what the Rect button does: a new empty, selected link and mode 30
        DocumentTest.tool(RectLinkTool.class).reset();
        // The reset leaves the new link as the selected object, and that is how this helper gets
        // hold of it.
        LinkModel link = (LinkModel) Arabeske.settings.getSelectedCp();
        assertEquals(30, Arabeske.canvas.mode);
        // press, drag, release
        assertEquals(1001, link.mousePressed(0.101, 0.2));
        assertEquals(34, Arabeske.canvas.mode);
        assertTrue(link.mouseDragged(0.5, 0.299));
        assertTrue(link.mouseReleased(0.5, 0.299));
        assertEquals(31, Arabeske.canvas.mode);
        return link;
    }

    @Test
    public void mouseDrawsSnappedLinkAndUndoRemovesIt() {
        LinkModel link = drawLink();
        // ends snap to the linear grid step (0.01)
        assertEquals(0.10, link.getStartX(), 1e-9);
        // Worked example: x 0.101 rounds to 0.10 and the drag end y 0.299 to 0.30, while 0.2 and
        // 0.5 already lie on the grid.
        assertEquals(0.20, link.getStartY(), 1e-9);
        assertEquals(0.50, link.getEndX(), 1e-9);
        assertEquals(0.30, link.getEndY(), 1e-9);
        assertTrue(Arabeske.linkList.contains(link));
        // The saved text keeps coordinates as integer thousandths, so end x 0.50 appears as 500.
        assertTrue(Arabeske.serialize().contains("(X-end 500)"));

        // Drawing is a single undo step: undo takes the whole link out of the list, and redo puts
        // the same object back.
        Arabeske.undoManager.undo();
        assertFalse(Arabeske.linkList.contains(link));
        Arabeske.undoManager.redo();
        assertTrue(Arabeske.linkList.contains(link));
    }

    @Test
    public void dragEndPointIsOneUndoStep() {
        LinkModel link = drawLink();
        // a press far from every handle deselects
        assertEquals(1003, link.mousePressed(-0.8, -0.8));
        // The test sets mode 31 again, as after drawing, before pressing near the end handle.
        Arabeske.canvas.mode = 31;
        // The point (0.51, 0.29) is 0.01 away from the end point (0.5, 0.3) in each coordinate,
        // which is near enough to grab it.
        assertEquals(1001, link.mousePressed(0.51, 0.29));
        assertEquals(33, Arabeske.canvas.mode);
        link.mouseDragged(0.7, 0.6);
        link.mouseReleased(0.7, 0.6);
        assertEquals(0.7, link.getEndX(), 1e-9);
        // Press, drag and release form one step, so a single undo restores both end coordinates
        // and a single redo reapplies both.
        Arabeske.undoManager.undo();
        assertEquals(0.5, link.getEndX(), 1e-9);
        assertEquals(0.3, link.getEndY(), 1e-9);
        Arabeske.undoManager.redo();
        assertEquals(0.6, link.getEndY(), 1e-9);
    }

    @Test
    public void panelFieldsEditAndUndo() {
        LinkModel link = drawLink();
        LinkPanel panel = (LinkPanel) link.getPanel();
        // Field values are integer thousandths: -250 becomes start x -0.25 and 750 becomes end y
        // 0.75.
        new FromXField(panel, 0).applyInt(-250);
        assertEquals(-0.25, link.getStartX(), 1e-9);
        new ToYField(panel, 0).applyInt(750);
        assertEquals(0.75, link.getEndY(), 1e-9);
        new C1XField(panel, 0).applyInt(125);
        new C2YField(panel, 0).applyInt(-125);
        assertEquals(0.125, link.getBezierX0(), 1e-9);
        assertEquals(-0.125, link.getBezierY1(), 1e-9);

        // The four edits gave four steps, undone newest first: two undos remove the C2Y and C1X
        // edits, the third restores end y 0.3 and the fourth restores start x 0.1.
        Arabeske.undoManager.undo();
        Arabeske.undoManager.undo();
        assertEquals(0.0, link.getBezierX0(), 1e-9);
        Arabeske.undoManager.undo();
        assertEquals(0.3, link.getEndY(), 1e-9);
        Arabeske.undoManager.undo();
        assertEquals(0.1, link.getStartX(), 1e-9);
        Arabeske.undoManager.redo();
        assertEquals(-0.25, link.getStartX(), 1e-9);
    }

    @Test
    public void refusedEntryShowsTheNegativeValueAgainWithoutUndoStep() {
        LinkModel link = drawLink();
        // The panel has one ToYField, so the predicate accepts any match.
        ToYField toY = DocumentTest.find(link.getPanel(), ToYField.class, k -> true);
        toY.setText("-100");
        toY.applyText();
        // The labels are taken after the valid entry, so if they are equal at the end, the empty
        // entry added no step.
        java.util.List<String> steps = Arabeske.undoManager.getUndoLabels();
        // An empty entry is refused: the link keeps -0.1 and the field shows -100 again.
        toY.setText("");
        toY.applyText();
        assertEquals(-0.1, link.getEndY(), 1e-9);
        assertEquals("-100", toY.getText());
        assertEquals(steps, Arabeske.undoManager.getUndoLabels());
    }

    @Test
    public void fieldShowsTheStoredThousandthsAndLeavingItKeepsThem() {
        LinkModel link = drawLink();
        FromXField fromX = DocumentTest.find(link.getPanel(), FromXField.class, k -> true);
        fromX.setText("1001");
        fromX.applyText();
        assertEquals("1001", fromX.getText());
        // Applying the shown text a second time must leave 1.001 unchanged, so the field has to
        // show exactly the stored thousandths.
        fromX.applyText();
        assertEquals(1.001, link.getStartX(), 1e-9);
    }

    @Test
    public void thousandthsAreSavedAndShownAsLoaded() {
        // 1.001 * 1000 is 1000.99999...; a rectangular and a polar link keep 1001
        String nodes = PolarLinkTest.TWO_NODES.replace("(Bezier-U0 0)", "(Bezier-U0 1001)");
        // The document's closing parenthesis is cut off so that the rectangular link can be added
        // inside the document before it is closed again.
        assertTrue(Arabeske.loadFile(nodes.substring(0, nodes.length() - 1)
            + " (Rectangular-link (X-start 1001) (Y-start 0) (X-end 500) (Y-end 250) (Bezier-X0 1001)))"));
        String saved = Arabeske.serialize();
        for (String entry : new String[] {"(X-start 1001)", "(Bezier-X0 1001)", "(Bezier-U0 1001)"}) {
            assertTrue(entry + " missing in\n" + saved, saved.contains(entry));
        }
        String shown = "";
        // The loop keeps the text of the last LinkModel in the list; its start must read (1001,0).
        for (Object o : Arabeske.linkList.toArray()) if (o instanceof LinkModel) shown = o.toString();
        assertTrue(shown, shown.contains("(1001,0)"));
    }

    @Test
    public void enableCheckboxTogglesTheLinkOnAndOff() {
        LinkModel link = drawLink();
        LinkPanel panel = (LinkPanel) link.getPanel();
        assertTrue(link.isEnabled());
        // Clicking the box disables the link, the saved text then carries (Disabled), and one undo
        // enables the link again.
        LinkPanel.getEnabledBox(panel).doClick();
        assertFalse(link.isEnabled());
        assertTrue(Arabeske.serialize().contains("(Disabled)"));
        Arabeske.undoManager.undo();
        assertTrue(link.isEnabled());
    }
}
