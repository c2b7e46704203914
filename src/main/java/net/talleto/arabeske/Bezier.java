/*
 * Models one cubic Bezier curve by its four defining points and gives the drawing code the
 * geometry it needs: point and derivative evaluation, nearest-point search, curvature, splitting,
 * clipping against a vertical line, intersection with other segments, end matching and painting.
 * Most work rests on two tools: pointAt evaluates the Bernstein form, and splitAt cuts the curve
 * with de Casteljau steps, turning this object into the first half and returning the second.
 * rootsInRange and intersectSwapped clone the curve, halve it and recurse until the bounding box
 * is tiny. The cached box is shared state: translate shifts it, while flips, rotation and
 * splitting clear it so bounds() rebuilds it. Distance, intersection and end matching use double
 * dispatch, calling a method on the other segment, which calls back with the arguments swapped.
 */
package net.talleto.arabeske;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A cubic Bezier curve defined by endpoints and two tangent controls.
 */

public class Bezier extends Segment implements Cloneable {
    /**
     * Defining control points: ctrl1 sits next to the start and ctrl2 next to the end, and
     * swapEnds exchanges the pair along with the ends so that this pairing holds after a reversal.
     */
    public double ctrl1X;
    public double ctrl1Y;
    public double ctrl2X;
    public double ctrl2Y;

    /**
     * Axis-aligned box around the four defining points; by the convex hull property it also holds
     * the curve, though it can be larger than the drawn curve. bounds() builds it on demand, and
     * null means it must be rebuilt.
     */
    private Rectangle2D.Double bounds;
    /**
     * Clone taken by cuspSplit before it splits anything, passed on later by accept; it stays null
     * until cuspSplit gets past its degenerate and coinciding-end checks.
     */
    private Bezier scratch = null;

    /**
     * Construct an empty Bezier.
     */	public Bezier() {
        kind = 0;
        endY = endX = startY = startX = 0.0;
        count = 0;
        style = DefaultStyle.getDefault();
        points = new Vector(10);
        // The tangent fields point along +X at both ends, while the four control fields keep
        // Java's default 0.0, so every defining point starts at the origin.
        tangentEndX = tangentStartX = 1.0;
        tangentEndY = tangentStartY = 0.0;
        endNode = startNode = null;
    }

    /**
     * Construct a Bezier.
     * 
     * @param kind the format of the line
     * @param x1			the starting point X
     * @param y1			the starting point Y
     * @param x2			the ending point X
     * @param y2			the ending point Y
     * @param tx1		   the starting tangent control X
     * @param ty1		   the starting tangent control Y
     * @param tx2	   the ending tangent control X
     * @param ty2	   the ending tangent control Y
     */	public Bezier(int kind, double x1, double y1,
                          double x2, double y2, double tx1, double ty1,
                          double tx2, double ty2) {
        /* Initialize a Bezier */this.kind = kind;
        // The offset copies start equal to the ends, and translate, the flips and rotate update
        // them together with the working coordinates. The tangent fields are not set here.
        offsetStartX = x1;
        startX = x1;
        offsetStartY = y1;
        startY = y1;
        offsetEndX = x2;
        endX = x2;
        offsetEndY = y2;
        endY = y2;
        ctrl1X = tx1;
        ctrl1Y = ty1;
        ctrl2X = tx2;
        ctrl2Y = ty2;
        count = 0;
        style = DefaultStyle.getDefault();
        points = new Vector(10);
        endNode = startNode = null;
    }

    public Object clone() {
        Bezier b = null;
        try {
            b = (Bezier) super.clone();
            // The points vector gets a clone of its own, so the copy can add to or remove from its
            // list without changing this curve's list.
            b.points = (Vector) points.clone();
            // The copy builds its own box: translate moves a cached one in place.
            b.bounds = null;
        } catch (Exception e) { }
        // If super.clone throws, the exception is swallowed and null is returned.
        return b;
    }

    /**
     * For a point, gives the distantce of the closest point on a Bezier.
     *
     * @param mx X position of the point to test.
     * @param my Y position of the point to test.
     * @return the distance from the point to this Bezier.
     */	public double distanceToPoint(double mx, double my) {
        // Uses only the 0.01-step sampling, so the result is the distance at the best sample
        // rather than the refined minimum that nearestDistance computes.
        double cand = coarseNearestParam(mx, my);
        return distanceAt(cand, mx, my);
    }

    /* Private: Return the distance to a Bezier from a point */    private double nearestDistance(double mx, double my) {
        // Full bisection refinement, used by intersectShape to decide whether an end of one curve
        // lies on the other within 1e-05.
        return distanceAt(refineNearestParam(mx, my), mx, my);
    }

    public double distanceToSegment(Segment s) {
        // The other segment's distanceBetween receives this Bezier, so the caller's type decides
        // which sampling runs.
        return (s.distanceBetween(this));
    }

    /* Return how close the Bezier comes to a segment */    protected double distanceBetween(Segment line) {
        // Samples this curve every 0.01 in parameter and keeps the smallest distance the line
        // reports; 1e20 is larger than any real distance, so the first sample always replaces it.
        double closest = 1e20;
        for (double a = 0.0; a <= 1.0; a += 0.01) {
            Point2D.Double p = pointAt(a);
            // The current best is passed as a limit to the distance test.
            double dist = line.snapDistance(p.x, p.y, closest);
            if (dist < closest) {
                closest = dist;
            }
        }
        return (closest);
    }

    /* Return a point along the Bezier. Note: not for external use */    private Point2D.Double pointAt(double param) {
        // Bernstein form (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3. For example, with
        // start (0,0), controls (0,1) and (1,1), and end (1,0), t = 0.5 gives x = 0.375*1 +
        // 0.125*1 = 0.5 and y = 0.375 + 0.375 = 0.75.
        double mparam = 1 - param;
        return (new Point2D.Double(mparam * mparam * mparam * startX +
                3 * mparam * mparam * param * ctrl1X +
                3 * mparam * param * param * ctrl2X +
                param * param * param * endX,
                mparam * mparam * mparam * startY +
                        3 * mparam * mparam * param * ctrl1Y +
                        3 * mparam * param * param * ctrl2Y +
                        param * param * param * endY));
    }

