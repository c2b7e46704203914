/*
 * Turns mouse press, drag, move and release events into edits of one Link. Every method reads and
 * rewrites the shared Arabeske.canvas.mode value to decide what to do. A press in mode 20 places a
 * zero-length link on the nearest node arc and switches to 23, so later drags move its end. A
 * press in mode 21 picks the begin, end or a Bezier control point within 0.03 of the pointer and
 * switches to one of modes 22 to 25. drag then snaps the chosen end to node arcs or maps the
 * pointer into chord coordinates, and release returns the mode to 21, recording a "Move link" undo
 * action for modes 22 to 25 from the snapshot taken at press.
 */
package net.talleto.arabeske;

import java.awt.geom.Point2D;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Handles mouse drag for link-related tools.
 * Tool modes: 20 create link, 21 link selected, 22 move begin, 23 move end,
 * 24 move first control point, 25 move second control point.
 */
class PolarLinkDragTool {

    /**
     * The link every handler edits; it is fixed at construction and is also captured by the undo
     * actions built in release.
     */
    private final Link link;
    /**
     * Lets the first call to move reposition the link even when the snapped point equals its
     * current start; move sets it false and no shown method sets it back.
     */
    private boolean firstMove = true;

    // link create tool state
    private double pressX, pressY;

    // control point move state
    private double anchorX, anchorY;

    // undo state (shared)
    private double startX;
    /**
     * Together with startX, these snapshot the link at press: startX is its start angle,
     * startAngle its end angle, startLinkId and startEnd its start and end nodes, startIndex its
     * target node and startLocked whether it targets itself.
     */
    private double startAngle;
    private boolean startLocked;
    private int startLinkId;
    private int startEnd;
    private int startIndex;

    public PolarLinkDragTool(Link link) {
        this.link = link;
    }

    /** Mouse moved during link_create tool: track nearest arc. */
    public boolean move(double ax, double ay) {
        // Only the create mode tracks hover; every other mode reports no change.
        if (Arabeske.canvas.mode != 20) return false;
        Node n = findNearest(ax, ay, null);
        // angleTo's result goes to snapAngle as is, while drag first passes it through
        // Math.toDegrees.
        double angle = Arabeske.snapAngle(n.angleTo(ax, ay, null), Arabeske.settings.gridAngularStep);
        // Returning false lets the caller skip a repaint when the pointer stays on the same node
        // and the angle, truncated with (int), matches the stored start.
        if (!firstMove && (int) angle == link.getStartAngle() && n.index == link.getStartNode())
            return false;
        // The mode is saved and written back after update, so it is still 20 afterwards even if
        // update changes it.
        int oldP = Arabeske.canvas.mode;
        boolean uo = link.isEditing();
        // Editing is forced on while the setters run, and the caller's flag is restored at the
        // end.
        link.setEditing(true);
        // Begin and end share one node and angle, giving a zero-length preview at the hovered arc
        // point.
        link.setStartAngle(angle);
        link.setStartNode(n.index);
        link.setEndAngle(angle);
        link.setEndNode(n.index);
        link.useSelfTarget();
        link.update();
        Arabeske.canvas.mode = oldP;
        firstMove = false;
        link.empty = true;
        link.setEditing(uo);
        return true;
    }

    /** Find nearest node arc to point. */
    private Node findNearest(double ax, double ay, Link link) {
        // Linear scan keeping the node with the smallest distanceToArc; strict < sends ties to the
        // earlier node. Null is returned when the list is empty or no distance is under 1,000,000,
        // and the link argument is passed straight to distanceToArc.
        Node n = null;
        double distance = 1000000.0;
        for (int i = 0; i < Arabeske.nodes.size(); ++i) {
            double d = ((Node) Arabeske.nodes.elementAt(i)).distanceToArc(ax, ay, link);
            if (d < distance) {
                distance = d;
                n = (Node) Arabeske.nodes.elementAt(i);
            }
        }
        return n;
    }

