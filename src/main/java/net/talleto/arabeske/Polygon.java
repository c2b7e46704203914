/*
 * Represents a closed outline as parallel vertex vectors plus a list of straight or Bezier
 * segments, with a fill color or texture and a z-order. The constructors drop repeated consecutive
 * points and add a closing segment from the last point back to the first, while addSegment appends
 * and orients one segment at a time. draw turns the segments into a screen-space path and fills
 * it. contains and getBounds work in model coordinates, using a cached path and cached bounds. The
 * view vectors alias the model vectors until setCoordinates swaps in other lists.
 */
package net.talleto.arabeske;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.paint.Texture;

/**
 * A <code>Polygon</code> is a collection of vertices connected by
 * <code>Segment</code>s.
 */
public class Polygon {
    public Vector xs;
    public Vector ys;
    /**
     * Display coordinates, which start as the same Vector objects as xs and ys; the methods shown
     * here read only xs, ys and segments.
     */
    public Vector xsView;
    public Vector ysView;

    public Vector segments;
    public Color fillColor = Color.lightGray;
    public Texture fillPattern = null;
    public int zOrder = 1000000;
    public Object userData;
    public double includeX;
    public double includeY;
    /**
     * Set by setIncludePoint; only toString reads it here.
     */
    private boolean hasInclude = false;
    public Polygon parent = null;

    /**
     * Built lazily by buildPath and cleared only by addSegment.
     */
    private GeneralPath cachedPath = null;
    /**
     * Computed on the first call to getBounds and kept from then on.
     */
    private Rectangle2D.Double bounds;

    public Polygon(double[] x, double[] y) {
        this.xs = new Vector(x.length);
        this.ys = new Vector(y.length);
        this.segments = new Vector(x.length);

        // The starting "previous point" is an arbitrary value, so a first input point equal to it
        // would be skipped.
        double lastX = -123.456;
        double lastY = -123.456;
        for (int i=0; i<x.length; ++i) {
            // A point within 1e-7 Manhattan distance of the last kept point is dropped, e.g.
            // (0,0),(0,0),(1,0) keeps two vertices.
            if ((Math.abs(x[i]-lastX) + Math.abs(y[i]-lastY)) < 1.0e-7) 
                continue;
            this.xs.add(new Double(x[i]));
            this.ys.add(new Double(y[i]));
            lastX = x[i];
            lastY = y[i];
            // Each segment uses the raw pair (i-1, i), and skipped points never reach here, so the
            // example gives the segment (0,0)-(1,0) plus the closing (1,0)-(0,0).
            if (i>0) {
                this.segments.add(new Segment(0, x[i-1], y[i-1],
                                              x[i], y[i]));
            }
        }
        // Any input of two or more points gets a closing segment from the last raw point back to
        // the first.
        if (x.length > 1) {
            this.segments.add(new Segment(0, x[x.length-1], y[y.length-1],
                                          x[0], y[0]));
        }
        // Display points share the model vectors until setCoordinates replaces them.
        this.xsView = this.xs;
        this.ysView = this.ys;
    }

    public Polygon(Vector x, Vector y) {
        this.xs = new Vector(x.size());
        this.ys = new Vector(y.size());
        // Duplicates here are found with exact Double.equals, not with a tolerance.
        Double lastX = new Double(-123.654654);
        Double lastY = lastX;
        for (int i=0; i<x.size(); ++i) {
            Double cx = (Double)x.elementAt(i);
            Double cy = (Double)y.elementAt(i);
            if (lastX.equals(cx) && lastY.equals(cy))
                continue;
            this.xs.add(cx);
            this.ys.add(cy);
            lastX = cx;
            lastY = cy;
        }
        this.xsView = this.xs;
        this.ysView = this.ys;

        // Segments come from every consecutive input pair, including repeated points, so this list
        // can hold more entries than xs.
        this.segments = new Vector(x.size());
        for (int i=0; i<x.size(); ++i) {
            if (i>0) {
                double x0 = ((Double)x.elementAt(i-1)).doubleValue();
                double y0 = ((Double)y.elementAt(i-1)).doubleValue();
                double x1 = ((Double)x.elementAt(i)).doubleValue();
                double y1 = ((Double)y.elementAt(i)).doubleValue();
                this.segments.add(new Segment(0, x0, y0, x1, y1));
            }
        }
        if (x.size() > 1) {
            double x0 = ((Double)x.elementAt(x.size()-1)).doubleValue();
            double y0 = ((Double)y.elementAt(x.size()-1)).doubleValue();
            double x1 = ((Double)x.elementAt(0)).doubleValue();
            double y1 = ((Double)y.elementAt(0)).doubleValue();
            this.segments.add(new Segment(0, x0, y0, x1, y1));
        }
    }