    public void swapEnds() {
        // Reverses the direction, so the point at parameter t becomes the point at 1 - t. The
        // nodes swap too and stay with their coordinates. The box needs no reset because the point
        // set does not change, and the offset and tangent fields are left untouched.
        double tx = startX;
        startX = endX;
        endX = tx;
        double ty = startY;
        startY = endY;
        endY = ty;
        double tax = ctrl1X;
        ctrl1X = ctrl2X;
        ctrl2X = tax;
        double tay = ctrl1Y;
        ctrl1Y = ctrl2Y;
        ctrl2Y = tay;
        Connection tm = startNode;
        startNode = endNode;
        endNode = tm;
    }

    /* Return a coarse estimate of the nearest point on a Bezier */    private double coarseNearestParam(double mx, double my) {
        /* Step along the Bezier curve */        double closest = 1e20;
        // A strict < keeps the earliest of several equally close samples.
        double ca = 0.0;
        for (double a = 0.0; a <= 1.0; a += 0.01) {
            double dist = distanceAt(a, mx, my);
            if (dist < closest) {
                closest = dist;
                ca = a;
            }
        }
        return (ca);
    }

    /* Return the distance to the Bezier, at a given parameter */    private double distanceAt(double param, double mx, double my) {
        Point2D.Double p = pointAt(param);
        // Plain Euclidean distance from (mx, my) to the curve point at param.
        return (Math.sqrt(((mx - p.x) * (mx - p.x)) +
                ((my - p.y) * (my - p.y))));
    }

    /* Refine an estimate of the nearest point on a Bezier to a ref */    private double refineNearestParam(double mx, double my) {
        /* Iterate 1/2 interval to refine Bezier nearest point */        double cand = coarseNearestParam(mx, my);
        // The window is the coarse sample plus or minus 0.1, clamped to [0, 1]; a coarse best of
        // 0.05 gives [0, 0.15].
        double bleft = Math.max(0.0, cand - 0.1);
        double bright = Math.min(1.0, cand + 0.1);

        // Each pass compares the midpoint with probes a quarter-width to either side. A closer
        // left probe keeps the left half, a closer right probe keeps the right half, and otherwise
        // the middle half is kept. Every branch halves the width, so from 0.2 the loop ends after
        // about 31 passes, once the width drops below 1e-10.
        while ((bright - bleft) > 1e-10) {
            cand = (bleft + bright) / 2.0;
            double delta = (bright - bleft) / 2.0;
            double dc = distanceAt(cand, mx, my);
            double dl = distanceAt(cand - (delta / 2.0), mx, my);
            double dr = distanceAt(cand + (delta / 2.0), mx, my);

            if (dc > dl) { bright = cand; }
            else if (dc > dr) { bleft = cand; }
            else {
                bleft = cand - (delta / 2.0);
                bright = cand + (delta / 2.0);
            }
        }
        /* Snap to end */        if (cand < .001) {
            // Bisection stops slightly short of an end, so when the endpoint itself is closer to
            // the point, the exact parameter 0 (or 1 in the branch below) is returned instead.
            if (Point2D.distance(mx, my, startX, startY) <
                    distanceAt(cand, mx, my)) {
                cand = 0.0;
            }
        } else if (cand > .999) {
            if (Point2D.distance(mx, my, endX, endY) <
                    distanceAt(cand, mx, my)) {
                cand = 1.0;
            }
        }
        return (cand);
    }

    /**
     * First derivative written as a polynomial in t: 3[(P3 - 3P2 + 3P1 - P0) t^2 + 2(P2 - 2P1 +
     * P0) t + (P1 - P0)]. At t = 0 it reduces to 3(P1 - P0), so a start at (0,0) with ctrl1 at
     * (0,1) gives (0,3). The vector is not normalised, and its length is the parametric speed.
     */
    public Point2D.Double directionAt(double a) {
        double ax = 3 * (a * a * (endX -
                3 * ctrl2X +
                3 * ctrl1X - startX) +
                2 * a * (ctrl2X - 2 * ctrl1X + startX) +
                (ctrl1X - startX));
        double ay = 3 * (a * a * (endY -
                3 * ctrl2Y +
                3 * ctrl1Y - startY) +
                2 * a * (ctrl2Y - 2 * ctrl1Y + startY) +
                (ctrl1Y - startY));
        return new Point2D.Double(ax, ay);
    }

    /**
     * Derivative of directionAt: 6[(P3 - 3P2 + 3P1 - P0) t + (P2 - 2P1 + P0)].
     */
    private Point2D.Double secondDerivativeAt(double a) {
        double ax = 6 * (a * (endX -
                3 * ctrl2X +
                3 * ctrl1X - startX) +
                (ctrl2X - 2 * ctrl1X + startX));
        double ay = 6 * (a * (endY -
                3 * ctrl2Y +
                3 * ctrl1Y - startY) +
                (ctrl2Y - 2 * ctrl1Y + startY));
        return (new Point2D.Double(ax, ay));
    }

    /* Return the curvature of the Bezier at a given parameter */    public double curvatureAt(double a) {
        /* ( dx(t)*ddy(t) - dy(t)*ddx(t) ) / ((dx(t)^2+dy(t)^2)^(3/2)) */
        Point2D.Double dash = directionAt(a);
        // Signed curvature: it is positive where the curve turns counter-clockwise in these y-up
        // model coordinates. Where the first derivative is zero, edge is 0 and the division yields
        // an infinity or NaN.
        Point2D.Double dashdash = secondDerivativeAt(a);
        double numer = dash.x * dashdash.y - dash.y * dashdash.x;
        double edge = dash.distance(0.0, 0.0);
        return (numer / edge / edge / edge);
    }

