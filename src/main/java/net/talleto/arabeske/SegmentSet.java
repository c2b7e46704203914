/*
 * Holds an ordered, growable list of Segment objects that form a pattern, and runs the geometry
 * passes that turn that list into an interlaced or textured tile. The building methods add copies
 * of the enabled segments through addUnique: grid shifts, rotations, reflections and diagonal
 * tiling. interlace and texture rewrite the list in place. They merge overlapping curves, find the
 * repeat rectangle with computeBounds, and clip and wrap segments across its edges. They then
 * record every crossing as a Connection in the canvas's intersections vector before cutting gaps
 * or splitting curves. Each mutating method stamps modified with the current time, and long passes
 * report progress through the shared calculation status and call canvas.checkPaused between steps.
 */
package net.talleto.arabeske;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.group.PatternSource;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;
import net.talleto.arabeske.util.UtilityException;

/**
 * clone shares the Segment objects between both sets, while deepCopy also clones every segment.
 */
public class SegmentSet
implements Cloneable, PatternSource {

    /**
     * Raw Vector of Segment; every read casts, so anything other than a Segment placed here fails
     * on the next read.
     */
    private Vector elements;

    // the closest pair of segments found by findClosestPair
    private Segment first=null;
    /**
     * Stays null until findClosestPair records a pair; getClosestPairStyle falls back to the
     * default style while it is null.
     */
    private Segment last=null;
    /**
     * Wall-clock milliseconds of the last change, set by the constructor and by mutating methods,
     * and read through getLastModified.
     */
    private long modified;

    public SegmentSet() {
        super();
        // Starts with room for 100 segments and grows by 1000 at a time, so large batches from
        // replication or splitting reallocate rarely.
        elements = new Vector(100,1000);
        modified = System.currentTimeMillis();
    }

    /**
     * Copies every field, then gives the copy its own Vector so adding or removing does not affect
     * this set; the segments inside stay shared, so editing one segment shows in both sets.
     */
    public Object clone()   {
        SegmentSet result = null;
        try {
            result = (SegmentSet)super.clone();
        } catch(CloneNotSupportedException e) {
        }
        result.elements = (Vector)elements.clone();
        return result;
    }

    /**
     * Unlike clone, each segment is cloned into a fresh Vector, so segment edits on the copy leave
     * this set untouched; first and last still point at this set's segments.
     */
    public SegmentSet deepCopy()   {
        SegmentSet result = null;
        try {
            result = (SegmentSet)super.clone();
        } catch(CloneNotSupportedException e) {
        }
        // Needed because super.clone shares this set's Vector; without it the following adds would
        // go into this list.
        result.elements = new Vector(elements.size());
        for (int i=0; i<size(); i++) {
            result.add((Segment)getElement(i).clone());
        }
        result.modified = System.currentTimeMillis();
        return result;
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
     */
    public Segment getElement(int i) {
        return ((Segment)elements.elementAt(i));
    }

    /**
     * Later elements shift down by one, which is why the loops below that call this step their
     * index back afterwards.
     */
    public void removeAt(int i) {
        elements.removeElementAt(i);
        modified = System.currentTimeMillis();
    }

    public int size() {
        return elements.size();
    }
    public void clear() {
        elements.clear();
        modified = System.currentTimeMillis();
    }

    /**
     * A null element is ignored and leaves the timestamp unchanged.
     */
    public void add(Segment element) {
        if (element==null) return;
        elements.addElement(element);
        modified = System.currentTimeMillis();
    }

    /**
     * Appends the same Segment objects, not copies, with no duplicate check; the timestamp is
     * updated even when list is null.
     */
    public void addAll(SegmentSet list) {
        if (list!=null)
            for (int i=0; i<list.size(); i++) {
                elements.addElement(list.getElement(i));
            }
        modified = System.currentTimeMillis();
    }


    //Adds this element to the list unless there's an element
    //with the same endpoints.

    public void addUnique(Segment s)  {
        // Linear scan with Segment.matchesEnds, so building n segments through this method costs
        // about n squared comparisons; a rejected duplicate leaves the timestamp unchanged.
        for (int i=0; i<elements.size(); i++)  {
            Segment test = (Segment)elements.elementAt(i);
            if (s.matchesEnds(test))
                return;
        }
        elements.addElement(s);
        modified = System.currentTimeMillis();
    }

    /**
    * Return the element that is nearest to the given coordinates.
    */
    public Segment findNearest(double x, double y) {
        // An empty set returns null. Only strictly greater distances are skipped, so among equally
        // near segments the last one in the list wins.
        Segment result=null;
        double dist=10000000000.0;
        for (int i=0; i<size(); i++) {
            Segment t = getElement(i);
            double d = t.distanceToPoint(x,y);
            if (d>dist) continue;
            result = t;
            dist = d;
        }
        return result;
    }

    /**
     * Searches for a line at srch, starting at d and stepping by 2*deltaval, and returns the first
     * srch where no segment reports the rejecting marker value and all collected y values from
     * yValuesAt are at least 0.0001 apart. computeBounds uses it to place each tile edge where no
     * two curves meet. The loop only ends when such a position is found.
     */
    private double searchOffset(double d, double deltaval) {
        Vector v = new Vector(size());
        double srch=d;
        for(;;) {
            boolean found=true;
            v.removeAllElements();
            for (int i=0; i<size(); i++) {
                Vector e = getElement(i).yValuesAt(srch);
                for (Enumeration en=e.elements(); en.hasMoreElements(); ) {
                    double t = ((Double)en.nextElement()).doubleValue();
                    // A value equal to this constant discards the whole candidate position; a
                    // value equal to the second constant is left out of the spacing test.
                    if (t==931.521) {
                        found=false;
                        break;
                    }   else
                        if (t!=945.521) {
                            v.addElement(new Double(t));
                        }
                }
                if (!found) break;
            }
            if (found) {
                boolean goodVal=true;
                // Pairwise check of all collected values, so cost grows with the square of their
                // count.
                for (int i=0;i<v.size() &&goodVal;i++) {
                    for (int j=i+1; j<v.size(); j++) {
                        double tolerance=0.0001;
                        if (Math.abs(((Double)v.elementAt(i)).doubleValue()-
                                ((Double)v.elementAt(j)).doubleValue()) < tolerance) {
                            goodVal = false;
                            break;
                        }
                    }
                }
                if (goodVal) break;
            }
            // For example, d=3.0 and deltaval=0.05 tries 3.0, 3.1, 3.2 and so on.
            srch += 2*deltaval;
        }

        return srch;
    }

    /**
     * Merges overlapping curves using a snapshot of the set. It skips segments already marked with
     * count 1 and segments lying entirely more than 1.2 deltas beyond the origin. Every later
     * segment that overlapsAlong the current one is marked with count 1 so it will be skipped. The
     * survivor is then re-added, tagged with its snapshot index in kind.
     */
    private void interlaceCells(double offset, Canvas canvas)
    throws UtilityException {
        // For example, view width 2.0, thickness 0.1 and offset 0.05 give deltax 2.15, so a curve
        // is dropped when its minX exceeds 2.58.
        double deltax = Arabeske.settings.symmetryGroup.viewWidth(canvas.getZoom()) + Arabeske.settings.thickness + offset;
        double deltay = Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom()) + Arabeske.settings.thickness + offset;
        // The clone shares the segments, so count marks set on snapshot entries land on the very
        // objects that get re-added.
        SegmentSet original = (SegmentSet)clone();
        clear();
        for (int i = 0; i<original.size(); i++) {
            Segment curr = original.getElement(i);
            if (curr.count==1) continue;
// if the curve is outside the symmetry group, drop it
            if (curr.minX() > 1.2 * deltax) continue;
            if (curr.minY() > 1.2 * deltay) continue;
            if (curr.maxX() < -1.2 * deltax) continue;
            if (curr.maxY() < -1.2 * deltay) continue;

            boolean flag=true;
            // Repeats the scan until a pass marks no new segment.
            while (flag) {
                flag=false;
                for (int j = i+1; j < original.size(); j++) {
                    Segment test = original.getElement(j);
                    if (test.count==1) continue;
                    if (curr.overlapsAlong(test,null)) {
                        test.count=1;
                        flag=true;
                    }
                }
            }

            curr.kind=i;
            add(curr);
            canvas.checkPaused();
            // Integer arithmetic; for example, the 3rd of 8 segments gives 37 percent.
            Arabeske.settings.calculationStatus.setPercent(100*(i+1)/original.size());
        }
        modified = System.currentTimeMillis();
    }

//
// Try an automatic interlacing operation
//
    public void interlace(Canvas canvas)
    throws UtilityException {
        // Turns the set into an interlaced tile. Degenerate segments are dropped and overlaps
        // merged, then the set is clipped to the repeat rectangle and wrapped across its edges.
        // Connected segments are grouped into chains and every crossing is recorded. Crossings
        // along each chain are alternated, gaps of half the thickness are cut, and segments
        // outside the central tile are removed. Each stage works on the segments the previous one
        // left, so the order matters.
        int i, j, countster;
        double deltax, deltay;

        // Half view width plus thickness plus a 0.05 margin; width 2.0 and thickness 0.1 start the
        // edge search at 1.15.
        deltax = Arabeske.settings.symmetryGroup.viewWidth(canvas.getZoom())/2.0 + Arabeske
.settings.thickness + .05;
        deltay = Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())/2.0 + Arabeske.settings.thickness + .05;

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 1/8");
        removeDegenerate();
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 1a/8");
        interlaceCells(.05, canvas);
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 2/8");
        // computeBounds turns all segments through four quarter turns, so they end in their
        // starting orientation.
        Rectangle2D.Double bounds = computeBounds(deltax, deltay, .05, canvas);
        canvas.checkPaused();
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 3/8");
        clipToRect(bounds);
        canvas.checkPaused();
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 4/8");

//Replicate tiles around the four sides
        replicateTiles(bounds, canvas);
        canvas.checkPaused();

//Identify continuous chains
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 5/8");
        Segment curr = null;
        Vector chains = new Vector(100);
        countster=0;
        boolean end;
        // Each pass starts a Chain at the first segment whose count is not 1 and extends it from
        // both ends; the loop ends only once every segment has count 1.
        do {
            canvas.checkPaused();
            end = true;
            for (j=0; j<size(); j++) {
                canvas.checkPaused();
                curr = getElement(j);
                if (curr.count!=1) {
                    end=false;
                    break;
                }
            }

            if (end==true) break;
            Chain chain = new Chain(curr);
            chains.addElement(chain);
            chain.connect(curr, this, 1);
            chain.connect(curr, this, 2);
            chain.computeTangents();

            Arabeske.settings.calculationStatus.setPercent(100*chains.size()/size());
        } while(true);

// Next phase: intersect all segments
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 6/8");
        // Each unordered pair is tested once because k starts at j+1. Each crossing becomes one
        // Connection, stored in the canvas list and in the points of both segments, so later
        // stages can reach it from either curve.
        canvas.intersections = new Vector(1000);
        for (j=0; j<size(); j++) {
            canvas.checkPaused();
            Segment p = getElement(j);
            for (int k=j+1; k<size(); k++) {
                Segment q = getElement(k);
                Vector v = p.intersect(q);
                if (v==null) continue;
                for (Enumeration e=v.elements(); e.hasMoreElements();) {
                    Point2D.Double elem = (Point2D.Double)e.nextElement();
                    Connection node = new Connection(p, q, elem.x, elem.y);
                    canvas.intersections.addElement(node);
                    p.points.addElement(node);
                    q.points.addElement(node);
                }
            }
            Arabeske.settings.calculationStatus.setPercent(100*(j+1)/size());
        }

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 7/8");
        countster = 0;
        // Chain.count tracks traversal: 2 means traversed, 1 means reached through a crossing with
        // a traversed chain. A chain with count 1 is taken first so the alternation carries on
        // from that crossing. Otherwise the last chain not yet traversed starts a new group.
        do {
/* Identify a connected chain that as yet hasn't been traversed */
            Chain curr2 = null;
            for (int k=0; k<chains.size(); k++) {
                canvas.checkPaused();
                Chain t = (Chain)chains.elementAt(k);
                if (t.count!=2) {
                    curr2=t;
                    if (t.count==1)
                        break;
                }
            }

            if (curr2==null) break;
            countster++;

// Go through the chain, alternating the crossing order
// at the intersections along the way
            double maxval = 0.0;
            boolean alt = false;
            if (curr2.count==1) {
                // A chain reached from a neighbour takes its starting phase from isInterior; a
                // fresh chain starts with alt false.
                alt=curr2.isInterior();
            }
            curr2.count=2; // set flag to indicate that this chain has been traversed

            // Walks the chain's crossings in order of growing distance, asking findNearest for the
            // next one beyond maxval. On every other crossing, an unvisited node has its count
            // swapped between 1 and 2. A node already visited from another chain keeps its count,
            // so the choice made there stands.
            do {
                canvas.checkPaused();
                Connection node = curr2.findNearest(maxval, true);
                if (node==null) break;
                maxval = node.distance;
                if (alt) {
                    if (!node.visited) {
                        if (node.count==2) {
                            node.count=1;
                        } else {
                            if (node.count==1) node.count=2;
                        }
                    }
                }
                node.visited=true;
                // Marks the other chain through this crossing as reached, so the outer loop picks
                // it up next; chains already reached or traversed are left alone.
                if (node.start.chain==curr2 && node.end.chain.count==0) {
                    node.end.chain.count=1;
                }   else {
                    if (node.end.chain==curr2&&node.start.chain.count == 0) {
                        node.start.chain.count=1;
                    }
                }
                alt = !alt;
            }  while(true);

            Arabeske.settings.calculationStatus.setPercent(100*(countster+1)/chains.size());
        }  while(true);

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Interlacing") + " 8/8");
        // Offset endpoints start equal to the real ones; the gap step below moves the two pairs by
        // slightly different amounts.
        for (i=0; i<size(); i++) {
            Segment s=getElement(i);
            s.offsetStartX = s.startX;
            s.offsetStartY = s.startY;
            s.offsetEndX = s.endX;
            s.offsetEndY = s.endY;
        }

//
//Now pick out the places where we can create gaps
//
        for (i=0; i<size(); i++) {
            canvas.checkPaused();
            Arabeske.settings.calculationStatus.setPercent(10+90*i/size());
            curr = getElement(i);
            Connection touch = null;
            double dist = 1000000.0;
            for (j=0; j<curr.points.size(); j++) {
                canvas.checkPaused();
                Connection node = (Connection)curr.points.elementAt(j);
                if (node.done) continue;
                if ((node.start==curr && node.count==1) ||
                        (node.end==curr && node.count==2)) continue;
                double t = Math.sqrt((node.pointX-curr.startX)*(node.pointX-curr.startX)
                                     + (node.pointY-curr.startY)*(node.pointY-curr.startY));
                if (t<dist) {
                    dist=t;
                    touch=node;
                }
            }

            if (touch!=null) {
                touch.done=true;

/* Determine the direction of the other curve through the node */
                double x,y;
                // The other curve's chord from start to end serves as its direction and becomes
                // the tangent of both new cut ends.
                if (touch.start==curr) {
                    x = touch.end.endX - touch.end.startX;
                    y = touch.end.endY - touch.end.startY;
                } else {
                    x = touch.start.endX - touch.start.startX;
                    y = touch.start.endY - touch.start.startY;
                }

/* Add a neighbour. Let's clone the current curve */
                Segment neigh = curr.copy();

/* The neighbour curve ends where the current curve hits the node */
                neigh.endX = neigh.offsetEndX = touch.pointX;
                neigh.endY = neigh.offsetEndY = touch.pointY;
                neigh.tangentStartX = curr.tangentStartX;
                neigh.tangentStartY = curr.tangentStartY;
                neigh.tangentEndX = x;
                neigh.tangentEndY = y;
                neigh.style=curr.style;

/* The current curve starts a tiny bit after the other curve ends */
                curr.startX = touch.pointX;
                curr.startY = touch.pointY;
                curr.offsetStartX = curr.startX;
                curr.offsetStartY = curr.startY;
                curr.tangentStartX = x;
                curr.tangentStartY = y;
                curr.normalize();
                neigh.normalize();

/* add the neighbour to the pattern */
                add(neigh);

/* 'normalize' the direction vector */
                double x1 = -y;
                double y1 = x;

                if (x1*(curr.endX - curr.startX) + y1*(curr.endY - curr.startY) < 0) {
                    x1 *= -1.0;
                    y1 *= -1.0;
                }
                double z = Math.sqrt(x1*x1 + y1*y1);
                // Scaling curr's chord by k*t moves a point exactly t along the unit normal,
                // whatever the crossing angle. For example, chord (2,0) crossing a vertical curve
                // gives normal (1,0) and k=0.5. With thickness 0.2, hop2 is about 0.05, so the
                // ends move by (0.1,0), which is half the thickness.
                double k = 1.0 / (x1/z * (curr.endX - curr.startX) + y1/z * (curr.endY - curr.startY));

                // hop1 adds the tiny margin after scaling and hop2 before it; real ends use hop2
                // and offset ends use hop1.
                double hop1 = k*Arabeske.settings.thickness/2.0 + 1.0e-6;
                double hop2 = k*(Arabeske.settings.thickness/2.0 + 1.0e-6);

                x1 = hop2 * (curr.endX - curr.startX);
                y1 = hop2 * (curr.endY - curr.startY);
                double x2 = hop1 * (curr.endX - curr.startX);
                double y2 = hop1 * (curr.endY - curr.startY);

// shorten the neighbour curve at the end
                neigh.endX -= x1;
                neigh.endY -= y1;
                neigh.offsetEndX -= x2;
                neigh.offsetEndY -= y2;

// Now shorten the current curve at the beginning.
                curr.startX += x1;
                curr.startY += y1;
                curr.offsetStartX += x2;
                curr.offsetStartY += y2;

//
// The current curve was modified, so examine it again.
//
                i--;
            }
        }

//
// Cut off everything that's outside the tile.
//
        for (i=0; i<size(); i++) {
            canvas.checkPaused();
            curr = getElement(i);
            if (curr.minX() > Arabeske.settings.symmetryGroup.viewWidth(canvas.getZoom())/2.0 ||
                    curr.maxX() < -Arabeske.settings.symmetryGroup.viewWidth(canvas.getZoom())/2.0 ||
                    curr.minY() > Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())/2.0 ||
                    curr.maxY() < -Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())/2.0) {
                removeAt(i);
                i--;
            }
        }
        modified = System.currentTimeMillis();
    }

    /**
     * Splits the pattern into bounded pieces for the painter. Counts are reset, overlaps merged
     * and the repeat rectangle found from a start 1.153 times the half view. The set is clipped,
     * the painter trimmed to the rectangle shrunk by half the thickness, and segments wrapped
     * across the edges. The rectangle's four sides are added, every segment is split at every
     * distinct crossing, and segments with a free end are dropped.
     */
    public void texture(Canvas canvas, Painter painter)
    throws UtilityException {
        int i,j;
        // For example, a view width of 2.0 starts the edge search at 1.153.
        double fac=1.153;
        double deltax = Arabeske.settings.symmetryGroup.viewWidth(canvas.getZoom())/2.0*fac;
        double deltay = Arabeske.settings.symmetryGroup.viewHeight(canvas.getZoom())/2.0*fac;

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 1/10");
        // Clears count marks left by earlier passes, since interlaceCells skips every segment with
        // count 1.
        for (i=0; i<size(); i++)
            getElement(i).count = 0;
        interlaceCells(0.001, canvas);

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 2/10");
        Rectangle2D.Double bounds = computeBounds(deltax, deltay, 0.001, canvas);
        canvas.checkPaused();
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 3/10");
        clipToRect(bounds);
        // Shrinks by half the thickness on each side; bounds from 0 to 2 with thickness 0.2 give
        // 0.1 to 1.9.
        Rectangle2D.Double rect = new Rectangle2D.Double(bounds.x + Arabeske.settings.thickness/2.0,
                bounds.y + Arabeske.settings.thickness/2.0, bounds.width - Arabeske.settings.thickness,
                bounds.height - Arabeske.settings.thickness);
        painter.removeOutside(rect);
        canvas.checkPaused();
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 4/10");

        replicateTiles(bounds, canvas);

        // The tile border joins the intersection and splitting steps like any other curve.
        add(new Segment(0, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y));
        add(new Segment(0, bounds.x, bounds.y + bounds.height,
                        bounds.x + bounds.width, bounds.y + bounds.height));
        add(new Segment(0, bounds.x, bounds.y, bounds.x, bounds.y + bounds.height));
        add(new Segment(0, bounds.x + bounds.width, bounds.y,
                        bounds.x + bounds.width, bounds.y + bounds.height));

//
//  For every poly line in the set, figure out where it intersects the others
//
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 5/10");
        canvas.intersections = new Vector(1000);
        for (i=0; i<size()-1; i++) {
            canvas.checkPaused();
            Segment p = getElement(i);
            for (j=i+1; j<size(); j++) {
                Segment q = getElement(j);
                Vector hits = p.intersectSegments(q);
                if (hits==null) continue;
                for (Enumeration e=hits.elements(); e.hasMoreElements();) {
                    Point2D.Double elem = (Point2D.Double)e.nextElement();
                    Connection node = new Connection(p, q, elem.x, elem.y);
                    boolean found=false;

// If this intersection is very close to a previous intersection,
// or for some reason identical to a previous intersection,
// we ignore it
                    for (Enumeration f = canvas.intersections.elements(); f.hasMoreElements();)  {
                        Connection check = (Connection)f.nextElement();
                        if (check.distanceToIntersection(node)<0.0001) {
                            found=true;
                            break;
                        }
                    }

                    if (!found) 	{
                        canvas.intersections.addElement(node);
                    }
                }
            }
            Arabeske.settings.calculationStatus.setPercent(100*(i+1)/size());
        }

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 6/10");
        // Pieces that splitAt appends are visited too, since the loop re-reads size(), so they are
        // split further; only segments present before this step have their nodes reset.
        int oldsize=size();
        for (i=0; i<size(); i++) {
            canvas.checkPaused();
            Segment curr = getElement(i);
            if (i<oldsize) {
                curr.endNode = null;
                curr.startNode = null;
            }

// For every pline, split it at each of the intersections
// found in the previous step
            for (j=0; j<canvas.intersections.size(); j++) {
                // splitAt returns null when the crossing does not split curr; otherwise the new
                // piece is appended.
                Segment newDrawable = curr.splitAt((Connection)canvas.intersections.elementAt(j));
                if (newDrawable!=null) {
                    add(newDrawable);
                }
            }
            Arabeske.settings.calculationStatus.setPercent(100*(i+1)/size());
        }

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 7/10");
        // Does nothing unless the leak message flag is set.
        findClosestPair(canvas);
        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 8/10");
        boolean changed = true;
        // After each removal the scan restarts from the front, because removeVertex can remove
        // several segments; it ends when every segment has both nodes.
        while (changed) {
            changed = false;
            for (i=0; i<size(); i++) {
                Segment curr = getElement(i);
                if (curr.startNode==null||curr.endNode==null) {
                    changed=true;
                    removeVertex(curr);
                    break;
                }
            }
        }

        Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing") + " 9/10");
        // Clears the neighbour lists so they are rebuilt from the surviving segments only.
        for (i=0; i<canvas.intersections.size(); i++)
            ((Connection)canvas.intersections.elementAt(i)).neighbours.clear();

        for (j=0; j<size(); j++) {
            Segment curr = getElement(j);
            if (curr.startNode!=null)
                curr.startNode.neighbours.add(curr);
            if (curr.endNode!=null)
                curr.endNode.neighbours.add(curr);

// Check that every segment ends at its nodes
            if (Math.abs(curr.startNode.pointX - curr.startX) > 0.0001
                    || Math.abs(curr.endNode.pointX - curr.endX) > 0.0001
                    || Math.abs(curr.startNode.pointY - curr.startY) > 0.0001
                    || Math.abs(curr.endNode.pointY - curr.endY) > 0.0001) {
                System.out.println("Vertex error in" + curr);
            }
            if (curr.startNode==null || curr.endNode==null) {
                System.out.println("Vertex error in " + curr);
            }
        }

        for (j=0; j<size(); j++) {
            Segment curr = getElement(j);
            // A node reached by fewer than two segments is a dead end, so its segment is removed
            // with any chain hanging from it.
            if (curr.startNode.neighbours.size()<2) curr.startNode=null;
            if (curr.endNode.neighbours.size()<2) curr.endNode=null;
            if (curr.startNode==null||curr.endNode==null) {
                removeVertex(curr);
                j--;
            }
            Arabeske.settings.calculationStatus.setPercent(10+90*(j+1)/size());
        }
        modified = System.currentTimeMillis();
    }
    private void findClosestPair(Canvas canvas)
    throws UtilityException {
        // first and last are left as they were when the flag is off or no pair qualifies. Pairs
        // involving the default style are skipped. Touching pairs at 0.0001 or closer do not
        // count. A pair that separatedBy reports as apart by the current best is skipped without
        // measuring, and len starting at 1000000 caps the recorded distance.
        boolean leak=Arabeske.messageFlags.getFlag("Canvas-Msg-Leak");
        double len=1000000;
        if (!leak)
            return;
        for (int k=0; k<size(); k++) {
            Segment S = getElement(k);
            if (S.style==DefaultStyle.getDefault()) continue;
            for (int n=k+1; n<size(); n++) {
                Segment T = getElement(n);
                if (T.style==DefaultStyle.getDefault()) continue;
                if (S.separatedBy(T,len)) continue;
                double t=S.distanceToSegment(T);
                if (t<len && t>0.0001) {
                    len = t;
                    first = S;
                    last = T;
                }
                canvas.checkPaused();
                Arabeske.settings.calculationStatus.setPercent(100*(k+1)/size());
            }
        }
    }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // One line per segment, each followed by a newline; an empty set gives an empty string.
        for (int i=0; i<size(); i++) {
            sb.append(getElement(i).toString());
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * False for an empty set; true as soon as any segment is not straight.
     */
    public boolean hasCurves() {
        for (int i=0; i<size(); i++) {
            if (!getElement(i).isStraight())
                return true;
        }
        return false;
    }

    // Removes the segment and, recursively, a segment left alone at its node
    private void removeVertex(Segment c) {
        // The end node is followed when it is set, and the start node only when it is not. If
        // exactly one remaining segment still touches that node, its link is cleared and it is
        // removed in turn. A dangling path is thus eaten back until a node shared by two or more
        // segments. Nodes are compared by identity.
        Connection counter=null;
        elements.removeElement(c);
        if (c.startNode==null&&c.endNode==null) return;
        if (c.endNode==null) counter=c.startNode; else counter=c.endNode;
        Segment free=null;
        int count=0;
        for(int i=0; i<size(); i++) {
            if (getElement(i).startNode==counter || getElement(i).endNode==counter) {
                count++;
                free=getElement(i);
            }
        }

        if (count>=2) return;
        if (count==2) return;
        if (count==0) return;
        if (free.startNode==counter) free.startNode=null; else free.endNode=null;
        removeVertex(free);
        modified = System.currentTimeMillis();
    }

    /**
     * Reuses the single search in searchOffset for all four sides by turning every segment a
     * quarter turn between searches; the fourth turn restores the orientation. The result spans
     * from py to px in x and from mx to my in y. For example, px=1.2, py=-1.15, mx=-1.1 and my=1.3
     * give x=-1.15, y=-1.1, width 2.35 and height 2.4.
     */
    private Rectangle2D.Double computeBounds(double delx, double dely, double epsilon, Canvas canvas) {
        double px = searchOffset(delx, epsilon);
        for (int i=0; i<size(); i++) {
            Segment tPtr = getElement(i);
            tPtr.rotate(Math.PI / 2.0);
        }

        Arabeske.settings.calculationStatus.setPercent(25);
        double mx = -searchOffset(dely, epsilon);
        for (int i=0; i<size(); i++) {
            Segment tPtr = getElement(i);
            tPtr.rotate(Math.PI / 2.0);
        }

        Arabeske.settings.calculationStatus.setPercent(50);
        double py = -searchOffset(delx, epsilon);
        for (int i=0; i<size(); i++) {
            Segment tPtr = getElement(i);
            tPtr.rotate(Math.PI / 2.0);
        }

        Arabeske.settings.calculationStatus.setPercent(75);
        double my = searchOffset(dely, epsilon);
        for (int i=0; i<size(); i++) {
            Segment tPtr = getElement(i);
            tPtr.rotate(Math.PI / 2.0);
        }
        return new Rectangle2D.Double(py,mx,px-py,my-mx);
    }

    /**
     * Drops only segments whose bounding box lies wholly outside; partly inside segments are kept
     * whole. removeAt(i--) keeps the loop on the element that shifted into place.
     */
    private void clipToRect(Rectangle2D.Double bounds) {
        int i;
        for (i=0; i<size(); i++) {
            Segment curr = getElement(i);
            if (curr.minX() > bounds.x + bounds.width ||
                    curr.maxX() < bounds.x ||
                    curr.minY() > bounds.y + bounds.height ||
                    curr.maxY() < bounds.y) {
                removeAt(i--);
            }
        }
        modified = System.currentTimeMillis();
    }

    /**
     * Drops segments that isDegenerate reports, stepping the index back after each removal.
     */
    private void removeDegenerate() {
        int i;
        for (i=0; i<size(); i++) {
            Segment curr = getElement(i);
            if (curr.isDegenerate())
                removeAt(i--);
        }
        modified = System.currentTimeMillis();
    }

    /**
     * Here py is the left x and mx the lower y, as in computeBounds. The same clipAt against one
     * line handles all four sides by turning s a quarter turn each time. Each returned piece is
     * turned by the rest of a full turn back to the original orientation, and the final turn
     * restores s. Pieces are appended and visited by the loop too, since it re-reads size().
     */
    private void replicateTiles(Rectangle2D.Double bounds, Canvas canvas)
    throws UtilityException {
        int i;
        double px, mx, py, my;
        px = bounds.x + bounds.width;
        py = bounds.x;
        my = bounds.y + bounds.height;
        mx = bounds.y;

        for (i=0; i<size(); i++) {
            canvas.checkPaused();
            Segment s = getElement(i);
            Segment neigh = s.clipAt(px);
            if (neigh!=null) {
                add(neigh);
            }

            s.rotate(Math.PI/2.0);
            neigh = s.clipAt(-mx);
            if (neigh!=null) {
                neigh.rotate(-Math.PI/2.0);
                add(neigh);
            }

            s.rotate(Math.PI/2.0);
            neigh = s.clipAt(-py);
            if (neigh!=null) {
                neigh.rotate(Math.PI);
                add(neigh);
            }

            s.rotate(Math.PI/2.0);
            neigh = s.clipAt(my);
            if (neigh!=null) {
                neigh.rotate(Math.PI/2.0);
                add(neigh);
            }

            s.rotate(Math.PI/2.0);
            Arabeske.settings.calculationStatus.setPercent(100*(i+1)/size());
        }

        modified = System.currentTimeMillis();
    }


    /** Paints all the elements in this SegmentSet, using the given canvas.
    */
    public void applyStyle(Canvas canvas, ConfigState state) {
        for (int i=0; i<size(); i++) {
            getElement(i).paint(canvas, state);
        }
    }

    /** Transforms all the elements in this SegmentSet.
    */
    public void transformAll(Vector vec) {
        for (int i=0; i<size(); i++) {
            getElement(i).buildShapes(vec);
        }
    }

    /** returns the style of the first (i==0) or second segment of the closest pair
    */
    public Object getClosestPairStyle(int i) {
        // Any i other than 0 selects the second segment of the pair.
        if (i==0) {
            if (first!=null) return first.style;
        }   else {
            if (last!=null) return last.style;
        }
        return DefaultStyle.getDefault();
    }

    /** add translated and flipped copies of all active elements
    */
    public void tileDiagonal() {
        // Copies go into a separate set first so the loop over this set never visits them.
        // addUnique drops copies whose ends match one already present. Only segments with an
        // enabled style are copied; each yields a shift by (1,1), a y-flip then shift by (1,2),
        // and an x-flip then shift by (2,1).
        SegmentSet futures = new SegmentSet();
        int i;
        for (i=0; i<size(); i++) {
            Segment s = getElement(i);

// Go through each element in the list and replicate it.
            if (s.style.isEnabled()) {
                Segment f = s.copy();
                f.translate(1.0, 1.0);
                futures.addUnique(f);
                f = s.copy();
                f.flipY();
                f.translate(1.0, 2.0);
                futures.addUnique(f);
                f = s.copy();
                f.flipX();
                f.translate(2.0, 1.0);
                futures.addUnique(f);
            }
        }
        for (i=0; i<futures.size(); i++) {
            addUnique(futures.getElement(i));
        }

    }

    /** reflect all elements at X axis
    */
    public void reflectCopies()  {
        // Only segments with an enabled style are mirrored, and a mirror whose ends match an
        // existing segment is not added.
        SegmentSet futures = new SegmentSet();
        int i;
        for (i=0; i<size(); i++) {
            Segment s = getElement(i);
            if (s.style.isEnabled()) {
                Segment f = s.copy();
                f.flipX();
                futures.addUnique(f);
            }
        }

        for (i=0;i<futures.size(); i++)
            addUnique(futures.getElement(i));

    }

    /**
     * Adds div-1 rotated copies of each enabled segment at angles k*2*pi/div; div=4 gives quarter,
     * half and three-quarter turns. A div of 1 or less adds nothing, and div=2.5 gives k=1 and 2.
     */
    public void rotateSymmetric(double div) {
        SegmentSet futures = new SegmentSet();
        int i;
        for (i=0; i<size(); i++) {
            Segment s = getElement(i);

// Go through each element in the list and replicate it.
            if (s.style.isEnabled()) {
                for (double k=1; k<div; k++) {
                    Segment f = s.copy();
                    f.rotate(k*2.0*Math.PI/div);
                    futures.addUnique(f);
                }
            }
        }

        for (i=0; i<futures.size(); i++) {
            addUnique(futures.getElement(i));
        }
    }

    /**
     * Unless the mode is 'b', the set is first rebuilt from copies of its enabled segments,
     * dropping disabled ones and segments with matching ends. Each enabled segment then gets
     * copies shifted by row*(deltax,deltay) for every row from from to to except row 0, which is
     * the original; from=-1 and to=2 give rows -1, 1 and 2.
     */
    public void replicateGrid(double deltax, double deltay, int from, int to) {
        SegmentSet futures = new SegmentSet();
        if (Arabeske.settings.getMode()!='b') {
            for (int i=0; i<size(); i++) {
                Segment T = getElement(i);
                if (T.style.isEnabled()) futures.addUnique(T.copy());
            }
            clear();
            for (int i=0; i<futures.size(); i++)
                addUnique(futures.getElement(i));
            futures.clear();
        }
        for (int i=0; i<size(); i++) {
            Segment T = getElement(i);
            if (!T.style.isEnabled()) continue;
            for (int row=from; row<=to; row++) {
                if (row==0) continue;
                Segment U = T.copy();
                U.translate(row*deltax,row*deltay);
                futures.addUnique(U);
            }
        }
        for (int i=0; i<futures.size(); i++)
            addUnique(futures.getElement(i));
    }


    public long getLastModified() {
        return this.modified;
    }
}
