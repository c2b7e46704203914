/*
 * Checks the eight wallpaper groups offered by SymmetryGroup by letting each group replicate drops
 * in a Painter. The images are reduced to lattice coordinates modulo the cell: reduce, frac and
 * same turn points into classes compared within 1e-7. orbit collects the distinct classes a point
 * reaches, so counts and membership checks on those classes test rotation order, mirrors, glides,
 * secondary centres and the drawn lattice.
 */
package net.talleto.arabeske.group;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import net.talleto.arabeske.paint.Drop;
import net.talleto.arabeske.paint.Painter;

/** The rules of the eight wallpaper groups, checked on the drops a Painter replicates. */
public class SymmetryGroupTest {

    /**
     * The groups that forName must accept; any other name, such as p2, must be refused.
     */
    private static final String[] NAMES = { "p4", "p4m", "p4g", "p3", "p3m1", "p31m", "p6", "p6m" };
    private static final double EPS = 1e-9;

    /** Lattice coordinates of x, y, each reduced to [0, 1). */
    private static double[] reduce(SymmetryGroup g, double x, double y) {
        // Inverts the lattice basis (cellWidth, 0) and (skew, cellHeight): t comes from y alone,
        // and s from x once t's skew is removed. With width 1, height 1 and skew 0.5, the point
        // (1.25, 0.5) gives t = 0.5 and s = 1.0, which reduces to (0, 0.5).
        double t = y / g.getCellHeight();
        double s = (x - t * g.getSkew()) / g.getCellWidth();
        return new double[] { frac(s), frac(t) };
    }

    private static double frac(double v) {
        double f = v - Math.floor(v);
        // Values a hair below 1 count as 0, so rounding cannot split one class in two: 0.99999999
        // becomes 0.0.
        return (f > 1 - 1e-7) ? 0.0 : f;
    }

    private static boolean same(double[] a, double[] b) {
        return Math.abs(a[0] - b[0]) < 1e-7 && Math.abs(a[1] - b[1]) < 1e-7;
    }

    /** The images of x, y under the point group (with or without mirrors), modulo the lattice. */
    private static List<double[]> orbit(SymmetryGroup g, double x, double y, boolean mirrors) {
        // The painter starts with the one drop; replicate adds its images, including mirror images
        // only when mirrors is true.
        Painter p = new Painter();
        p.addPoint(new Drop(0, x, y));
        g.replicate(p, mirrors);
        List<double[]> classes = new ArrayList<double[]>();
        for (int i = 0; i < p.size(); i++) {
            double[] r = reduce(g, p.getPoint(i).x, p.getPoint(i).y);
            boolean seen = false;
            // Linear search over the classes found so far; an image whose class is already listed
            // is not added again.
            for (double[] c : classes)
                seen |= same(c, r);
            if (!seen)
                classes.add(r);
        }
        return classes;
    }

    private static boolean isLatticePoint(SymmetryGroup g, double x, double y) {
        return same(reduce(g, x, y), new double[] { 0, 0 });
    }