    /* Determine which side of the Bezier a point is on (-1 or 1) */    public double sideOf(double mx, double my) {
        // Uses the sign of the 2-D cross product of (p - m) with the tangent at the refined
        // nearest point p. A point lying exactly on the curve gives 0 and reports 1.
        double param = refineNearestParam(mx, my);
        Point2D.Double p = pointAt(param);
        Point2D.Double deriv = directionAt(param);
        double result = (p.x - mx) * deriv.y - (p.y - my) * deriv.x;
        return (result < 0 ? -1 : 1);
    }

    public Rectangle2D.Double bounds() {
        // Min and max over the four defining points. The cached object itself is returned, so a
        // caller that edits it also edits the cache.
        if (bounds == null) {
            double minX = Math.min(Math.min(Math.min(startX, endX),
                    ctrl1X), ctrl2X);
            double minY = Math.min(Math.min(Math.min(startY, endY),
                    ctrl1Y), ctrl2Y);
            double maxX = Math.max(Math.max(Math.max(startX, endX),
                    ctrl1X), ctrl2X);
            double maxY = Math.max(Math.max(Math.max(startY, endY),
                    ctrl1Y), ctrl2Y);

            bounds = new Rectangle2D.Double(minX, minY,
                    maxX - minX, maxY - minY);
        }
        return (bounds);
    }

    /* Return a second half of the Bezier split at any cusps */    public Bezier cuspSplit() {
        // The degenerate test must run before endsCoincide: a fully collapsed curve also has
        // coinciding ends and would otherwise be split at 0.5. A closed curve that is not
        // collapsed is always halved, and every other curve goes on to the loop test.
        if (isDegenerate()) {
            return null;
        } else if (endsCoincide()) {
            return splitAt(.5);
        }

        // scratch keeps the unsplit curve for accept, taken before splitAt changes this object.
        scratch = (Bezier) this.clone();
        Bezier normal = (Bezier) this.clone();
        // In the normalised frame the chord runs from (0,0) to (1,0), so the sign of y says which
        // side of the chord a point lies on.
        normal.normalizeToUnitChord();

        // A, B and C are the coefficients of x'(t) = A t^2 + B t + C, taken from directionAt. When
        // A = 0, x' is at most linear and no split is made.
        double A = 3 * (normal.endX -
                3 * normal.ctrl2X + 3 * normal.ctrl1X - normal.startX);
        if (A == 0) {
            return null;
        }
        double B = 6 * (normal.ctrl2X - 2 * normal.ctrl1X + normal.startX);
        double C = 3 * (normal.ctrl1X - normal.startX);

        // At^2 + Bt + C = 0
        // t = (-B +/- SQRT(B^2 - 4AC))/2/A
        double disc = B * B - 4 * A * C;
        // A negative discriminant means x' never reaches zero, so x changes in one direction only
        // and there is nothing to split.
        if (disc < 0) { return null; }

        // plust and tminust are the two roots of x'. minust and tplust hold 1 - root and serve as
        // the (1 - t) factor when y is evaluated at plust and at tminust below.
        double plust = (-B + Math.sqrt(disc))/2/A;
        double minust = 1 - plust;
        double tminust = (-B - Math.sqrt(disc))/2/A;
        double tplust = 1 - tminust;

        // Roots on opposite sides of [0, 1], one below 0 and the other above 1, in either order
        // depending on the sign of A, leave no turning point inside the curve.
        if ((plust < 0) && (tminust > 1)) { return null; }
        else if ((tminust < 0) && (plust > 1)) { return null; }

        // If plust lies outside [0, 1], the candidate is tminust; otherwise, if tminust lies
        // outside, it is plust. When both lie inside, split stays -1 and the two-root test runs
        // instead.
        double split = -1;
        if ((plust < 0) || (plust > 1)) {
            split = tminust;
        } else if ((tminust < 0) || (tminust > 1)) {
            split = plust;
        }

        if (split >= 0) {
            /* Is it a crossing point or a tangent point? */
            double t = split;
            double mt = 1 - t;
            // Height of the normalised curve above the chord at t. The split is dropped when the
            // tangent's y component and this height have opposite signs.
            double y = mt*mt*mt*normal.startY +
                    3*mt*mt*t*normal.ctrl1Y +
                    3*mt*t*t*normal.ctrl2Y +
                    t*t*t*normal.endY;
            Point2D.Double p = normal.directionAt(t);

            if (p.y * y < 0) { return (null); }
        } else {
            // With two turning points, the candidate is their mean. It is kept only if the curve
            // lies on the same side of the chord at both points (y1 * y2 not negative) and its y
            // direction differs between them (p1.y * p2.y not positive).
            split = (plust + tminust)/2;
            double y1 = minust*minust*minust*normal.startY +
                    3*minust*minust*plust*normal.ctrl1Y +
                    3*minust*plust*plust*normal.ctrl2Y +
                    plust*plust*plust*normal.endY;
            double y2 = tplust*tplust*tplust*normal.startY +
                    3*tplust*tplust*tminust*normal.ctrl1Y +
                    3*tplust*tminust*tminust*normal.ctrl2Y +
                    tminust*tminust*tminust*normal.endY;
            if (y1 * y2 < 0) { return (null); }

            /* If Y direction is same on both sides, no loop */
            Point2D.Double p1 = normal.directionAt(plust);
            Point2D.Double p2 = normal.directionAt(tminust);

            if (p1.y * p2.y > 0) { return (null); }
        }

        // A split at 0 or 1 would leave an empty piece, and a negative candidate also ends here,
        // so only strictly interior parameters reach splitAt.
        if ((split >= 1) || (split <= 0)) { return null; }
        return(splitAt(split));
    }

