package net.talleto.arabeske;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Vector;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.util.ScaledDecimalField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Interlace mode: crossing strands are woven over and under, and each strand piece becomes an
 * outer band with the engraved band nested in it (needs a display).
 */
public class InterlaceTest {

    private SegmentSet woven;

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    /** Two horizontal and two vertical strands, crossing at (+-0.5, 0.1) and (+-0.5, 0.6). */
    @Before
    public void weave() throws Exception {
        assertTrue(Arabeske.loadFile(
            "(Arabeske (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))"));
        woven = new SegmentSet();
        woven.add(new Segment(0, -1, 0.1, 1, 0.1));
        woven.add(new Segment(0, -0.5, -1, -0.5, 1));
        woven.add(new Segment(0, 0.5, -1, 0.5, 1));
        woven.add(new Segment(0, -1, 0.6, 1, 0.6));
        // An empty Canvas subclass is enough to weave the set.
        woven.interlace(new Canvas() {});
    }

    /** Whether a piece running in the given direction passes through (x, y). */
    private boolean covered(double x, double y, boolean horizontal) {
        for (int i = 0; i < woven.size(); i++) {
            Segment s = woven.getElement(i);
            // Pieces with a larger x extent than y extent count as horizontal; the strands here
            // are axis-parallel, so there is never a tie.
            boolean flat = Math.abs(s.endY - s.startY) < Math.abs(s.endX - s.startX);
            if (flat == horizontal && s.distanceToPoint(x, y) < 1e-6)
                return true;
        }
        return false;
    }

    /** Whether the horizontal strand lies on top at the crossing (x, y). */
    private boolean horizontalOnTop(double x, double y) {
        boolean h = covered(x, y, true);
        boolean v = covered(x, y, false);
        // Exactly one strand runs through a crossing; the other one has a gap there.
        assertNotEquals("crossing (" + x + ", " + y + ")", h, v);
        return h;
    }

    @Test
    public void strandsAlternateOverAndUnder() {
        boolean a = horizontalOnTop(-0.5, 0.1);
        boolean b = horizontalOnTop(0.5, 0.1);
        boolean c = horizontalOnTop(-0.5, 0.6);
        boolean d = horizontalOnTop(0.5, 0.6);
        // Neighbouring crossings along either strand must alternate, giving a checkerboard of over
        // and under.
        assertNotEquals(a, b);
        assertNotEquals(c, d);
        assertNotEquals(a, c);
        assertNotEquals(b, d);
    }

    @Test
    public void gapIsAsWideAsTheStrand() {
        // The file's Thickness 20 is held as 0.02, so half is 0.01.
        double half = Arabeske.settings.thickness / 2;
        boolean below = !horizontalOnTop(-0.5, 0.1);
        // The strand below ends half a strand width before the crossing, on both sides.
        for (int side = -1; side <= 1; side += 2) {
            // Probes 1e-4 outside and inside the gap edge, e.g. 0.0101 and 0.0099 for half 0.01.
            double out = side * (half + 1e-4);
            double in = side * (half - 1e-4);
            // The probe moves along the strand that lies below: x for a horizontal strand, y for a
            // vertical one.
            assertTrue(covered(-0.5 + (below ? out : 0), 0.1 + (below ? 0 : out), below));
            assertFalse(covered(-0.5 + (below ? in : 0), 0.1 + (below ? 0 : in), below));
        }
    }

    @Test
    public void piecesBecomeNestedBands() {
        Vector shapes = new Vector();
        woven.transformAll(shapes);
        // With engraving on, every piece gives an outer band and an inner one linked to it.
        assertEquals(2 * woven.size(), shapes.size());
        ShapeTree tree = new ShapeTree();
        for (int i = 0; i < shapes.size(); i++)
            tree.addShape((Polygon) shapes.elementAt(i));
        Polygon outer = (Polygon) shapes.elementAt(0);
        Polygon inner = (Polygon) shapes.elementAt(1);
        assertSame(outer, inner.parent);
        Iterator children = tree.iterateChildren(outer);
        assertTrue(children.hasNext());
        assertSame(inner, children.next());
        assertTrue(outer.contains(inner.includeX, inner.includeY));
        assertEquals(Arabeske.settings.getColor(2), inner.fillColor);
    }

    @Test
    public void thicknessAndEngraveFieldsRefuseValuesOutOfRange() {
        // The fields are found by the text set by the file loaded in weave, so changing that file
        // breaks the lookup.
        ScaledDecimalField thickness = DocumentTest.find(Arabeske.settings, ScaledDecimalField.class, k -> "20".equals(k.getText()));
        ScaledDecimalField engrave = DocumentTest.find(Arabeske.settings, ScaledDecimalField.class, k -> "40".equals(k.getText()));
        for (String refused : new String[] {"-50", "1500"}) {
            thickness.setText(refused);
            thickness.applyText();
            // A refused entry puts the previous text back.
            assertEquals("20", thickness.getText());
        }
        for (String refused : new String[] {"-10", "150"}) {
            engrave.setText(refused);
            engrave.applyText();
            assertEquals("40", engrave.getText());
        }
        // Thickness is unchanged by the refused entries; Engrave takes hundredths (100 gives 1.0),
        // while Thickness takes thousandths.
        assertEquals(0.02, Arabeske.settings.thickness, 1e-9);
        engrave.setText("100");
        engrave.applyText();
        assertEquals(1.0, Arabeske.settings.engrave, 1e-9);
    }
}
