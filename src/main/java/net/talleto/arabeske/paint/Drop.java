package net.talleto.arabeske.paint;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.Connection;
import net.talleto.arabeske.SegmentSet;
import net.talleto.arabeske.Polygon;
import net.talleto.arabeske.Segment;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.util.UtilityException;

/**
 *
 *   A drop placed at a point; computes the outline polygon of the
 *   region of the node list that encloses it.
 */

public class Drop {
    /**
     * Filled only by computeOutline, and only when curve points were collected; getOutline
     * recomputes for as long as this is null.
     */
    private Polygon curve = null;						// the curve segments of the outline

    public int index;
    public double x, y;
    public Texture texture;

    public Drop() {
        super();
        index = 0;
        y = 0;
        x = 0;
        texture = null;
    }

    public Drop(int index, double x, double y) {
        this.index = index;
        this.x = x;
        this.y = y;
        this.texture = null;
    }

    /**
     * Distance to another point (x, y).
     */
    public double distanceTo(double otherX, double otherY) {
        return Point2D.distance(x, y, otherX, otherY);
    }

    public String toString() {
        return "Drop (" + x + ", " + y + ")" + this.index;
    }

    /**
     * Hands this drop to the canvas.
     */
    public void accept(Canvas canvas, ConfigState config) {
        canvas.drawPoint(this);

    }