    /* Split a Bezier at the given parameter, smushing this Bezier in the
	 * process, and return the new second Bezier
	 */    public Bezier splitAt(double split) {
        // De Casteljau at s: Q are lerps of neighbouring points, R lerps of the Q, and S the lerp
        // of the R. The first half becomes P0, Q0, R0, S and the second S, R1, Q2, P3. The local
        // ctrl2X holds Q1 before the fields are overwritten, and each later line reuses fields
        // already updated, so the order of assignments matters.
        double ctrl2X = (1 - split) * ctrl1X + split * this.ctrl2X;
        Bezier newOne = (Bezier) this.clone();

        ctrl1X = (1 - split) * startX + split * ctrl1X;
        newOne.ctrl2X = split * newOne.endX + (1 - split) * newOne.ctrl2X;
        this.ctrl2X = (1 - split) * ctrl1X + split * ctrl2X;
        newOne.ctrl1X = split * newOne.ctrl2X + (1 - split) * ctrl2X;
        newOne.startX = (1 - split) * this.ctrl2X + split * newOne.ctrl1X;
        // Example on x alone, with points 0, 0, 1, 1 and s = 0.5: Q1 = 0.5, this curve becomes 0,
        // 0, 0.25, 0.5 and newOne becomes 0.5, 0.75, 1, 1, meeting at S = 0.5.
        endX = newOne.startX;
        double ctrl2Y = (1 - split) * ctrl1Y + split * this.ctrl2Y;

        ctrl1Y = (1 - split) * startY + split * ctrl1Y;
        newOne.ctrl2Y = split * newOne.endY + (1 - split) * newOne.ctrl2Y;
        this.ctrl2Y = (1 - split) * ctrl1Y + split * ctrl2Y;
        newOne.ctrl1Y = split * newOne.ctrl2Y + (1 - split) * ctrl2Y;
        newOne.startY = (1 - split) * this.ctrl2Y + split * newOne.ctrl1Y;
        endY = newOne.startY;
        // This curve's cached box no longer fits its new points, so it is dropped here.
        bounds = null;
        newOne.bounds = null;
        return (newOne);
    }

    /* Split at a connection point lying on the Bezier */    public Segment splitAt(Connection m) {
        /* First use the bounding box to improve performance */        if ((m.pointX < minX() - 1e-05)
                || (m.pointX > maxX() + 1e-05)
                || (m.pointY < minY() - 1e-05)
                || (m.pointY > maxY() + 1e-05)) {
            // The 1e-05 margin matches the on-curve tolerance used below, so a point just on the
            // edge of the box still reaches the exact tests.
            return (null);
        }

        // A connection at an end becomes that end's node instead of causing a split; null tells
        // the caller that no new segment was made.
        if (m.distanceTo(startX, startY) < 1e-05) {
            startNode = m;
            return (null);
        } else if (m.distanceTo(endX, endY) < 1e-05) {
            endNode = m;
            return (null);
        }

        /* Find the parameter nearest to this point, and split there */        double param = refineNearestParam(m.pointX, m.pointY);
        // The refined nearest point must lie within 1e-05 of the connection, or the connection is
        // treated as off the curve.
        if (distanceAt(param, m.pointX, m.pointY) > 1e-05) {
            return (null);
        }

        // This curve keeps the part up to the connection and s2 the part after it, and both take m
        // as their shared node.
        Bezier s2 = splitAt(param);
        s2.startNode = m;
        endNode = m;
        return (s2);
    }

    /* Return the parameters where a vertical line crosses the Bezier */    private Vector rootsInRange(double paramMinBound, double paramMaxBound,
                                double axisCoord) {
        // Recursive bisection in parameter space: a piece whose box misses the line x = axisCoord
        // is dropped. The bounds track where the piece sits in the original 0..1 range, so the
        // parameters reported refer to the whole curve. The result is null when no piece reaches
        // the line.
        if (maxX() < axisCoord) { return null; }
        if (minX() > axisCoord) { return null; }
        if ((bounds().width + bounds().height) < 1e-10) {
            Vector roots = new Vector(2);
            // A piece this small is treated as a single point, and the crossing is reported at the
            // middle of its parameter range.
            roots.add(new Double((paramMinBound + paramMaxBound)/2.0));
            return (roots);
        }

        // The clone is needed because splitAt changes the object it is called on; the parameter
        // midpoint becomes the shared bound of the two halves.
        Bezier thisOne = (Bezier) this.clone();
        Bezier laterOne = thisOne.splitAt(.5);
        Vector roots1 = thisOne.rootsInRange(paramMinBound,
                (paramMinBound + paramMaxBound)/2.0, axisCoord);
        Vector roots2 = laterOne.rootsInRange(
                (paramMinBound + paramMaxBound)/2.0, paramMaxBound, axisCoord);
        if (roots1 == null) {
            return (roots2);
        } else if (roots2 != null) {
            roots1.addAll(roots2);
        }
        return (roots1);
    }

    /* Return the Y values where the X line crosses a Bezier (sort of yclip) */    protected Vector yValuesAt(double xValue) {
        // Collects the y of each crossing of the vertical line x = xValue, mapping each crossing
        // parameter through pointAt.
        Vector retVec = new Vector();        // Y values

        /* Test for intermediate points */        if ((minX() - xValue) * (maxX() - xValue) >= 0.0) {
            // When xValue is not strictly inside the box's x range, the result holds the single
            // constant 945.521 instead of y values. The two edge tests below give 931.521 within
            // 1e-05 of either edge, and an empty root search gives 945.521.
            retVec.add(new Double(945.521));
            return (retVec);
        } else if (Math.abs(minX() - xValue) < .00001) {
            retVec.add(new Double(931.521));
            return (retVec);
        } else if (Math.abs(maxX() - xValue) < .00001) {
            retVec.add(new Double(931.521));
            return (retVec);
        }

        /* Find the parameter values where the coord crosses the line */        Vector crossings = rootsInRange(0.0, 1.0, xValue);
        if (crossings == null) {
            retVec.add(new Double(945.521));
            return (retVec);
        }
        Enumeration many = crossings.elements();
        while (many.hasMoreElements()) {
            double t = ((Double) many.nextElement()).doubleValue();
            Point2D.Double p = pointAt(t);
            retVec.add(new Double(p.y));
        }
        return retVec;
    }