    public Polygon() {
        this.xs = new Vector();
        this.ys = new Vector();
        this.xsView = this.xs;
        this.ysView = this.ys;
        this.segments = new Vector();
    }

    public void addSegment(Segment c) {
        // The segment is cloned so that swapping its ends never changes the caller's segment.
        Segment s = (Segment)c.clone();
        if (segments.size() > 0) {
            Segment last = (Segment)segments.lastElement();
            // A segment whose start is more than 1e-5 from the previous end is reversed so that
            // the chain stays continuous.
            if ((Math.abs(last.endX - s.startX) + Math.abs(last.endY - s.startY)) > 1.0e-5)
                s.swapEnds();
            // After any reversal, a segment ending where the previous one ended adds nothing and
            // is dropped.
            if ((Math.abs(last.endX - s.endX) + Math.abs(last.endY - s.endY)) < 1.0e-7)
                return;
        }
        this.segments.add(s);
        // Only end points become vertices, so the first segment added contributes no vertex for
        // its start point.
        this.xs.add(new Double(s.endX));
        this.ys.add(new Double(s.endY));
        this.cachedPath = null;
    }

    public void setCoordinates(Vector x, Vector y) {
        // Only the view lists change; the vertices, segments, cached path and bounds stay as they
        // were.
        this.xsView = x;
        this.ysView = y;
    }

    public void setIncludePoint(double x, double y) {
        this.hasInclude = true;
        this.includeX = x;
        this.includeY = y;
    }

    public void setParent(Polygon p) {
        this.parent = p;
    }

    public void draw(Canvas canvas, ConfigState config) {
        // A polygon with no vertices draws nothing.
        if (this.xs.size() == 0)
            return;

        Graphics2D g = (Graphics2D)canvas.graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                           Arabeske.preferences.getAntiAliasHint());
        g.setColor(fillColor);
        TexturePaint paint = null;
        // A texture paint, when present, replaces the solid color set just above.
        if (this.fillPattern != null) {
            paint = this.fillPattern.createPaint(canvas.bounds);
        }
        if (paint != null) {
            g.setPaint(paint);
        }