    /**
     *
     * Computes an outline polygon from the node list, around the drop location.
     * The outline polygon is returned.
     *
     * @param nodes Current node list
     * @return Resulting outline polygon, or null if none is found.
     * @exception UtilityException when raised by the canvas check
     */
    public Polygon computeOutline(SegmentSet nodes, Canvas canvas) throws UtilityException {
        Segment currentSegment;
        Connection currentNode, startNode, endNode;
        boolean noCycle;

        // A disabled texture produces no outline.
        if (this.texture != null && !this.texture.isEnabled()) {
            return null;
        }
        Polygon onePoly = null;																	// the outline that is returned
        Polygon cyclePoly = null;																// the cycle tested for enclosing the drop
        Vector outlineXs, outlineYs, curveXs, curveYs;											// to accumulate polygon coordinates
        double currentDir, nodeAngle, diff;
        double bestAngle, bestDiff, currentCrossSize, nodeCrossSize;	// for angular sorting
        double fiPerpX, fiX, fiPerpY, fiY, vx, vy, sNorm, thisNorm, vNorm, gamma;
        double fiPerpXNorm, fiPerpYNorm, fiXNorm, fiYNorm, bisectorX, bisectorY;
        double wrappedAngle, gammaSign, offsetX, offsetY, sizeScale, sin;
        double bestFiSinus, BBS;
        Segment bestSegment;
        Connection bestNode;
        Connection prevNode;
        Segment prevSegment;
        int count, i;
        Point2D.Double thisDir;

        // Clears the visited marks. A count of 1 marks a used segment, so later attempts start
        // from segments not yet tried.
        for (i = 0; i < nodes.size(); i++)
            nodes.getElement(i).count = 0;
        // Each attempt traces a cycle from the nearest unused segment and repeats until the cycle
        // contains the drop. Running out of segments returns null.
        do {

            // Lets the canvas abort a long trace by throwing UtilityException.
            canvas.checkPaused();

            currentSegment = findNearestSegment(nodes);
            if (currentSegment == null) {
                return null;
            }


            // Set depending on whether we're in full-display mode or outline mode
            if (Arabeske.settings.getModeState().isInterlace()) {
                onePoly = new Polygon();
                cyclePoly = new Polygon();
            }

            currentSegment.count = 1;

            // Arrays to accumulate polygon coordinates for this loop.
            outlineXs = new Vector();
            outlineYs = new Vector();
            Vector cycleXs = new Vector();
            Vector cycleYs = new Vector();
            curveXs = new Vector();
            curveYs = new Vector();

            // Initialize angles
            startNode = currentSegment.startNode;
            endNode = currentSegment.endNode;
            prevNode = startNode;
            prevSegment = currentSegment;
            // initialize direction:
            thisDir = currentSegment.directionAt(1.0); // compute ending direction
            currentDir = Math.atan2(-thisDir.y, -thisDir.x);    // reversed ending direction
            // initialize plane orientation:
            gamma = currentSegment.sideOf(this.x, this.y);
            currentCrossSize = -currentSegment.curvatureAt(1.0) * gamma;

            // Find a loop
            noCycle = true;
            currentNode = currentSegment.endNode;
            while (currentNode != endNode || noCycle) {
                // diff is the angle that a neighbouring segment makes relative to
                // the current direction, oriented by gamma.
                canvas.checkPaused();

                if (currentNode == null) {
                    return null;
                }

                noCycle = false;
                bestAngle = -1000.0;
                bestDiff = 0;
                bestSegment = null;
                bestNode = null;
                bestFiSinus = -1E20;

                // Investigate next nodes
                for (count = 0; count < currentNode.neighbours.size(); count++) {


                    Segment thisSegment = (Segment) currentNode.neighbours.elementAt(count);
                    // The segment just walked along is skipped, so the walk never turns straight
                    // back. At a dead end no candidate is left and null is returned.
                    if (thisSegment == prevSegment)
                        continue;


                    // Diagnostic only; the segment is still evaluated.
                    if (thisSegment.startNode != currentNode && thisSegment.endNode != currentNode)
                        System.out.println("****** ERROR: Intersection should not be connected to segment.");

                    Connection thisNode;
                    if (thisSegment.startNode == currentNode)
                        thisNode = thisSegment.endNode;
                    else
                        thisNode = thisSegment.startNode;

                    // Initialize segment vector
                    thisDir = thisSegment.directionAt(thisSegment.startNode == currentNode ? 0.0 : 1.0);
                    // π is added when the segment ends here, so the angle always points away from
                    // currentNode.
                    nodeAngle = Math.atan2(thisDir.y, thisDir.x) +
                            (thisSegment.startNode == currentNode ? 0.0 : Math.PI);

                    // Find next segment and its orientation:
                    diff = nodeAngle - currentDir;

                    while (diff * gamma < 0) diff = diff + (Math.PI * 2) * gamma;
                    while (diff * gamma >= 6.283185297179586) diff = diff - (Math.PI * 2) * gamma;

                    nodeCrossSize =
                            thisSegment.curvatureAt(thisSegment.startNode == currentNode ? 0.0 : 1.0) *
                            (thisSegment.startNode == currentNode ? 1 : -1);

                    // BBS ends up in (-π, 0]: atan gives (-π/2, π/2), and positive values are
                    // shifted down by π. It only breaks ties between equal angles.
                    BBS = Math.atan(nodeCrossSize * gamma - currentCrossSize);
                    if (BBS > 0) BBS = BBS - Math.PI;
                    // two segments may leave in the same direction; the cross size resolves the ambiguity
                    if (Math.abs(diff) < 1.e-6 &&
                            (nodeCrossSize + currentCrossSize) * gamma < 0) diff = 6.283184307179586 * gamma;

                    // the oriented angle is bigger, or it is about equal and BBS is bigger
                    if ((diff * gamma > bestAngle + 1.e-5) ||
                            ((Math.abs(diff * gamma - bestAngle) < 1.e-5) &&
                            (BBS > bestFiSinus))) {
                        bestAngle = diff * gamma;
                        bestSegment = thisSegment;
                        bestNode = thisNode;
                        bestDiff = diff;
                        bestFiSinus = BBS;
                    }

                }

                // No usable neighbour (a dead end) gives no outline.
                if (bestNode == null)
                    return null;
                // We have found the next node.

                bestSegment.count = 1;

                // Add the "bisector" point:
                if (Math.abs(Math.abs(bestDiff) - Math.PI) > 1.e-5 && Arabeske.settings.getModeState().isFinal()) {
                    fiPerpX = prevNode.pointX - currentNode.pointX;
                    fiPerpY = prevNode.pointY - currentNode.pointY;
                    fiX = bestNode.pointX - currentNode.pointX;
                    fiY = bestNode.pointY - currentNode.pointY;
                    thisNorm = Math.sqrt(fiPerpX * fiPerpX + fiPerpY * fiPerpY);
                    sNorm = Math.sqrt(fiX * fiX + fiY * fiY);
                    fiPerpXNorm = fiPerpX / thisNorm;
                    fiPerpYNorm = fiPerpY / thisNorm;
                    fiXNorm = fiX / sNorm;
                    fiYNorm = fiY / sNorm;

                    vx = fiPerpXNorm + fiXNorm;
                    vy = fiPerpYNorm + fiYNorm;
                    vNorm = Math.sqrt(vx * vx + vy * vy);
                    bisectorX = vx / vNorm;
                    bisectorY = vy / vNorm;

                    wrappedAngle = bestAngle;
                    while (wrappedAngle > Math.PI) wrappedAngle -= 2 * Math.PI;
                    while (wrappedAngle < -Math.PI) wrappedAngle += 2 * Math.PI;
                    // Turns beyond π wrap to negative values, so the offset flips to the other
                    // side of the bisector.
                    gammaSign = wrappedAngle < 0.0 ? -1.0 : 1.0;
                    offsetX = bisectorX * gammaSign;
                    offsetY = bisectorY * gammaSign;

                    sizeScale = 1.0;
                    sin = Math.sin(bestAngle / 2.0);
                    // A sine near zero keeps the scale at 1 instead of producing an unbounded
                    // offset.
                    if (Math.abs(sin) > 1.e-5)
                        sizeScale = Math.abs(1.0 / sin);

                    // Compute and add point:
                    outlineXs.add(new Double(currentNode.pointX -
                            Arabeske.settings.thickness / 2.0 * (1.0 + Arabeske.settings.engrave) / 2.0 * offsetX * sizeScale));
                    outlineYs.add(new Double(currentNode.pointY -
                            Arabeske.settings.thickness / 2.0 * (1.0 + Arabeske.settings.engrave) / 2.0 * offsetY * sizeScale));

                    // Curve points are only kept when there is a visible line thickness.
                    if (Arabeske.settings.thickness > 1.e-5) {
                        curveXs.add(new Double(currentNode.pointX));
                        curveYs.add(new Double(currentNode.pointY));
                    }
                }

                // Outline mode records the node itself and the segment walked to reach it.
                if (Arabeske.settings.getModeState().isInterlace()) {
                    outlineXs.add(new Double(currentNode.pointX));
                    outlineYs.add(new Double(currentNode.pointY));
                    curveXs.add(new Double(currentNode.pointX));
                    curveYs.add(new Double(currentNode.pointY));
                    // Keep in record
                    onePoly.addSegment(prevSegment);
                    cyclePoly.addSegment(prevSegment);
                }

                // Add point of the cycle
                cycleXs.add(new Double(currentNode.pointX));
                cycleYs.add(new Double(currentNode.pointY));


                // The new direction points back from bestNode along bestSegment, matching the
                // reversed arrival direction used at the start.
                thisDir = bestSegment.directionAt(bestSegment.startNode == bestNode ? 0.0 : 1.0);
                currentDir = Math.atan2(thisDir.y, thisDir.x) +
                        (bestSegment.startNode == currentNode ? Math.PI : 0.0);
                while (currentDir >= (Math.PI * 2)) currentDir -= (Math.PI * 2);
                currentCrossSize = bestSegment.curvatureAt(bestSegment.startNode == bestNode ? 0.0 : 1.0) *
                        (bestSegment.startNode == bestNode ? -1 : 1);

                prevNode = currentNode;
                currentNode = bestNode;
                prevSegment = bestSegment;
            }

            /* Finish loop */
            if (!Arabeske.settings.getModeState().isInterlace()) {
                cyclePoly = new Polygon(cycleXs, cycleYs);
            }

            // Repeat until the cycle encloses the drop location
        } while (!cyclePoly.contains(this.x, this.y));


        // Assemble outline polygon
        if (!Arabeske.settings.getModeState().isInterlace())
            onePoly = new Polygon(outlineXs, outlineYs);


        // Prepare the polygon; a drop without a texture keeps the polygon's default colour.
        if (this.texture != null)
            onePoly.fillColor = this.texture.getColour();
        onePoly.fillPattern = this.texture;
        onePoly.zOrder = 0;
        onePoly.setIncludePoint(x, y);
        onePoly.setCoordinates(curveXs, curveYs);
        // Curve points exist only in outline mode, or in smooth mode with positive thickness. The
        // include point lies midway between the first offset point and the first node, inside the
        // line band.
        if (curveXs.size() > 0) {
            this.curve = new Polygon(curveXs, curveYs);
            this.curve.fillColor = Color.black;
            this.curve.zOrder = 0;
            this.curve.setIncludePoint(
                    (((Double) outlineXs.firstElement()).doubleValue() + ((Double) curveXs.firstElement()).doubleValue()) / 2.0,
                    (((Double) outlineYs.firstElement()).doubleValue() + ((Double) curveYs.firstElement()).doubleValue()) / 2.0
            );
        }

        return onePoly;
    }

    /**
     * The outline returned by computeOutline is dropped here; only the curve is kept. If no curve
     * points were collected, every call computes again.
     */
    public Polygon getOutline(SegmentSet nodes, Canvas canvas) throws UtilityException {
        if (this.curve == null)
            computeOutline(nodes, canvas);
        return this.curve;
    }

    /**
     * Finds the segment nearest to the drop that has not been visited yet.
     */
    public Segment findNearestSegment(SegmentSet nodes) {
        Segment bestSegment = null;
        double bestDistance = 1e20;
        Segment thisSegment;
        for (int i = 0; i < nodes.size(); i++) {
            thisSegment = nodes.getElement(i);
            // Segments marked with count 1 were already used by this trace and are skipped. An
            // empty or fully used list gives null.
            if (thisSegment.count != 1) {
                // The current best distance is passed in as a bound for the distance check.
                double d = thisSegment.snapDistance(x, y, bestDistance);
                if (d < bestDistance) {
                    bestDistance = d;
                    bestSegment = thisSegment;
                }
            }
        }
        return bestSegment;
    }
}
