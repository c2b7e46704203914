/*
 * Tests the geometry that the interlace and texture passes use, built directly from segments,
 * cubic Bézier curves, connections, polygons, a shape tree and chains, without starting the
 * program. Curves are given as a leading 0, the start, the end and then two control points. Most
 * cases reuse the arch from (0,0) to (2,0) with controls (0.5,1) and (1.5,1). The tests cover
 * crossings and end contacts, duplicate removal, splitting and clipping, bounds kept after copies,
 * containment and nesting, distances, merging through a node and the tangents chains give to
 * straight joints.
 */
package net.talleto.arabeske;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

/**
 * The geometry rules the interlace and texture passes rest on.
 */
public class GeometryTest {

    /**
     * The corners go in the order (x0,y0), (x1,y0), (x1,y1), (x0,y1), giving an axis-aligned
     * rectangle.
     */
    private static Polygon square(double x0, double y0, double x1, double y1) {
        return new Polygon(new double[] {x0, x1, x1, x0}, new double[] {y0, y0, y1, y1});
    }

    @Test
    public void crossingSegmentsMeetOnce() {
        // These are the two diagonals of the square from 0 to 2, which cross at (1,1).
        Segment a = new Segment(0, 0, 0, 2, 2);
        Segment b = new Segment(0, 0, 2, 2, 0);
        Vector hits = a.intersect(b);
        assertNotNull(hits);
        assertEquals(1, hits.size());
        Point2D.Double p = (Point2D.Double) hits.elementAt(0);
        assertEquals(1.0, p.x, 1e-9);
        assertEquals(1.0, p.y, 1e-9);
    }

    @Test
    public void segmentsTouchingAtAnEndDoNotCrossButCollide() {
        Segment a = new Segment(0, 0, 0, 1, 0);
        Segment b = new Segment(0, 1, 0, 1, 1);
        // Segments that only share the end (1,0) give no crossing from intersect, but
        // intersectSegments reports that point as a contact.
        assertNull(a.intersect(b));
        Vector contact = a.intersectSegments(b);
        assertNotNull(contact);
        Point2D.Double p = (Point2D.Double) contact.elementAt(0);
        assertEquals(1.0, p.x, 1e-9);
        assertEquals(0.0, p.y, 1e-9);
    }

    @Test
    public void addUniqueDropsACurveAlreadyThereEitherWayRound() {
        // p4g's diagonal tiling meets its lattice copies again; a kept twin breaks the interlace
        SegmentSet list = new SegmentSet();
        Bezier arch = new Bezier(0, 0, 0, 2, 0, 0.5, 1, 1.5, 1);
        list.addUnique(arch);
        // A clone and the same arch run backwards, with its controls swapped, both count as the
        // arch already there.
        list.addUnique((Segment) arch.clone());
        list.addUnique(new Bezier(0, 2, 0, 0, 0, 1.5, 1, 0.5, 1));
        assertEquals(1, list.size());
        // the same ends on another curve, or straight, is another segment
        list.addUnique(new Bezier(0, 0, 0, 2, 0, 0.5, -1, 1.5, -1));
        list.addUnique(new Bezier(0, 0, 0, 2, 0, 0.5, 0, 1.5, 0));
        assertEquals(3, list.size());
    }

    @Test
    public void bezierCrossesLineOnce() {
        // An arch from (0,0) to (2,0), at most 0.75 high, cut by the vertical line x=0.7.
        Bezier arch = new Bezier(0, 0, 0, 2, 0, 0.5, 1, 1.5, 1);
        // At t = 0.5 the arch's height is 0.75 × 1 = 0.75, its highest point. The vertical line at
        // x = 0.7 runs from y = -1 to y = 2, spanning the whole arch.
        Segment line = new Segment(0, 0.7, -1, 0.7, 2);
        Vector hits = line.intersect(arch);
        assertNotNull(hits);
        assertEquals(1, hits.size());
        Point2D.Double p = (Point2D.Double) hits.elementAt(0);
        assertEquals(0.7, p.x, 1e-3);
        assertTrue(p.y > 0.3 && p.y < 0.75);
        // The crossing lies on the curve: splitting there succeeds (it needs a 1e-5 match).
        assertNotNull(((Bezier) arch.clone()).splitAt(new Connection(arch, line, p.x, p.y)));
        // A line above the arch misses it.
        assertNull(new Segment(0, 0, 1, 2, 1).intersect(arch));
    }

    @Test
    public void bezierSplitsAtAConnection() {
        Bezier arch = new Bezier(0, 0, 0, 2, 0, 0.5, 1, 1.5, 1);
        // At t = 0.5 the arch is at x = 0.125·0 + 0.375·0.5 + 0.375·1.5 + 0.125·2 = 1 and y =
        // 0.75, its top. The split leaves the first half in arch and the second in rest, and both
        // hold the same Connection.
        Connection top = new Connection(arch, null, 1, 0.75);
        Segment rest = arch.splitAt(top);
        assertNotNull(rest);
        assertSame(top, arch.endNode);
        assertSame(top, rest.startNode);
        assertEquals(1.0, arch.endX, 1e-4);
        assertEquals(2.0, rest.endX, 1e-9);
    }

