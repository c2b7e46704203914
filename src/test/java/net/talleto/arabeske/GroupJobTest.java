/*
 * Checks on the Swing event thread that the settings combo switches among eight symmetry group
 * names and that each choice survives a save and reload. It also checks that each group's apply
 * turns one segment into the expected number of distinct copies per lattice cell, with copies
 * reaching past half the view. DocumentTest starts the program once for the class and idles on its
 * sample document after each test. The helper classes reduces segment midpoints to cell
 * coordinates, so copies that differ only by a lattice translation count once.
 */
package net.talleto.arabeske;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import net.talleto.arabeske.group.SymmetryGroup;

/** The symmetry job: the combo switches the group, which replicates the segments (needs a display). */
public class GroupJobTest {

    /**
     * The order matters: the second test pairs each name with the orders entry at the same index.
     */
    private static final String[] NAMES = { "p4", "p4m", "p4g", "p3", "p3m1", "p31m", "p6", "p6m" };

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @After
    public void idle() throws Exception {
        DocumentTest.idle(DocumentTest.SAMPLE);
    }

    /** Segment midpoints of the list, reduced to lattice coordinates in [0, 1), without repeats. */
    private static List<double[]> classes(SymmetryGroup g, SegmentSet list) {
        List<double[]> seen = new ArrayList<double[]>();
        for (int i = 0; i < list.size(); i++) {
            Segment s = list.getElement(i);
            // With cell width and height 1 and skew 0, the oneSegment midpoint (0.17, 0.11) and a
            // copy shifted by (2, -1) both reduce to (0.17, 0.11), so they count as one class.
            double x = (s.startX + s.endX) / 2, y = (s.startY + s.endY) / 2;
            double t = y / g.getCellHeight();
            // The skew is taken off before dividing by the width, so slanted cells reduce the same
            // way as upright ones.
            double u = (x - t * g.getSkew()) / g.getCellWidth();
            double[] r = { frac(u), frac(t) };
            boolean known = false;
            // Two points match only if both coordinates agree within 1e-6; the linear scan makes
            // this quadratic in the class count, which stays small here.
            for (double[] c : seen)
                known |= Math.abs(c[0] - r[0]) < 1e-6 && Math.abs(c[1] - r[1]) < 1e-6;
            if (!known) seen.add(r);
        }
        return seen;
    }

    private static double frac(double v) {
        double f = v - Math.floor(v);
        // Values just under 1 wrap to 0, so -1e-8 gives 0 instead of 0.99999999 and matches a copy
        // that lies exactly on the cell edge.
        return f > 1 - 1e-6 ? 0.0 : f;
    }

    private static SegmentSet oneSegment() {
        SegmentSet list = new SegmentSet();
        list.add(new Segment(0, 0.11, 0.05, 0.23, 0.17));
        return list;
    }

    @Test
    public void comboSwitchesAmongTheEightGroupsAndTheFileKeepsTheChoice() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(Arabeske.loadFile("(Arabeske (Version 2.1.0) (Configuration (Symmetry p4) (Thickness 20) (Engrave 40)))"));
            // Of all combos in the settings, the one whose first item is "p4" is taken as the
            // group chooser.
            JComboBox combo = DocumentTest.find(Arabeske.settings, JComboBox.class,
                b -> b.getItemCount() > 0 && "p4".equals(b.getItemAt(0)));
            assertEquals(8, combo.getItemCount());
            for (String name : NAMES) {
                combo.setSelectedItem(name);
                assertEquals(name, Arabeske.settings.symmetryGroup.getName());
                // The text is checked for the group, then reloaded, to prove the choice
                // round-trips through the file.
                String saved = Arabeske.serialize();
                assertTrue(saved, saved.contains("(Symmetry " + name + ")"));
                assertTrue(Arabeske.loadFile(saved));
                assertEquals(name, Arabeske.settings.symmetryGroup.getName());
            }
        });
    }

    @Test
    public void applyReplicatesASegmentOverTheGroupAndTheView() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // These are the distinct copies per cell expected for NAMES in the same order, from 4
            // for p4 up to 12 for p6m.
            int[] orders = { 4, 8, 8, 3, 6, 6, 6, 12 };
            for (int i = 0; i < NAMES.length; i++) {
                SymmetryGroup g = SymmetryGroup.forName(NAMES[i]);
                SegmentSet list = oneSegment();
                g.apply(list);
                assertEquals(NAMES[i], orders[i], classes(g, list).size());
                // the copies cover the view
                double right = 0, top = 0;
                for (int k = 0; k < list.size(); k++) {
                    right = Math.max(right, list.getElement(k).maxX());
                    top = Math.max(top, list.getElement(k).maxY());
                }
                // The right and top extents must pass half of viewWidth(0.5) and viewHeight(0.5)
                // for the group.
                assertTrue(NAMES[i], right > g.viewWidth(0.5) / 2 && top > g.viewHeight(0.5) / 2);
            }
            SymmetryGroup g = SymmetryGroup.forName("p6m");
            SegmentSet list = oneSegment();
            // withoutSymmetry still leaves six classes for p6m.
            g.withoutSymmetry().apply(list);
            assertEquals(6, classes(g, list).size());
            list = oneSegment();
            // translationsOnly leaves a single class, yet more than 50 segments, so translations
            // alone fill the view.
            g.translationsOnly().apply(list);
            assertEquals(1, classes(g, list).size());
            assertTrue(list.size() > 50);
        });
    }
}
