package net.talleto.arabeske;

import java.util.Vector;

/** Chain of connected Segments */
public class Chain {

    /** segments in this chain */
    Vector segments = new Vector(10);

    /**
     * Unused by the code shown; the per-segment count field is what marks membership.
     */
    protected int count = 0;
    
    /** Constructor; creates a chain consisting of one Segment */
    public Chain(Segment segment) {
        segments.addElement(segment);
        // Marks the segment as owned by this chain; connect() sets the same marker on every
        // segment it appends.
        segment.chain = this;
        // A count of 1 means the segment is already placed in a chain, so connect() skips it.
        segment.count = 1;
    }

    /** recursively connects Segments to Chains */
    public void connect(Segment s, SegmentSet vertices, int side) {
        // Endpoints closer than this on both axes count as the same point, absorbing
        // floating-point drift.
        double eps = 0.0001;
        Segment s2 = null;

        // Side 1 searches for a neighbour touching s's end point; the match is reoriented so its
        // start meets s.
        if(side == 1) {
            // add to end of chain
            for(int i=0; i<vertices.size(); i++) {
                Segment s3 = vertices.getElement(i);
                // don't include already inserted points
                if (s3.count == 1) continue;
                // detects connected segments
                if (((Math.abs(s3.startX - s.endX) < eps) && (Math.abs(s3.startY - s.endY) < eps))
                    || ((Math.abs(s3.endX - s.endX) < eps) && (Math.abs(s3.endY - s.endY) < eps))) {
                    
                    s2 = s3;
                    // If the neighbour touches with its end, flipping it keeps the chain running
                    // start-to-end in one direction.
                    if ((Math.abs(s3.endX - s.endX) < eps) && (Math.abs(s3.endY - s.endY) < eps))
                        s2.swapEnds(); // swap
                    break;
                }
            }
        }

        // Side 2 searches for a neighbour touching s's start point; the match is reoriented so its
        // end meets s.
        if (side == 2) {
            // add to start of chain
            for(int i=0; i<vertices.size(); i++) {
                Segment s3 = vertices.getElement(i);
                if(s3.count == 1) continue; // don't include already inserted points
                // detects connected segments
                if (((Math.abs(s3.startX - s.startX) < eps) && (Math.abs(s3.startY - s.startY) < eps))
                    || ((Math.abs(s3.endX - s.startX) < eps) && (Math.abs(s3.endY - s.startY) < eps))) {
                
                    s2 = s3;
                    // A neighbour touching with its start is flipped so its end joins s's start.
                    if ((Math.abs(s3.startX - s.startX) < eps) && (Math.abs(s3.startY - s.startY) < eps))
                        s2.swapEnds();
                    break;
                }
            }
        }

        // No unplaced neighbour found, so this side of the chain ends here and the recursion
        // stops.
        if(s2 == null) {
            return;
        }

        s2.count = 1; // mark as already inserted, so it's not processed again
        // compute tangent direction
        double length1 = Math.sqrt((s.endX-s.startX)*(s.endX-s.startX)+(s.endY-s.startY)*(s.endY-s.startY));
        double n1x = (s.endX-s.startX)/length1;
        double n1y = (s.endY-s.startY)/length1;
        double length2 = Math.sqrt((s2.endX-s2.startX)*(s2.endX-s2.startX)+(s2.endY-s2.startY)*(s2.endY-s2.startY));
        double n2x = (s2.endX-s2.startX)/length2;
        double n2y = (s2.endY-s2.startY)/length2;
        // Difference of the two unit directions; for a turn of 90 degrees, (1,0) to (0,1) gives
        // (-1,1), normalised to about (-0.707,0.707). Straight continuation leaves (almost) no
        // difference, so the normal of the first direction, the limit of the turn, is taken.
        double nx = n2x-n1x;
        double ny = n2y-n1y;
        double nl = Math.sqrt(nx*nx+ny*ny);
        if(nl < eps) { nx = -n1y; ny = n1x; nl = 1; }
        nx /= nl;
        ny /= nl;
        // prüfen auf innen/außenliegend
        double orientation = (s.endX-s.startX)*(s2.endY-s2.startY)-(s2.endX-s2.startX)*(s.endY-s.startY);
        // The sign of the 2D cross product tells a left from a right turn; flipping keeps the
        // vector on a consistent side of the chain.
        if(orientation < 0.0) {
            nx *= -1;
            ny *= -1;
        }

        if(side == 1) {
            s.tangentEndX = nx;
            s2.tangentStartX = nx;
            s.tangentEndY = ny;
            s2.tangentStartY = ny;
            // Order matters: side 1 appends and side 2 prepends, so nodes stays ordered from chain
            // start to end.
            segments.addElement(s2);
        }

        if(side == 2) {
            s2.tangentEndX = nx;
            s.tangentStartX = nx;
            s2.tangentEndY = ny;
            s.tangentStartY = ny;
            segments.insertElementAt(s2, 0);
        }
            
        s2.chain = this; // this-Marker !!! bei Kette auf alle Elemente setzen
        // Recursion depth grows with chain length; each call scans all vertices again, so cost is
        // quadratic in segment count.
        connect(s2, vertices, side); // nimm das Element auf, finde neuen Nachbarn, continue
        // könnte natürlich optimiert werden, indem abgearbeitete Punkte aus der 
        // Liste (vertices) entfernt werden
    }