    @Test
    public void polygonContainsItsInsideOnly() {
        // The point (0.5, 0.5) is inside the unit square, while (1.5, 0.5) and (0.5, -0.1) lie
        // just outside a side.
        Polygon p = square(0, 0, 1, 1);
        assertTrue(p.contains(0.5, 0.5));
        assertFalse(p.contains(1.5, 0.5));
        assertFalse(p.contains(0.5, -0.1));
        assertFalse(p.hasCurves());
        assertEquals(1.0, p.getBounds().width, 1e-9);
    }

    @Test
    public void shapeTreeNestsInnerShapesBelowOuterOnes() {
        Polygon outer = square(-2, -2, 2, 2);
        // Each square gets an include point inside it. Outer's (1.5, 1.5) lies outside inner, and
        // inner's (0,0) lies inside outer.
        outer.setIncludePoint(1.5, 1.5);
        Polygon inner = square(-1, -1, 1, 1);
        inner.setIncludePoint(0, 0);
        Polygon beside = square(3, 3, 4, 4);
        beside.setIncludePoint(3.5, 3.5);

        ShapeTree tree = new ShapeTree();
        // The inner shape comes first, so the outer one has to take it over as a child.
        tree.addShape(inner);
        tree.addShape(beside);
        tree.addShape(outer);

        // Only inner nests under outer. The square beside them nests nothing.
        Iterator children = tree.iterateChildren(outer);
        assertTrue(children.hasNext());
        assertSame(inner, children.next());
        assertFalse(children.hasNext());
        assertFalse(tree.iterateChildren(beside).hasNext());

        // Paint order: a parent always comes before its children.
        Vector order = new Vector();
        for (Iterator it = tree.iterator(); it.hasNext(); )
            order.add(it.next());
        assertEquals(3, order.size());
        assertTrue(order.indexOf(outer) < order.indexOf(inner));
        assertFalse(tree.hasCurves());
    }

    @Test
    public void shapesOfOtherDepthDoNotNest() {
        Polygon outer = square(-2, -2, 2, 2);
        outer.setIncludePoint(1.5, 1.5);
        Polygon inner = square(-1, -1, 1, 1);
        inner.setIncludePoint(0, 0);
        // With zOrder 5, inner stays out of outer even though it lies inside it.
        inner.zOrder = 5;

        ShapeTree tree = new ShapeTree();
        tree.addShape(outer);
        tree.addShape(inner);
        assertFalse(tree.iterateChildren(outer).hasNext());
    }

    @Test
    public void bezierCopiesLeaveTheCachedBoundsAlone() {
        // Normalizing a copy moves it to the origin; the curve itself keeps its box.
        Bezier arch = new Bezier(0, 1, 1, 3, 1, 1.5, 2, 2.5, 2);
        assertEquals(1.0, arch.minX(), 1e-9);
        // cuspSplit and matchesEnds work on copies, so the arch's cached box, whose minimum is 1
        // in x and y, must not move.
        arch.cuspSplit();
        new Segment(0, 1, 1, 3, 1).matchesEnds(arch);
        assertEquals(1.0, arch.minX(), 1e-9);
        assertEquals(1.0, arch.minY(), 1e-9);
    }

    @Test
    public void bezierStartingPastTheBoundKeepsOnlyItsInsidePiece() {
        // Starts and ends at x=2, dips to x=0.5: the line x=1 cuts it twice.
        Bezier loop = new Bezier(0, 2, 0, 2, 1, 0, 0, 0, 1);
        // x(t) = 2(1−t)³ + 2t³, which is 0.5 at t = 0.5, so x = 1 cuts the curve twice. clipAt
        // returns null and keeps only the piece with x ≤ 1, whose ends both lie on x = 1.
        assertNull(loop.clipAt(1.0));
        assertEquals(1.0, loop.startX, 1e-6);
        assertEquals(1.0, loop.endX, 1e-6);
        assertTrue(loop.maxX() <= 1.0 + 1e-6);
    }

    @Test
    public void chainedCurvesShareOneContactEitherWayRound() {
        Bezier first = new Bezier(0, 0, 0, 2, 0, 0.5, 1, 1.5, 1);
        Bezier second = new Bezier(0, 2, 0, 4, 0, 2.5, 1, 3.5, 1);
        // The curves meet only at their shared end (2,0), and that contact is counted once in
        // either order.
        assertEquals(1, first.intersectSegments(second).size());
        assertEquals(1, second.intersectSegments(first).size());
    }