    /* Remove a portion of the Bezier outside of the bounds, and return
	 * any extra piece that remains
	 */    protected Segment clipAt(double xBounds) {
        /* Test for intermediate points */        if ((minX() - xBounds) * (maxX() - xBounds) >= 0.0) {
            // A line that does not pass strictly through the box's x range cannot cut the curve,
            // so nothing is clipped.
            return (null);
        }

        /* Find the parameter values where the coord crosses the line */        Vector crossings = rootsInRange(0.0, 1.0, xBounds);
        if (crossings == null) {
            return (null);
        }

        /* Divide into a valid portion and a clipped portion */        Bezier clipSeg = null;
        // Each case cuts this curve down to a stretch on the low-x side of xBounds and returns a
        // second such stretch, or null when only one is kept. Crossings are sorted first so they
        // can be reparametrised after each split.
        switch(crossings.size()) {
            case 0:
                break;
            case 1: {
                double t = ((Double) crossings.elementAt(0)).doubleValue();
                if (t == 945.521) { return (null); }
                else if (t == 931.521) { return (null); }
                // When the start is on the high-x side, reversing the curve turns the crossing at
                // t into 1 - t; splitting there and swapping back leaves this curve as the
                // original piece from t to 1.
                if (startX < xBounds) {
                    clipSeg = splitAt(t);
                } else {
                    swapEnds();
                    clipSeg = splitAt(1 - t);
                    swapEnds();
                }
                clipSeg = null;
            } break;
            case 2: {
                double t1 = ((Double) crossings.elementAt(0)).doubleValue();
                double t2 = ((Double) crossings.elementAt(1)).doubleValue();
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (startX < xBounds) {
                    clipSeg = splitAt(t2);
                    // After the first split this curve spans only 0..t2, so the earlier crossing
                    // moves to t1/t2; for example t1 = 0.2 and t2 = 0.5 cut at 0.4, keeping 0..t1
                    // here and t2..1 in clipSeg.
                    splitAt(t1/t2);
                } else {
                    clipSeg = splitAt(t2);
                    swapEnds();
                    // Reversed, the piece 0..t2 places t1 at 1 - t1/t2, so after swapping back
                    // this curve keeps t1..t2, the stretch below the line.
                    splitAt(1 - t1/t2);
                    swapEnds();
                    clipSeg = null;
                }
            } break;
            case 3: {
                double t1 = ((Double) crossings.elementAt(0)).doubleValue();
                double t2 = ((Double) crossings.elementAt(1)).doubleValue();
                double t3 = ((Double) crossings.elementAt(2)).doubleValue();
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (t1 > t3) { double t = t1; t1 = t3; t3 = t; }
                if (t2 > t3) { double t = t2; t2 = t3; t3 = t; }
                // A start on the high side is handled by reversing the curve and mapping each
                // crossing t to 1 - t, reordered so that t1 < t2 < t3 still holds.
                if  (startX > xBounds) {
                    swapEnds();
                    double t0 = t1;
                    t1 = 1 - t3;
                    t2 = 1 - t2;
                    t3 = 1 - t0;
                }
                clipSeg = splitAt(t2);
                splitAt(t1/t2);
                // clipSeg spans t2..1, where t maps to (t - t2)/(1 - t2); for example t2 = 0.5 and
                // t3 = 0.8 give 0.6, leaving clipSeg as t2..t3 and this curve as 0..t1.
                clipSeg.splitAt((t3 - t2)/(1 - t2));
            } break;
            default:
                // With four or more crossings nothing is cut: a message is printed and this curve
                // is left whole.
                System.out.println("***** Error: B\u00e9zier clip 4+");
                clipSeg = null;
                break;
        }
        return (clipSeg);
    }

    /* Return any crossings that may exist between two Beziers or Lines */    public Vector intersect(Segment c) {
        // The other segment's intersectSwapped receives this Bezier, so the pair's types pick the
        // routine.
        return (c.intersectSwapped(this));
    }

    /* Return any crossings that exist between a Bezier and a Line */    protected Vector intersectLines(Segment line) {
        /* Graft a bogus bezier onto this line and try intesecting again */        Bezier surrogate = new Bezier(0, line.startX, line.startY,
                line.endX, line.endY,
                .8 * line.startX + .2 * line.endX,
                .8 * line.startY + .2 * line.endY,
                .2 * line.startX + .8 * line.endX,
                .2 * line.startY + .8 * line.endY);
        // The straight segment is recast as a Bezier with controls 20% and 80% of the way along.
        // That curve traces the same straight segment, so the Bezier subdivision can be reused.
        return (intersectSwapped(surrogate));
    }