        GeneralPath path = new GeneralPath();
        Bezier bs;
        Segment s;
        // Each segment adds its start point, a move for the first and a line for the rest, and a
        // Bezier segment also adds a curve to its end, all mapped through the canvas to screen
        // coordinates.
        for (int i=0; i<this.segments.size(); ++i) {
            if (this.segments.elementAt(i) instanceof Bezier) {
                bs = (Bezier)this.segments.elementAt(i);
                if (i == 0) {
                    path.moveTo(canvas.toScreenX(bs.startX), canvas.toScreenY(bs.startY));
                } else {
                    path.lineTo(canvas.toScreenX(bs.startX), canvas.toScreenY(bs.startY));
                }
                path.curveTo(canvas.toScreenX(bs.ctrl1X), canvas.toScreenY(bs.ctrl1Y),
                             canvas.toScreenX(bs.ctrl2X), canvas.toScreenY(bs.ctrl2Y),
                             canvas.toScreenX(bs.endX), canvas.toScreenY(bs.endY));
            } else {
                s = (Segment)this.segments.elementAt(i);
                if (i == 0) {
                    path.moveTo(canvas.toScreenX(s.startX), canvas.toScreenY(s.startY));
                } else {
                    path.lineTo(canvas.toScreenX(s.startX), canvas.toScreenY(s.startY));
                }
            }
        }
        // Graphics2D.fill closes any open subpath, so the fill ends back at the first point.
        g.fill(path);
        g.setColor(fillColor);
    }

    // a bezier segment that doesn't start where the previous segment
    // ended gets joined to it by a straight line
    private GeneralPath buildPath() {
        // The sentinel values are far from any real point, so no gap test can match before a
        // segment has set them.
        double cx=1e20;
        double cy=1e20;

        if (this.cachedPath != null)
            return this.cachedPath;

        GeneralPath gpath = new GeneralPath();
        for (int i=0; i<this.segments.size(); ++i) {
            if (this.segments.elementAt(i) instanceof Bezier) {
                Bezier bs = (Bezier)this.segments.elementAt(i);
                if (i == 0) {
                    gpath.moveTo((float)bs.startX, (float)bs.startY);
                } else if (Point2D.distance(cx,cy,bs.startX,bs.startY)>1.e-4) {
                    gpath.lineTo((float)bs.startX, (float)bs.startY);
                }
                gpath.curveTo((float)bs.ctrl1X, (float)bs.ctrl1Y, 
                              (float)bs.ctrl2X, (float)bs.ctrl2Y,
                              (float)bs.endX, (float)bs.endY);
                cx=bs.endX;
                cy=bs.endY;
            } else {
                Segment s = (Segment)this.segments.elementAt(i);
                if (i == 0) {
                    gpath.moveTo((float)s.startX, (float)s.startY);
                }
                // Straight segments always draw a line to their end point; coordinates are
                // narrowed to float.
                gpath.lineTo((float)s.endX, (float)s.endY);
                cx=s.endX;
                cy=s.endY;
            }
        }
        // Closing the path joins the last point back to the first, so contains tests a closed
        // area.
        gpath.closePath();
        this.cachedPath=gpath;
        return this.cachedPath;
    }

    public boolean contains(double x, double y) {
        return buildPath().contains(x, y);
    }

    public Rectangle2D.Double getBounds() {
        if (this.bounds == null) {
            // Starting values of plus or minus 1e10 mean that a polygon with no segments gets a
            // rectangle at (1e10, 1e10) with width and height of -2e10.
            double xmin = 1.0e10;
            double ymin = 1.0e10;
            double xmax = -1.0e10;
            double ymax = -1.0e10;
            for (int i=0; i<this.segments.size(); ++i) {
                Segment s = (Segment)this.segments.elementAt(i);
                xmin = Math.min(xmin, s.minX());
                xmax = Math.max(xmax, s.maxX());
                ymin = Math.min(ymin, s.minY());
                ymax = Math.max(ymax, s.maxY());
            }
            // Each segment reports its own minimum and maximum, which is how Bezier segments are
            // handled here as well.
            this.bounds = new Rectangle2D.Double(xmin, ymin, xmax - xmin,
                                                 ymax - ymin);
        }
        return this.bounds;
    }

    public boolean hasCurves() {
        for (int i=0; i<this.segments.size(); ++i) {
            Segment s = (Segment)this.segments.elementAt(i);
            if ( ! s.isStraight())
                return true;
        }
        return false;
    }

    public String toString() {
        // Lists the model vertices in xs and ys, not the view lists.
        String s = "Polygon: " + this.xs.size() + " vertices";
        if (this.hasInclude)
            s = s + "\nincludes (" + this.includeX + ", " + this.includeY + 
                ")";
        for (int i=0; i<this.xs.size(); ++i) {
            double x = ((Double)this.xs.elementAt(i)).doubleValue();
            double y = ((Double)this.ys.elementAt(i)).doubleValue();
            s = s + "\n    (" + x + ", " + y + ")";
        }
        return s;
    }

    // try to create a default polygon (from the first pattern
    // of the pattern list).  If there is none, returns null
    public static Polygon createDefault() {
        // Everything comes from slot 0 of the settings; with no texture there, no polygon is
        // built.
        Texture topPattern = Arabeske.settings.getTexture(0);
        if (topPattern == null)
            return null;
        Polygon p = new Polygon();
        p.xs.add(new Double(-2.));
        p.ys.add(new Double(-2.));
        p.xs.add(new Double(-2.));
        p.ys.add(new Double(2.));
        p.xs.add(new Double(2.));
        p.ys.add(new Double(2.));
        p.xs.add(new Double(2.));
        p.ys.add(new Double(-2.));
        // Four segments trace a 4-by-4 square centered on the origin, matching the four vertices
        // added above.
        p.segments.add(new Segment(0, -2., -2., -2., 2.));
        p.segments.add(new Segment(0, -2., 2., 2., 2.));
        p.segments.add(new Segment(0, 2., 2., 2., -2.));
        p.segments.add(new Segment(0, 2., -2., -2., -2.));
        p.fillPattern = topPattern;
        p.fillColor = Arabeske.settings.getColor(0);
        // Set to the negative of the field's default of 1000000.
        p.zOrder = -1000000;
        return p;
    }
}