    @Test
    public void forNameGivesEachGroupOnceAndRefusesOthers() {
        for (String name : NAMES) {
            // The same name gives the same instance, and case is ignored.
            SymmetryGroup g = SymmetryGroup.forName(name);
            assertEquals(name, g.getName());
            assertSame(g, SymmetryGroup.forName(name));
            assertEquals(name, SymmetryGroup.forName(name.toUpperCase()).getName());
        }
        try {
            SymmetryGroup.forName("p2");
            fail("p2 is not offered");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void compatibleNamesFormClassesThatHoldTheGroup() {
        for (String name : NAMES) {
            SymmetryGroup g = SymmetryGroup.forName(name);
            // Each group's names include its own. Every group named there has the same name list
            // and secondary offset, so the names form one class.
            assertTrue(java.util.Arrays.asList(g.getNames()).contains(name));
            for (String other : g.getNames()) {
                SymmetryGroup h = SymmetryGroup.forName(other);
                assertArrayEquals(g.getNames(), h.getNames());
                assertEquals(g.getSecondaryOffsetX(), h.getSecondaryOffsetX(), EPS);
                assertEquals(g.getSecondaryOffsetY(), h.getSecondaryOffsetY(), EPS);
            }
        }
    }

    @Test
    public void rotationAngleGivesTheRotationsOfTheGroup() {
        for (int i = 0; i < NAMES.length; i++) {
            SymmetryGroup g = SymmetryGroup.forName(NAMES[i]);
            // a point on no rotation centre, mirror or glide
            int rotations = (int) Math.round(2 * Math.PI / g.getRotationAngle());
            assertEquals(NAMES[i], rotations, orbit(g, 0.1234, 0.0371, false).size());
        }
    }

    @Test
    public void rotationsAndMirrorsMapTheLatticeOntoItself() {
        for (String name : NAMES) {
            SymmetryGroup g = SymmetryGroup.forName(name);
            Painter p = new Painter();
            // Places the two basis vectors, (cellWidth, 0) and (skew, cellHeight); every image of
            // them must again be a lattice point.
            p.addPoint(new Drop(0, g.getCellWidth(), 0.0));
            p.addPoint(new Drop(0, g.getSkew(), g.getCellHeight()));
            // p4g is replicated without mirrors here, since its mirrors do not pass the origin, as
            // the p4g test shows.
            g.replicate(p, !name.equals("p4g"));
            // More than the two start drops shows that replicate added images.
            assertTrue(p.size() > 2);
            for (int i = 0; i < p.size(); i++)
                assertTrue(name + " " + i, isLatticePoint(g, p.getPoint(i).x, p.getPoint(i).y));
            // the base segment of the background tool ends on a primary centre
            assertEquals(1.0, g.getBaseLength(), EPS);
        }
    }

    @Test
    public void p4gGlidesCarryTheCentresOntoCentresButNoMirrorPassesTheOrigin() {
        SymmetryGroup g = SymmetryGroup.forName("p4g");
        Painter p = new Painter();
        // Starting from the origin, every image must have whole-number coordinates, checked with
        // Math.rint.
        p.addPoint(new Drop(0, 0.0, 0.0));
        g.replicate(p, true);
        for (int i = 0; i < p.size(); i++) {
            Drop d = p.getPoint(i);
            assertEquals(Math.rint(d.x), d.x, EPS);
            assertEquals(Math.rint(d.y), d.y, EPS);
        }
        // (0.1, 0.2) has the mirror image (0.1, 0.8) across y = 1/2, but no image (0.1, -0.2)
        List<double[]> images = orbit(g, 0.1, 0.2, true);
        boolean across = false, through = false;
        for (double[] c : images) {
            // Both candidate points are reduced first, so they are compared as classes and not as
            // raw positions.
            across |= same(c, reduce(g, 0.1, 0.8));
            through |= same(c, reduce(g, 0.1, -0.2));
        }
        assertTrue(across);
        assertFalse(through);
    }

    @Test
    public void secondaryCentresStayInTheirClass() {
        for (String name : NAMES) {
            SymmetryGroup g = SymmetryGroup.forName(name);
            // s and m are the classes of the secondary centre and of the mirror offset; every
            // image of the secondary centre must fall in one of them.
            double[] s = reduce(g, g.getSecondaryOffsetX(), g.getSecondaryOffsetY());
            double[] m = reduce(g, g.getMirrorOffsetX(), g.getMirrorOffsetY());
            List<double[]> images = orbit(g, g.getSecondaryOffsetX(), g.getSecondaryOffsetY(), true);
            for (double[] c : images)
                assertTrue(name, same(c, s) || same(c, m));
            // At least one image must land on the mirror offset's class.
            boolean reached = false;
            for (double[] c : images)
                reached |= same(c, m);
            assertTrue(name + ": the mirror offset is an image of the secondary centre", reached);
            // the secondary centres around the origin, and those around a secondary centre
            for (double a = g.getSecondaryAngle(); a < 2 * Math.PI; a += g.getSecondaryAngleStep()) {
                double[] c = reduce(g, g.getSecondaryDistance() * Math.cos(a), g.getSecondaryDistance() * Math.sin(a));
                assertTrue(name, same(c, s) || same(c, m));
            }
            for (double a = g.getSecondaryStartAngle(); a < 2 * Math.PI; a += g.getSecondaryCircleStep()) {
                double[] c = reduce(g, g.getSecondaryOffsetX() + g.getSecondaryCircleRadius() * Math.cos(a),
                                    g.getSecondaryOffsetY() + g.getSecondaryCircleRadius() * Math.sin(a));
                assertTrue(name, same(c, s) || same(c, m));
            }
        }
    }

    @Test
    public void drawnLatticeIsCentredAndCoversTheView() {
        for (String name : NAMES) {
            SymmetryGroup g = SymmetryGroup.forName(name);
            // The offset, the drawn lattice's first point, must itself be a lattice point.
            assertTrue(isLatticePoint(g, g.getOffsetX(), g.getOffsetY()));
            // the middle lattice point is the origin
            int i = g.getColumnCount() / 2, j = g.getRowCount() / 2;
            // For the middle column i and row j, the offset plus i cell widths and j skews in x,
            // and j cell heights in y, reach the origin.
            assertEquals(0.0, g.getOffsetX() + i * g.getCellWidth() + j * g.getSkew(), EPS);
            assertEquals(0.0, g.getOffsetY() + j * g.getCellHeight(), EPS);
            // The offset lies below minus half the view height computed for 0.5, so the rows
            // extend past that edge of the view.
            assertTrue(-g.getOffsetY() > g.viewHeight(0.5) / 2.0);
            // the bottom row still reaches the right edge of the view
            assertTrue(g.getOffsetX() + (g.getColumnCount() - 1) * g.getCellWidth() > g.viewWidth(0.5) / 2.0);
        }
    }
}