    /** computes tangents for chain */
    public void computeTangents() {
        double tx;
        double ty;

        // Assumes the chain holds at least one segment, which the constructor guarantees.
        Segment p1 = (Segment)segments.elementAt(0);
        Segment p2 = (Segment)segments.elementAt(segments.size()-1);

        // The chain is closed when its first start meets its last end; the joint then gets the
        // same tangent rule as connect().
        if((Math.abs(p1.startX-p2.endX) < 0.0001) && (Math.abs(p1.startY-p2.endY) < 0.0001)) {
            // chain closed, compute as above

            double length1 = Math.sqrt((p1.endX-p1.startX)*(p1.endX-p1.startX)+(p1.endY-p1.startY)*(p1.endY-p1.startY));
            double n1x = (p1.endX-p1.startX)/length1;
            double n1y = (p1.endY-p1.startY)/length1;
            double length2 = Math.sqrt((p2.endX-p2.startX)*(p2.endX-p2.startX)+(p2.endY-p2.startY)*(p2.endY-p2.startY));
            double n2x = (p2.endX-p2.startX)/length2;
            double n2y = (p2.endY-p2.startY)/length2;
            double nx = n2x-n1x;
            double ny = n2y-n1y;
            double nl = Math.sqrt(nx*nx+ny*ny);
            if(nl < 0.0001) { nx = -n1y; ny = n1x; nl = 1; }
            nx /= nl;
            ny /= nl;

            double orientation = (p1.endX-p1.startX)*(p2.endY-p2.startY)-(p2.endX-p2.startX)*(p1.endY-p1.startY);
            if(orientation < 0.0) {
                nx *= -1;
                ny *= -1;
            }

            p1.tangentStartX = nx;
            p2.tangentEndX = nx;
            p1.tangentStartY = ny;
            p2.tangentEndY = ny;
        } else {
            // chain open, set tangent perpendicular to chords (not great)
    
            tx = (p1.startY-p1.endY);
            ty = (p1.endX-p1.startX);
            double l = Math.sqrt(tx*tx+ty*ty);
            tx /= l;
            ty /= l;
            p1.tangentStartX = tx;
            p1.tangentStartY = ty;
            tx = (p2.startY-p2.endY);
            ty = (p2.endX-p2.startX);
            l = Math.sqrt(tx*tx+ty*ty);
            tx /= l;
            ty /= l;
            p2.tangentEndX = tx;
            p2.tangentEndY = ty;
        }
    }
        
    /**
     * finds the nearest connection point along the chain
     * that lies beyond 'minDistance'
     */
    public Connection findNearest(double minDistance, boolean direction) {
        boolean hit = false;
        double distance = 0.0;
        // Sentinel for "no candidate yet"; chains longer than this arc length will never report a
        // point.
        double found = 1000000.0;
        Connection foundPoint = null;

        Segment s = null;
        for(int i=0; i<segments.size(); i++) {
            // compute length of next segment
            s = (Segment)segments.elementAt(i);
            double a = Math.sqrt((s.endX-s.startX)*(s.endX-s.startX)+(s.endY-s.startY)*(s.endY-s.startY));
            // Skip whole segments that end at or before minDistance, accumulating their arc
            // length.
            if(distance+a <= minDistance) {
                distance += a;
                continue;
            }

            // look for the nearest connection point on this segment
            for(int j=0; j<s.points.size(); j++) {
                Connection p = (Connection)s.points.elementAt(j);
                // Only points registered on this segment as its start or end segment are
                // considered.
                if((p.end == s) || (p.start == s)) {
                    double pointDistance = Math.sqrt((p.pointX-s.startX)*(p.pointX-s.startX)+(p.pointY-s.startY)*(p.pointY-s.startY));
                    // skip points not beyond minDistance or not nearer than the best so far
                    if((distance+pointDistance <= minDistance)) continue;
                    if((distance+pointDistance >= found)) continue;
                    hit = true;
                    foundPoint = p;
                    // save distance
                    foundPoint.distance = distance+pointDistance;
                    found = distance+pointDistance;
                    foundPoint.segment = s;
                }
            }
            // After the first segment with a hit the search stops, so later segments never replace
            // it.
            if(!hit) distance += a; else break;
        }

        if(foundPoint == null) return null;

        // Side is only assigned when requested and not yet set, recording whether the point was
        // met on the end or start segment.
        if((foundPoint.side == 0) && (direction)) {
            if(foundPoint.end == s) {
                foundPoint.side = 1;
            } else {
                foundPoint.side = 2;
            }
        }

        return foundPoint;
    }

    /** determines whether the chain lies on the inside */
    public boolean isInterior() {

        boolean interior = false;
        double distance = 0.0;
        Connection p = null;
        Connection lastPoint = null;
            
        // step along the chain past the connection points that already have a side, up to the first
        // one without
        int i=0;
        // Walks along the chain point by point; each call starts just beyond the previous point's
        // distance.
        do {
            p = findNearest(distance, false);
            if(p == null) {
                // A chain without connection points is treated as interior.
                return true;
            } else {
                distance = p.distance;
            }
            i++;

            if (p.side != 0) {
                interior = true;
                if((p.side == 1) && (p.end == p.segment)) interior = false;
                if((p.side == 2) && (p.start == p.segment)) interior = false;
            }
        } while(p.side != 0);
            
        // if count is even, reverse interior flag
        if(i%2 == 0) interior = !interior;

        return interior;
    }

}