    /* Return any crossings between line types with initially swapped args */    protected Vector intersectSwapped(Segment c) {
        // Boxes more than 0.001 apart on any axis cannot meet. When c is a Bezier,
        // c.intersectSwapped halves c in turn, so the two curves take turns being split.
        if (minX() > c.maxX() + .001) { return null; }
        if (minY() > c.maxY() + .001) { return null; }
        if (c.minX() > maxX() + .001) { return null; }
        if (c.minY() > maxY() + .001) { return null; }
        // Once this piece is under 0.002 in width plus height, both pieces are replaced by their
        // start-to-end chords and handed to Segment line intersection.
        if ((bounds.width + bounds.height) < .002) {
            Segment ours = new Segment(kind, startX, startY,
                    endX, endY);
            Segment theirs = new Segment(c.kind, c.startX, c.startY,
                    c.endX, c.endY);
            return (theirs.intersectLines(ours));
        }

        Bezier twig = (Bezier) this.clone();
        Bezier twag = twig.splitAt(.5);
        Vector before = c.intersectSwapped(twig);
        Vector after = c.intersectSwapped(twag);
        int countAll = (before == null ? 0 : before.size()) +
                (after == null ? 0 : after.size());
        // More than 9 crossings from the two halves is treated as an error and thrown as a
        // RuntimeException.
        if (countAll > 9) {
            throw new RuntimeException("B\u00e9zier curves intersect more than 9 times");
        }

        /* Dont split into tiny parts - bad case (identical curves) */        if ((before != null) && (after != null) &&
                (bounds.width + bounds.height) < .003) {
            // When both halves report hits and this piece is under 0.003 across, only the first
            // half's hits are kept.
            return (before);
        } else if (before == null) {
            return (after);
        } else if (after != null) {
            before.addAll(after);
        }

        return before;
    }

    /* Return any crossings between a Bezier and some other Segment */    public Vector intersectSegments(Segment c) {
        return (c.intersectShape(this));
    }

    /* Return any crossings that exist between a Bezier and another Bezier */    protected Vector intersectShape(Bezier s) {
        // Collects endpoint contacts first: each end of either curve lying within 1e-05 of the
        // other curve is added, and a contact within 2e-05 of one already checked is skipped.
        // Crossings from subdivision follow.
        Vector points = null;

        /* Bounds */        if ((minX() > s.maxX() + 1e-05) ||
                (maxX() + 1e-05 < s.minX()) ||
                (minY() > s.maxY() + 1e-05) ||
                (maxY() + 1e-05 < s.minY())) {
            return (null);
        }

        Point2D.Double ep1 = null;
        Point2D.Double sp1 = null;
        Point2D.Double sp2 = null;
        Point2D.Double ep2 = null;

        if (nearestDistance(s.startX, s.startY) < 1e-05) {
            sp1 = new Point2D.Double(s.startX, s.startY);
            points = new Vector(1);
            points.addElement(sp1);
        }
        if (s.nearestDistance(startX, startY) < 1e-05) {
            sp2 = new Point2D.Double(startX, startY);
            if (points == null) { points = new Vector(1); }
            if ((sp1 == null) || (sp1.distance(sp2) > 2e-05)) {
                points.addElement(sp2);
            }
        }
        if (nearestDistance(s.endX, s.endY) < 1e-05) {
            ep1 = new Point2D.Double(s.endX, s.endY);
            if (points == null) { points = new Vector(1); }
            if ((sp2 == null) || (sp2.distance(ep1) > 2e-05)) {
                points.addElement(ep1);
            }
        }
        if (s.nearestDistance(endX, endY) < 1e-05) {
            ep2 = new Point2D.Double(endX, endY);
            if (points == null) { points = new Vector(1); }
            if (((sp1 == null) || (sp1.distance(ep2) > 2e-05)) &&
                    ((ep1 == null) || (ep1.distance(ep2) > 2e-05))) {
                points.addElement(ep2);
            }
        }

        /* Crossings */        Vector segs = intersectSwapped(s);
        // With no endpoint contacts, the subdivision result is returned as is, and may be null.
        if (points == null) {
            return (segs);
        } else if (segs != null) {
            points.addAll(segs);
        }
        return (points);
    }

    protected Vector collideSegments(Segment testLine) {
        // Same straight-line surrogate as intersectLines, but run through intersectShape, so
        // contacts at the segment's ends are included as well.
        Bezier surrogate = new Bezier(0, testLine.startX, testLine.startY,
                testLine.endX, testLine.endY,
                .8 * testLine.startX + .2 * testLine.endX,
                .8 * testLine.startY + .2 * testLine.endY,
                .2 * testLine.startX + .8 * testLine.endX,
                .2 * testLine.startY + .8 * testLine.endY);
        return (intersectShape(surrogate));
    }

    public void translate(double dX, double dY) {
        // Moves every point by the same amount, offset copies included. The cached box keeps its
        // size under translation, so it is shifted in place rather than rebuilt.
        startX += dX; endX += dX;
        startY += dY; endY += dY;
        ctrl1X += dX; ctrl2X += dX;
        ctrl1Y += dY; ctrl2Y += dY;
        offsetStartX += dX; offsetEndX += dX;
        offsetStartY += dY; offsetEndY += dY;
        if (bounds != null) {
            bounds.x += dX;
            bounds.y += dY;
        }
    }

    /* Flip about the x-axis (y flips) */    public void flipY() {
        // Negating y mirrors across the x-axis while keeping start and end in place; the old box
        // no longer fits, so it is cleared.
        startY = -startY;
        endY = -endY;
        ctrl1Y = -ctrl1Y;
        ctrl2Y = -ctrl2Y;
        offsetStartY = -offsetStartY;
        offsetEndY = -offsetEndY;
        bounds = null;
    }

    /* Flip about the y-axis (x flips) */    public void flipX() {
        // Negating x mirrors across the y-axis; the box is cleared for the same reason.
        startX = -startX;
        endX = -endX;
        ctrl1X = -ctrl1X;
        ctrl2X = -ctrl2X;
        offsetStartX = -offsetStartX;
        offsetEndX = -offsetEndX;
        bounds = null;
    }