    @Test
    public void curveEndingOnALineTouchesItEitherWayRound() {
        // The texture pass cuts curves at the tile border and adds the border lines after them.
        Segment border = new Segment(0, 0, 0, 2, 0);
        // The curve starts at (1,0) on the border line and bulges to the right of x = 1, so the
        // contact must be that start point.
        Bezier curve = new Bezier(0, 1, 0, 1, 1, 1.5, 0.3, 1.5, 0.7);
        assertNotNull(border.intersectSegments(curve));
        Vector contact = curve.intersectSegments(border);
        assertNotNull(contact);
        Point2D.Double p = (Point2D.Double) contact.elementAt(0);
        assertEquals(1.0, p.x, 1e-9);
        assertEquals(0.0, p.y, 1e-9);
    }

    @Test
    public void distancesBetweenSegmentsAreDistances() {
        Segment a = new Segment(0, 0, 0, 1, 0);
        Segment b = new Segment(0, 0, 0.2, 1, 0.2);
        // The parallel segments are 0.2 apart.
        assertEquals(0.2, a.distanceBetween(b), 1e-9);
        // Two arches well over a unit apart: a distance, not a curve parameter
        Bezier low = new Bezier(0, 0, 0, 2, 0, 0.5, 1, 1.5, 1);
        // The low arch reaches y = 0.75, while the high one never goes below its ends at y = 2, a
        // gap of 1.25.
        Bezier high = new Bezier(0, 0, 2, 2, 2, 0.5, 3, 1.5, 3);
        assertTrue(low.distanceToSegment(high) > 1.2);
        assertTrue(high.distanceToSegment(low) > 1.2);
    }

    @Test
    public void mergingThroughANodeNeedsCollinearArms() {
        Connection left = new Connection(null, null, 0, 0);
        Connection via = new Connection(null, null, 1, 0);
        Segment a = new Segment(0, 0, 0, 1, 0);
        a.startNode = left;
        a.endNode = via;
        Segment bent = new Segment(0, 1, 0, 2, 1);
        bent.startNode = via;
        bent.endNode = new Connection(null, null, 2, 1);
        // The bent arm turns up at (1,0), so no merge happens and a still ends at x = 1.
        assertFalse(bent.overlapsAlong(a, via));
        assertEquals(1.0, a.endX, 1e-9);
        Segment straight = new Segment(0, 1, 0, 2, 0);
        straight.startNode = via;
        straight.endNode = new Connection(null, null, 2, 0);
        // The straight arm is collinear with a, so the merge succeeds and a is lengthened to end
        // at (2,0).
        assertTrue(straight.overlapsAlong(a, via));
        assertEquals(2.0, a.endX, 1e-9);
        assertEquals(0.0, a.endY, 1e-9);
    }

    @Test
    public void clipNextToAnEndKeepsTheLine() {
        Segment s = new Segment(0, 0, 0, 1, 1);
        // Clipping 0.000005 before the end returns null and moves the end to (0.999995, 0.999995),
        // so no piece is cut off.
        assertNull(s.clipAt(0.999995));
        assertEquals(0.999995, s.endX, 1e-9);
        assertEquals(0.999995, s.endY, 1e-9);
    }

    @Test
    public void splittingShrinksTheBounds() {
        Segment s = new Segment(0, 0, 0, 2, 0);
        assertEquals(2.0, s.maxX(), 1e-9);
        // Splitting at (1,0) updates the cached bounds: s now ends at maxX 1, and rest holds the
        // part up to 2.
        Segment rest = s.splitAt(new Connection(null, null, 1, 0));
        assertNotNull(rest);
        assertEquals(1.0, s.maxX(), 1e-9);
        assertEquals(2.0, rest.maxX(), 1e-9);
    }

    @Test
    public void straightJointsGetANormalTangent() {
        Segment a = new Segment(0, 0, 0, 1, 0);
        SegmentSet list = new SegmentSet();
        list.add(a);
        list.add(new Segment(0, 1, 0, 2, 0));
        Chain chain = new Chain(a);
        // Two collinear pieces meet at (1,0). The tangent stored at a's end is (0, ±1), at right
        // angles to the line.
        chain.connect(a, list, 1);
        assertEquals(0.0, a.tangentEndX, 1e-9);
        assertEquals(1.0, Math.abs(a.tangentEndY), 1e-9);
        // A closed chain that starts in the middle of a straight side
        Segment first = new Segment(0, 0, 0, 1, 0);
        SegmentSet square = new SegmentSet();
        square.add(first);
        square.add(new Segment(0, 1, 0, 1, 1));
        square.add(new Segment(0, 1, 1, -1, 1));
        square.add(new Segment(0, -1, 1, -1, 0));
        square.add(new Segment(0, -1, 0, 0, 0));
        // The closed square starts at (0,0) in the middle of its bottom side. After connecting
        // both ways and computing tangents, first's start tangent must still be (0, ±1).
        Chain loop = new Chain(first);
        loop.connect(first, square, 1);
        loop.connect(first, square, 2);
        loop.computeTangents();
        assertEquals(0.0, first.tangentStartX, 1e-9);
        assertEquals(1.0, Math.abs(first.tangentStartY), 1e-9);
    }
}