    /** Mouse released: finish operation, record undo. Returns true if an operation was completed. */
    public boolean release(double ax, double ay) {
        // Mode 100001 only finishes and validates the link; no undo entry is recorded.
        if (Arabeske.canvas.mode == 100001) {
            Arabeske.canvas.mode = 21;
            link.update();
            Arabeske.settings.refresh();
            link.setEditing(false);
            link.updateValidity();
            return true;
        }

        // The start is rebuilt from the arc nearest the stored press point and the end node from
        // the arc nearest the release point; no undo entry is recorded on this path.
        if (Arabeske.canvas.mode == 20) {
            link.update();
            Node n = findNearest(pressX, pressY, null);
            double angle = Arabeske.snapAngle(n.angleTo(pressX, pressY, null), Arabeske.settings.gridAngularStep);
            link.setStartAngle(angle);
            link.setStartNode(n.index);
            Node end = findNearest(ax, ay, null);
            link.setEndNode(end.index);
            // A reversed end node makes the link target itself; otherwise the target is
            // arcParameter rounded to whole degrees, e.g. 0.7854 rad gives 45.0 + 0.5, cast to 45.
            if (end.reversed) link.useSelfTarget();
            else link.setTargetNode((int) (0.5 + Math.toDegrees(end.arcParameter)));
            Arabeske.canvas.mode = 21;
            Arabeske.settings.refresh();
            Arabeske.refreshNodes();
            link.setEditing(false);
            link.updateValidity();
            return true;
        }

        // capture state for undo
        final double _startX = startX;
        // The press snapshot is copied into final locals so the anonymous undo classes capture
        // fixed values, not fields that the next press overwrites.
        final int _startLinkId = startLinkId;
        final double _startAngle = startAngle;
        final int _startEnd = startEnd;
        final int _startIndex = startIndex;
        final boolean _startLocked = startLocked;

        // Modes 22 to 25 each return the mode to 21 and record an undo action; any other mode goes
        // to default.
        switch (Arabeske.canvas.mode) {
            case 22: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                link.update();
                Arabeske.refreshNodes();
                link.setEditing(false);
                link.updateValidity();
                // Despite the old prefix, these are the values after the drag: perform reapplies
                // them, while revert restores the press snapshot.
                final double oldCircleStart = link.getStartAngle();
                final double oldAngle = link.getEndAngle();
                final int oldIndex = link.getTargetNode();
                final int oldLinkId = link.getStartNode();
                final int oldEnd = link.getEndNode();
                final boolean oldLocked = link.isTargetSelf();
                final double uStartX = _startX;
                final int uStartLinkId = _startLinkId;
                final double uStartAngle = _startAngle;
                final int uStartEnd = _startEnd;
                final boolean uStartLocked = _startLocked;
                final int uStartIndex = _startIndex;
                // Both perform and revert raise editing while the fields change, then restore the
                // editing flag they found before revalidating.
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        boolean uo = link.isEditing();
                        link.setEditing(true);
                        link.setStartAngle(oldCircleStart);
                        link.setStartNode(oldLinkId);
                        link.setEndAngle(oldAngle);
                        link.setEndNode(oldEnd);
                        if (oldLocked) link.useSelfTarget();
                        else link.setTargetNode(oldIndex);
                        link.setEditing(uo);
                        link.updateValidity();
                    }
                    @Override public void revert() {
                        boolean uo = link.isEditing();
                        link.setEditing(true);
                        // The snapshot maps back field by field: uStartX becomes the start angle
                        // and uStartAngle the end angle.
                        link.setStartAngle(uStartX);
                        link.setStartNode(uStartLinkId);
                        link.setEndAngle(uStartAngle);
                        link.setEndNode(uStartEnd);
                        if (uStartLocked) link.useSelfTarget();
                        else link.setTargetNode(uStartIndex);
                        link.setEditing(uo);
                        link.updateValidity();
                    }
                });
                return true;
            }
            case 23: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                link.update();
                Arabeske.refreshNodes();
                link.setEditing(false);
                link.updateValidity();
                // The begin is kept too: a begin grab between two boundary nodes swapped the ends
                // at press.
                final double oldCircleStart = link.getStartAngle();
                final int oldLinkId = link.getStartNode();
                final double oldAngle = link.getEndAngle();
                final int oldIndex = link.getTargetNode();
                final int oldEnd = link.getEndNode();
                final boolean oldLocked = link.isTargetSelf();
                final double uStartX = _startX;
                final int uStartLinkId = _startLinkId;
                final double uAngle = _startAngle;
                final int uIndex = _startIndex;
                final int uEnd = _startEnd;
                final boolean uLocked = _startLocked;
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        // Validity is checked once the end and its target are both restored.
                        link.setEditing(true);
                        link.setStartAngle(oldCircleStart);
                        link.setStartNode(oldLinkId);
                        link.setEndAngle(oldAngle);
                        link.setEndNode(oldEnd);
                        if (oldLocked) link.useSelfTarget();
                        else link.setTargetNode(oldIndex);
                        // Unlike the begin move's action, editing ends false whatever it was
                        // before.
                        link.setEditing(false);
                        link.updateValidity();
                    }
                    @Override public void revert() {
                        link.setEditing(true);
                        link.setStartAngle(uStartX);
                        link.setStartNode(uStartLinkId);
                        link.setEndAngle(uAngle);
                        link.setEndNode(uEnd);
                        if (uLocked) link.useSelfTarget();
                        else link.setTargetNode(uIndex);
                        link.setEditing(false);
                        link.updateValidity();
                    }
                });
                return true;
            }
            case 24: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                // Only the first Bezier pair is involved: perform sets the released u,v and revert
                // the anchorX/anchorY pair captured at press; this case neither changes editing
                // nor calls updateValidity.
                final double oldFirstX = link.getBezierU0();
                final double oldFirstY = link.getBezierV0();
                final double uStartX = anchorX;
                final double uStartY = anchorY;
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        link.setBezierU0(oldFirstX);
                        link.setBezierV0(oldFirstY);
                    }
                    @Override public void revert() {
                        link.setBezierU0(uStartX);
                        link.setBezierV0(uStartY);
                    }
                });
                return true;
            }
            case 25: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                // Same as mode 24, for the second control point pair.
                final double oldSecondX = link.getBezierU1();
                final double oldSecondY = link.getBezierV1();
                final double uStartX = anchorX;
                final double uStartY = anchorY;
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        link.setBezierU1(oldSecondX);
                        link.setBezierV1(oldSecondY);
                    }
                    @Override public void revert() {
                        link.setBezierU1(uStartX);
                        link.setBezierV1(uStartY);
                    }
                });
                return true;
            }
            // Any other mode, such as 21 or the 100000 set by a press that missed every handle,
            // only ends editing and revalidates, then reports that no operation completed.
            default:
                link.setEditing(false);
                link.updateValidity();
                return false;
        }
    }

    /** Mouse dragged: perform the link modification. Returns true if canvas changed. */
    public boolean drag(double ax, double ay) {
        // Moving the end: the link is passed to distanceToArc and angleTo, and the snapped angle
        // is in degrees.
        if (Arabeske.canvas.mode == 23) {
            link.update();
            Node n = findNearest(ax, ay, link);
            double angle = Arabeske.snapAngle(Math.toDegrees(n.angleTo(ax, ay, link)), Arabeske.settings.gridAngularStep);
            // An unchanged node, with the angle within 1e-5, returns false so no repaint happens;
            // this branch returns before the final update and marks settings out of date instead.
            if (Math.abs(angle - link.getEndAngle()) < 1e-5 && n.index == link.getEndNode())
                return false;
            link.setEndAngle(angle);
            link.setEndNode(n.index);
            // The end node's reversed flag chooses between a self target and a target rounded from
            // arcParameter, as in release.
            if (Arabeske.findNode(n.index).reversed)
                link.useSelfTarget();
            else
                link.setTargetNode((int) (0.5 + Math.toDegrees(Arabeske.findNode(n.index).arcParameter)));
            Arabeske.settings.upToDate = false;
            return true;
        } else if (Arabeske.canvas.mode == 22) {
            // Moving the begin: secondary nodes are skipped unless the current end node is
            // secondary. If no node qualifies, bestIndex and bestAngle stay 0.
            double bestDist = 1000000.0, bestAngle = 0.0;
            int bestIndex = 0;
            for (int i = 0; i < Arabeske.nodes.size(); ++i) {
                Node n = (Node) Arabeske.nodes.elementAt(i);
                if (!Arabeske.findNode(link.getEndNode()).secondary && n.secondary) continue;
                double dist = n.distanceToArc(ax, ay, null);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestIndex = ((Node) Arabeske.nodes.elementAt(i)).index;
                    bestAngle = Arabeske.snapAngle(n.angleTo(ax, ay, null), Arabeske.settings.gridAngularStep);
                }
            }
            if (Math.abs(bestAngle - link.getStartAngle()) < 1e-5 && bestIndex == link.getStartNode())
                return false;
            // The end's position is read before the start moves and then re-snapped from that same
            // point with the new start in place. The end thus stays where it was on screen, while
            // its node and target are recomputed.
            double x2 = link.getEndX(), y2 = link.getEndY();
            link.setStartAngle(bestAngle);
            link.setStartNode(bestIndex);
            Node n = findNearest(x2, y2, link);
            double angle = Arabeske.snapAngle(Math.toDegrees(n.angleTo(x2, y2, link)), Arabeske.settings.gridAngularStep);
            link.setEndAngle(angle);
            link.setEndNode(n.index);
            if (n.reversed) link.useSelfTarget();
            else link.setTargetNode((int) (0.5 + Math.toDegrees(n.arcParameter)));
        } else if (Arabeske.canvas.mode == 24) {
            double x0 = link.getStartX(), y0 = link.getStartY();
            double x1 = link.getEndX(), y1 = link.getEndY();
            // Maps the pointer into the chord frame from start (x0,y0) to end (x1,y1): a is the
            // projection along the chord, 0 at start and 1 at end, and b the offset along
            // (-(y1-y0), x1-x0), both in chord lengths. Example: start (0,0), end (2,0), pointer
            // (1,1) gives denominator 4, a = 2/4 = 0.5, b = 2/4 = 0.5. A zero-length chord makes
            // the denominator 0, and a and b become NaN or infinite.
            double a = ((x1 - x0) * (ax - x0) + (y1 - y0) * (ay - y0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            double b = ((x1 - x0) * (ay - y0) - (y1 - y0) * (ax - x0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            link.setBezierU0(a);
            link.setBezierV0(b);
        } else if (Arabeske.canvas.mode == 25) {
            double x0 = link.getStartX(), y0 = link.getStartY();
            double x1 = link.getEndX(), y1 = link.getEndY();
            // Same mapping for the second control point.
            double a = ((x1 - x0) * (ax - x0) + (y1 - y0) * (ay - y0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            double b = ((x1 - x0) * (ay - y0) - (y1 - y0) * (ax - x0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            link.setBezierU1(a);
            link.setBezierV1(b);
        }
        // Reached by mode 22 after a real change, by modes 24 and 25, and by any unhandled mode,
        // all returning true.
        link.update();
        return true;
    }

    /** Mouse pressed: snapshot state, determine which sub-tool to start. Returns repaint code. */
    public int press(double ax, double ay) {
        // Editing is turned on for every press, whichever mode is active.
        link.setEditing(true);
        if (Arabeske.canvas.mode == 20) {
            // The press point is kept for release in mode 20.
            pressX = ax;
            pressY = ay;
            Node n = findNearest(ax, ay, null);
            double angle = Arabeske.snapAngle(n.angleTo(ax, ay, null), Arabeske.settings.gridAngularStep);
            link.setStartAngle(angle);
            link.setStartNode(n.index);
            link.setEndAngle(angle);
            link.setEndNode(n.index);
            link.useSelfTarget();
            // The link at the press is what undoing the creating drag returns to.
            startX = angle;
            startLinkId = n.index;
            startEnd = n.index;
            startAngle = angle;
            startIndex = link.getTargetNode();
            startLocked = true;
            // Mode 23 makes the following drags move the new link's end away from the press point.
            Arabeske.canvas.mode = 23;
            return 1001;
        } else if (Arabeske.canvas.mode == 21) {
            // handle link modification
            Node node1 = Arabeske.findNode(link.getStartNode());
            Node node2 = Arabeske.findNode(link.getEndNode());
            double x1 = link.getStartX();
            double y1 = link.getStartY();
            double x2 = link.getEndX();
            double y2 = link.getEndY();
            // World positions of the control points, the inverse of drag's mapping: start +
            // u*(end-start) + v*(-(y2-y1), x2-x1). Example: start (0,0), end (2,0), u = v = 0.5
            // gives (1,1).
            double xb = link.getBezierU0() * x2 + (1 - link.getBezierU0()) * x1 - link.getBezierV0() * (y2 - y1);
            double yb = link.getBezierU0() * y2 + (1 - link.getBezierU0()) * y1 + link.getBezierV0() * (x2 - x1);
            double xo = link.getBezierU1() * x2 + (1 - link.getBezierU1()) * x1 - link.getBezierV1() * (y2 - y1);
            double yo = link.getBezierU1() * y2 + (1 - link.getBezierU1()) * y1 + link.getBezierV1() * (x2 - x1);
            double db = Point2D.distance(ax, ay, x1, y1);
            double de = Point2D.distance(ax, ay, x2, y2);
            // Without a Bezier the control distances are 1e20, so they never fall under 0.03 or
            // beat a real handle.
            double dbm = link.hasBezier() ? Point2D.distance(ax, ay, xb, yb) : 1e20;
            double dem = link.hasBezier() ? Point2D.distance(ax, ay, xo, yo) : 1e20;
            // The closest handle within 0.03 wins; ties go to begin, then end, then first, then
            // second control point.
            if (db < 0.03 || de < 0.03 || dbm < 0.03 || dem < 0.03) {
                if (db <= de && db <= dbm && db <= dem) {
                    Arabeske.canvas.mode = 22;
                    // The snapshot is taken before the possible swap below, so undo restores the
                    // original begin and end order.
                    startX = link.getStartAngle();
                    startLinkId = link.getStartNode();
                    startEnd = link.getEndNode();
                    startAngle = link.getEndAngle();
                    startIndex = link.getTargetNode();
                    startLocked = link.isTargetSelf();
                    // With both nodes secondary and a non-self target, the grabbed begin becomes
                    // the end, which mode 23 then drags.
                    if (node1.secondary && node2.secondary && !link.isTargetSelf()) {
                        // swap the ends and drag the other one instead
                        double oldCircleStart = link.getStartAngle();
                        link.setStartAngle(link.getEndAngle());
                        link.setEndAngle(oldCircleStart);
                        int oldLinkId = link.getStartNode();
                        link.setStartNode(link.getEndNode());
                        link.setEndNode(oldLinkId);
                        Arabeske.canvas.mode = 23;
                    }
                } else if (de <= db && de <= dbm && de <= dem) {
                    Arabeske.canvas.mode = 23;
                    startX = link.getStartAngle();
                    startLinkId = link.getStartNode();
                    startEnd = link.getEndNode();
                    startAngle = link.getEndAngle();
                    startIndex = link.getTargetNode();
                    startLocked = link.isTargetSelf();
                } else if (dbm <= db && dbm <= de && dbm <= dem) {
                    // Control point grabs store only the current u,v pair in anchorX/anchorY for
                    // undo.
                    Arabeske.canvas.mode = 24;
                    anchorX = link.getBezierU0();
                    anchorY = link.getBezierV0();
                } else {
                    Arabeske.canvas.mode = 25;
                    anchorX = link.getBezierU1();
                    anchorY = link.getBezierV1();
                }
            } else {
                // Missing every handle deselects, and the later release takes the default branch.
                Arabeske.clearSelection();
                Arabeske.canvas.mode = 100000;
                return 1003;
            }
        }
        // Reached by every handle grab in mode 21 and by any mode other than 20 and 21.
        return 1002;
    }
}