    /* Rotate in the plan */
    public void rotate(double ang) {
        // Rotates every point counter-clockwise by ang radians about the origin, not about the
        // curve: x' = x cos - y sin and y' = y cos + x sin. For example, ang = pi/2 maps (1, 0) to
        // (0, 1). The tangent fields are not rotated.
        double sine = Math.sin(ang);
        double cosine = Math.cos(ang);
        double x = startX * cosine - startY * sine;
        double y = startY * cosine + startX * sine;
        startX = x; startY = y;
        x = endX * cosine - endY * sine;
        y = endY * cosine + endX * sine;
        endX = x; endY = y;
        x = ctrl1X * cosine - ctrl1Y * sine;
        y = ctrl1Y * cosine + ctrl1X * sine;
        ctrl1X = x; ctrl1Y = y;
        x = ctrl2X * cosine - ctrl2Y * sine;
        y = ctrl2Y * cosine + ctrl2X * sine;
        ctrl2X = x; ctrl2Y = y;
        x = offsetStartX * cosine - offsetStartY * sine;
        y = offsetStartY * cosine + offsetStartX * sine;
        offsetStartX = x; offsetStartY = y;
        x = offsetEndX * cosine - offsetEndY * sine;
        y = offsetEndY * cosine + offsetEndX * sine;
        offsetEndX = x; offsetEndY = y;
        bounds = null;
    }

    /* Move the start to the origin and the end onto (1, 0) */
    private void normalizeToUnitChord() {
        // Translating puts the start at the origin, and rotating by minus the chord angle lays the
        // end on the positive x-axis. For example, start (1,1) and end (1,3) become end (2,0), and
        // the division below turns that into (1,0).
        translate(-startX, -startY);
        rotate(-Math.atan2(endY, endX));
        // Dividing by endX scales the chord to length 1; if start and end coincide this divides by
        // zero, which cuspSplit avoids by checking endsCoincide first.
        ctrl1X = ctrl1X/endX;
        ctrl2X = ctrl2X/endX;
        ctrl1Y = ctrl1Y/endX;
        endY = endY/endX;
        ctrl2Y = ctrl2Y/endX;
        endX = 1.0;
    }

    /**
     * Paint onto a canvas according to a configuration.
     *
     * @param c The canvas to paint onto
     * @param config The configuration to use in painting
     */	public void paint(net.talleto.arabeske.canvas.Canvas c, net.talleto.arabeske.config.ConfigState config) {
        // Model coordinates are y-up with the origin at the canvas centre. Each point maps to the
        // screen as centre x + x*h*dilate and centre y - y*h*dilate, where h is the canvas height,
        // so one model unit spans h*dilate pixels.
        Rectangle w = c.bounds;
        double dilate = 1.0/Arabeske.settings.symmetryGroup.viewHeight(c.getZoom());
        Graphics2D g = (Graphics2D) c.graphics;

        if (config.getModeState().isFinal()) {
            // The thickness setting is scaled the same way as the coordinates, and the int cast
            // truncates it to whole pixels. A texture that yields a paint replaces the colour for
            // this draw.
            double wid = Arabeske.settings.thickness * w.height * dilate;
            g.setStroke(new BasicStroke((int) wid,
                    BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    Arabeske.preferences.getAntiAliasHint());
            g.setColor(Arabeske.settings.getColor(1));
            TexturePaint paint = null;
            net.talleto.arabeske.paint.Texture texture = Arabeske.settings.getTexture(1);
            if (texture != null) {
                paint = texture.createPaint(c.bounds);
            }
            if (paint != null) {
                g.setPaint(paint);
            }
            CubicCurve2D.Double curve = new CubicCurve2D.Double();
            curve.setCurve(w.x + w.width/2 + startX * w.height * dilate,
                    w.y + w.height/2 - startY * w.height * dilate,
                    w.x + w.width/2 + ctrl1X * w.height * dilate,
                    w.y + w.height/2 - ctrl1Y * w.height * dilate,
                    w.x + w.width/2 + ctrl2X * w.height * dilate,
                    w.y + w.height/2 - ctrl2Y * w.height * dilate,
                    w.x + w.width/2 + endX * w.height * dilate,
                    w.y + w.height/2 - endY * w.height * dilate);
            g.draw(curve);
            g.setPaint(null);
        } else {
            // Drawn as a 1-pixel line: disabled curves are grey and selected ones red, and
            // selection wins because it is checked last.
            if (config.getMode() == 'b') {
                g.setStroke(new BasicStroke(1.0f,
                        BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND));
                g.setColor(Arabeske.settings.getColor(1));
                if (!style.isEnabled()) {
                    g.setColor(Color.gray);
                }
                if (style.isSelected()) {
                    g.setColor(Color.red);
                }
                CubicCurve2D.Double curve = new CubicCurve2D.Double();
                curve.setCurve(w.x + w.width/2 + startX * w.height * dilate,
                        w.y + w.height/2 - startY * w.height * dilate,
                        w.x + w.width/2 + ctrl1X * w.height * dilate,
                        w.y + w.height/2 - ctrl1Y * w.height * dilate,
                        w.x + w.width/2 + ctrl2X * w.height * dilate,
                        w.y + w.height/2 - ctrl2Y * w.height * dilate,
                        w.x + w.width/2 + endX * w.height * dilate,
                        w.y + w.height/2 - endY * w.height * dilate);
                g.draw(curve);
            }
            if (config.getMode() == 'i') {
            }
            // Drawn in colour 1 with whatever stroke the graphics context already holds, since no
            // stroke is set in this branch.
            if ((config.getMode() == 'p') || (config.getMode() == 'h')) {
                g.setColor(Arabeske.settings.getColor(1));
                CubicCurve2D.Double curve = new CubicCurve2D.Double();
                curve.setCurve(w.x + w.width/2 + startX * w.height * dilate,
                        w.y + w.height/2 - startY * w.height * dilate,
                        w.x + w.width/2 + ctrl1X * w.height * dilate,
                        w.y + w.height/2 - ctrl1Y * w.height * dilate,
                        w.x + w.width/2 + ctrl2X * w.height * dilate,
                        w.y + w.height/2 - ctrl2Y * w.height * dilate,
                        w.x + w.width/2 + endX * w.height * dilate,
                        w.y + w.height/2 - endY * w.height * dilate);
                g.draw(curve);
            }
        }
    }

    /* True if the segment shares the endpoints and this Bezier is straight between them */    protected boolean sameEndpoints(Segment so) {
        // The ends must match within 1e-05 (summed x and y differences) in either orientation.
        // Then, on a normalised copy, both controls must lie within 0.001 of the chord and have x
        // in 0..1, so the curve runs straight along it; controls at x 0.3 and 0.7 on the chord
        // pass.
        if (((Math.abs(startX - so.startX) +
                Math.abs(startY - so.startY) < 1e-05) &&
                (Math.abs(endX - so.endX) +
                        Math.abs(endY - so.endY) < 1e-05)) ||
                ((Math.abs(startX - so.endX) +
                        Math.abs(startY - so.endY) < 1e-05) &&
                        (Math.abs(endX - so.startX) +
                                Math.abs(endY - so.startY) < 1e-05))) {
            Bezier n = (Bezier) clone();
            n.normalizeToUnitChord();
            if ((Math.abs(n.ctrl1Y) < .001) &&
                    (Math.abs(n.ctrl2Y) < .001) &&
                    (Math.abs(n.ctrl1X - .5) <= .5) &&
                    (Math.abs(n.ctrl2X - .5) <= .5)) {
                return (true);
            }
        }
        return (false);
    }

    /* Ask the segment whether its ends match this Bezier */    public boolean matchesEnds(Segment line) {
        return (line.matchesEndsReversed(this));
    }

    /* Asked by the Bezier so: true if both run along the same curve, either way round */
    protected boolean matchesEndsReversed(Segment so) {
        // A non-Bezier argument makes this cast throw ClassCastException. Three ways to match
        // follow: both curves straight over shared ends, all four points equal in order, or all
        // four equal in reverse order, with ctrl1 paired with ctrl2. Each test allows 1e-05 on the
        // summed x and y differences.
        Bezier b = (Bezier) so;
        if (sameEndpoints(b) && b.sameEndpoints(this)) {
            return (true);
        }
        if ((Math.abs(startX - b.startX) + Math.abs(startY - b.startY) < 1e-05) &&
                (Math.abs(ctrl1X - b.ctrl1X) + Math.abs(ctrl1Y - b.ctrl1Y) < 1e-05) &&
                (Math.abs(ctrl2X - b.ctrl2X) + Math.abs(ctrl2Y - b.ctrl2Y) < 1e-05) &&
                (Math.abs(endX - b.endX) + Math.abs(endY - b.endY) < 1e-05)) {
            return (true);
        }
        return ((Math.abs(startX - b.endX) + Math.abs(startY - b.endY) < 1e-05) &&
                (Math.abs(ctrl1X - b.ctrl2X) + Math.abs(ctrl1Y - b.ctrl2Y) < 1e-05) &&
                (Math.abs(ctrl2X - b.ctrl1X) + Math.abs(ctrl2Y - b.ctrl1Y) < 1e-05) &&
                (Math.abs(endX - b.startX) + Math.abs(endY - b.startY) < 1e-05));
    }

    public int hashCode() {
        // Each coordinate is scaled by 100000, truncated to int, reduced mod 99999 and multiplied
        // by a growing product of primes, and the results are OR-ed together.
        int hc = ((int) (startX * 100000) % 99999) |
                7 * ((int) (startY * 100000) % 99999) |
                7 * 11 * ((int) (endX * 100000) % 99999) |
                7 * 11 * 13 * ((int) (endY * 100000) % 99999) |
                7 * 11 * 13 * 17 * ((int) (ctrl1X * 100000) % 99999) |
                7 * 11 * 13 * 17 * 19 * ((int) (ctrl1Y * 100000) % 99999) |
                7 * 11 * 13 * 17 * 19 * 23 * ((int) (ctrl2X * 100000) % 99999) |
                7 * 11 * 13 * 17 * 19 * 23 * 29 * ((int) (ctrl2Y * 100000) % 99999);
        return (hc);
    }

    public boolean overlapsAlong(Segment seg, Connection segNode) {
        // Always false: a Bezier never reports overlap with another segment along a shared node.
        return false;
    }

    protected boolean mergeAlong(Segment line, Connection lineNode) {
        // Always false: a Bezier never merges with another segment, so both are left as they are.
        return false;
    }

    protected void accept(LinkModel v) {
        // Hands the model the unsplit clone saved by cuspSplit; scratch is null until cuspSplit
        // has stored one.
        v.copyFrom(scratch);
    }

    public boolean isStraight() {
        // Reports false whatever the control points, even when they lie on the chord.
        return false;
    }

    private boolean endsCoincide() {
        // Ends closer than 1e-05 count as the same point.
        return (Point2D.distance(startX, startY, endX, endY) < 1e-05);
    }

    /**
     * Degenerate means all four points coincide within 1e-05; matching ends alone is
     * endsCoincide.
     */
    public boolean isDegenerate() {
        // Compares ctrl1 with the start and ctrl2 with the end, each within 1e-05, once the ends
        // are known to coincide.
        if (!endsCoincide()) { return false; }
        return (Point2D.distance(startX, startY, ctrl1X, ctrl1Y) < 1e-05) &&
                (Point2D.distance(endX, endY, ctrl2X, ctrl2Y) < 1e-05);
    }

    public String toString() {
        // Lists the points in curve order: start, ctrl1, ctrl2, end.
        StringBuffer b = new StringBuffer();
        b.append("B\u00e9zier (");
        b.append(startX); b.append(", "); b.append(startY);
        b.append(") - (");
        b.append(ctrl1X); b.append(", "); b.append(ctrl1Y);
        b.append(") - (");
        b.append(ctrl2X); b.append(", "); b.append(ctrl2Y);
        b.append(") - (");
        b.append(endX); b.append(", "); b.append(endY);
        b.append(")");
        return(b.toString());
    }
}
