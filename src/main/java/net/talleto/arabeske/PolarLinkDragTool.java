package net.talleto.arabeske;

import java.awt.geom.Point2D;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Handles mouse drag for link-related tools.
 * Tool modes: 20 create link, 21 link selected, 22 move begin, 23 move end,
 * 24 move first control point, 25 move second control point.
 */
class PolarLinkDragTool {

    private final Link canvas;
    private boolean firstMove = true;

    // link create tool state
    private double pressX, pressY;

    // control point move state
    private double anchorX, anchorY;

    // undo state (shared)
    private double startX;
    private double startAngle;
    private boolean startLocked;
    private int startLinkId;
    private int startEnd;
    private int startIndex;

    public PolarLinkDragTool(Link canvas) {
        this.canvas = canvas;
    }

    /** Mouse moved during link_create tool: track nearest arc. */
    public boolean move(double ax, double ay) {
        if (Arabeske.canvas.mode != 20) return false;
        Node n = findNearest(ax, ay, null);
        double angle = Arabeske.snapAngle(n.angleTo(ax, ay, null), Arabeske.settings.gridAngularStep);
        // Once a first position has been shown, a hover that snaps to the same node and angle
        // returns false without redrawing. The comparison truncates the angle to an int.
        if (!firstMove && (int) angle == canvas.getStartAngle() && n.index == canvas.getStartNode())
            return false;
        // The mode is saved and restored around update, so a hover in create mode never leaves the
        // tool in a different mode.
        int oldP = Arabeske.canvas.mode;
        boolean uo = canvas.isEditing();
        // Editing is forced on for these setters and then returned to its earlier state, so a
        // hover does not end an edit.
        canvas.setEditing(true);
        canvas.setStartAngle(angle);
        canvas.setStartNode(n.index);
        canvas.setEndAngle(angle);
        canvas.setEndNode(n.index);
        // A fresh link starts as a zero-length reversed link on one node until release sets the
        // real end.
        canvas.useSelfTarget();
        canvas.update();
        Arabeske.canvas.mode = oldP;
        firstMove = false;
        canvas.empty = true;
        canvas.setEditing(uo);
        return true;
    }

    /** Find nearest node arc to point. */
    private Node findNearest(double ax, double ay, Link link) {
        Node n = null;
        // The large sentinel means any finite distance wins. With no nodes, null is returned and
        // callers would fail on n.index.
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
        // 100001 finishes a pending operation by dropping back to link-selected mode and
        // committing. No undo entry is recorded.
        if (Arabeske.canvas.mode == 100001) {
            Arabeske.canvas.mode = 21;
            canvas.update();
            Arabeske.settings.refresh();
            canvas.setEditing(false);
            canvas.updateValidity();
            return true;
        }

        // Creating a link records no undo entry.
        if (Arabeske.canvas.mode == 20) {
            canvas.update();
            // The begin is recomputed from the press point, not the current pointer, so hover
            // drift during the drag does not move it.
            Node n = findNearest(pressX, pressY, null);
            double angle = Arabeske.snapAngle(n.angleTo(pressX, pressY, null), Arabeske.settings.gridAngularStep);
            canvas.setStartAngle(angle);
            canvas.setStartNode(n.index);
            Node end = findNearest(ax, ay, null);
            canvas.setEndNode(end.index);
            if (end.reversed) canvas.useSelfTarget();
            else canvas.setTargetNode((int) (0.5 + Math.toDegrees(end.arcParameter)));
            Arabeske.canvas.mode = 21;
            Arabeske.settings.refresh();
            Arabeske.refreshNodes();
            canvas.setEditing(false);
            canvas.updateValidity();
            return true;
        }

        // capture state for undo
        final double _startX = startX;
        final int _startLinkId = startLinkId;
        final double _startAngle = startAngle;
        final int _startEnd = startEnd;
        final int _startIndex = startIndex;
        final boolean _startLocked = startLocked;

        switch (Arabeske.canvas.mode) {
            case 22: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                canvas.update();
                Arabeske.refreshNodes();
                canvas.setEditing(false);
                canvas.updateValidity();
                // Read after update and commit, so redo reapplies the final state of the drag.
                final double oldCircleStart = canvas.getStartAngle();
                final double oldAngle = canvas.getEndAngle();
                final int oldIndex = canvas.getTargetNode();
                final int oldLinkId = canvas.getStartNode();
                final int oldEnd = canvas.getEndNode();
                final boolean oldLocked = canvas.isTargetSelf();
                final double uStartX = _startX;
                final int uStartLinkId = _startLinkId;
                final double uStartAngle = _startAngle;
                final int uStartEnd = _startEnd;
                final boolean uStartLocked = _startLocked;
                final int uStartIndex = _startIndex;
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        boolean uo = canvas.isEditing();
                        canvas.setEditing(true);
                        canvas.setStartAngle(oldCircleStart);
                        canvas.setStartNode(oldLinkId);
                        canvas.setEndAngle(oldAngle);
                        canvas.setEndNode(oldEnd);
                        if (oldLocked) canvas.useSelfTarget();
                        else canvas.setTargetNode(oldIndex);
                        canvas.setEditing(uo);
                        canvas.updateValidity();
                    }
                    @Override public void revert() {
                        boolean uo = canvas.isEditing();
                        canvas.setEditing(true);
                        // startX holds the begin angle captured at press, and startAngle holds the
                        // end angle.
                        canvas.setStartAngle(uStartX);
                        canvas.setStartNode(uStartLinkId);
                        canvas.setEndAngle(uStartAngle);
                        canvas.setEndNode(uStartEnd);
                        if (uStartLocked) canvas.useSelfTarget();
                        else canvas.setTargetNode(uStartIndex);
                        canvas.setEditing(uo);
                        canvas.updateValidity();
                    }
                });
                return true;
            }
            case 23: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                canvas.update();
                Arabeske.refreshNodes();
                canvas.setEditing(false);
                canvas.updateValidity();
                // The begin is kept too: a begin grab between two boundary nodes swapped the ends
                // at press.
                final double oldCircleStart = canvas.getStartAngle();
                final int oldLinkId = canvas.getStartNode();
                final double oldAngle = canvas.getEndAngle();
                final int oldIndex = canvas.getTargetNode();
                final int oldEnd = canvas.getEndNode();
                final boolean oldLocked = canvas.isTargetSelf();
                final double uStartX = _startX;
                final int uStartLinkId = _startLinkId;
                final double uAngle = _startAngle;
                final int uIndex = _startIndex;
                final int uEnd = _startEnd;
                final boolean uLocked = _startLocked;
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        // Validity is checked once the end and its target are both restored.
                        canvas.setEditing(true);
                        canvas.setStartAngle(oldCircleStart);
                        canvas.setStartNode(oldLinkId);
                        canvas.setEndAngle(oldAngle);
                        canvas.setEndNode(oldEnd);
                        if (oldLocked) canvas.useSelfTarget();
                        else canvas.setTargetNode(oldIndex);
                        canvas.setEditing(false);
                        canvas.updateValidity();
                    }
                    @Override public void revert() {
                        canvas.setEditing(true);
                        canvas.setStartAngle(uStartX);
                        canvas.setStartNode(uStartLinkId);
                        canvas.setEndAngle(uAngle);
                        canvas.setEndNode(uEnd);
                        if (uLocked) canvas.useSelfTarget();
                        else canvas.setTargetNode(uIndex);
                        canvas.setEditing(false);
                        canvas.updateValidity();
                    }
                });
                return true;
            }
            case 24: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                // Control-point moves skip update and commit here. drag already called update on
                // each move.
                final double oldFirstX = canvas.getBezierU0();
                final double oldFirstY = canvas.getBezierV0();
                // anchorX and anchorY hold the control point's t and offset as they were at press.
                final double uStartX = anchorX;
                final double uStartY = anchorY;
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        canvas.setBezierU0(oldFirstX);
                        canvas.setBezierV0(oldFirstY);
                    }
                    @Override public void revert() {
                        canvas.setBezierU0(uStartX);
                        canvas.setBezierV0(uStartY);
                    }
                });
                return true;
            }
            case 25: {
                Arabeske.canvas.mode = 21;
                Arabeske.settings.refresh();
                final double oldSecondX = canvas.getBezierU1();
                final double oldSecondY = canvas.getBezierV1();
                final double uStartX = anchorX;
                final double uStartY = anchorY;
                Arabeske.undoManager.execute(new UndoAction("Move link") {
                    @Override public void perform() {
                        canvas.setBezierU1(oldSecondX);
                        canvas.setBezierV1(oldSecondY);
                    }
                    @Override public void revert() {
                        canvas.setBezierU1(uStartX);
                        canvas.setBezierV1(uStartY);
                    }
                });
                return true;
            }
            // Any other mode ends the edit started in press and reports that nothing was
            // completed.
            default:
                canvas.setEditing(false);
                canvas.updateValidity();
                return false;
        }
    }

    /** Mouse dragged: perform the link modification. Returns true if canvas changed. */
    public boolean drag(double ax, double ay) {
        if (Arabeske.canvas.mode == 23) {
            canvas.update();
            Node n = findNearest(ax, ay, canvas);
            double angle = Arabeske.snapAngle(Math.toDegrees(n.angleTo(ax, ay, canvas)), Arabeske.settings.gridAngularStep);
            // Same tolerance check for the end. A pointer that stays on the same snapped spot
            // reports no change.
            if (Math.abs(angle - canvas.getEndAngle()) < 1e-5 && n.index == canvas.getEndNode())
                return false;
            canvas.setEndAngle(angle);
            canvas.setEndNode(n.index);
            if (Arabeske.findNode(n.index).reversed)
                canvas.useSelfTarget();
            else
                canvas.setTargetNode((int) (0.5 + Math.toDegrees(Arabeske.findNode(n.index).arcParameter)));
            // Invalidates the pane cache so the moved end is redrawn. The other branches rely on
            // the update at the end.
            Arabeske.settings.upToDate = false;
            return true;
        } else if (Arabeske.canvas.mode == 22) {
            double bestDist = 1000000.0, bestAngle = 0.0;
            int bestIndex = 0;
            for (int i = 0; i < Arabeske.nodes.size(); ++i) {
                Node n = (Node) Arabeske.nodes.elementAt(i);
                // While the end sits on a non-boundary node, the begin may not jump onto a
                // boundary node.
                if (!Arabeske.findNode(canvas.getEndNode()).secondary && n.secondary) continue;
                double dist = n.distanceToArc(ax, ay, null);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestIndex = ((Node) Arabeske.nodes.elementAt(i)).index;
                    bestAngle = Arabeske.snapAngle(n.angleTo(ax, ay, null), Arabeske.settings.gridAngularStep);
                }
            }
            // No change within 1e-5, so return false and spare a repaint.
            if (Math.abs(bestAngle - canvas.getStartAngle()) < 1e-5 && bestIndex == canvas.getStartNode())
                return false;
            // The end position is captured before the begin moves. It is then re-snapped against
            // the changed link, so the end stays where it was on screen.
            double x2 = canvas.getEndX(), y2 = canvas.getEndY();
            canvas.setStartAngle(bestAngle);
            canvas.setStartNode(bestIndex);
            Node n = findNearest(x2, y2, canvas);
            double angle = Arabeske.snapAngle(Math.toDegrees(n.angleTo(x2, y2, canvas)), Arabeske.settings.gridAngularStep);
            canvas.setEndAngle(angle);
            canvas.setEndNode(n.index);
            if (n.reversed) canvas.useSelfTarget();
            else canvas.setTargetNode((int) (0.5 + Math.toDegrees(n.arcParameter)));
        } else if (Arabeske.canvas.mode == 24) {
            double x0 = canvas.getStartX(), y0 = canvas.getStartY();
            double x1 = canvas.getEndX(), y1 = canvas.getEndY();
            // Projects the pointer onto the begin-to-end chord. a is the position along it (0 at
            // begin, 1 at end) and b is the perpendicular offset, both measured in chord lengths.
            // For example, begin (0,0), end (2,0) and pointer (1,1) give a = 2/4 = 0.5 and b = 2/4
            // = 0.5. press rebuilds the point from these two values, so the control point stays
            // put relative to the link when its ends move.
            double a = ((x1 - x0) * (ax - x0) + (y1 - y0) * (ay - y0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            double b = ((x1 - x0) * (ay - y0) - (y1 - y0) * (ax - x0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            canvas.setBezierU0(a);
            canvas.setBezierV0(b);
        } else if (Arabeske.canvas.mode == 25) {
            double x0 = canvas.getStartX(), y0 = canvas.getStartY();
            double x1 = canvas.getEndX(), y1 = canvas.getEndY();
            // Same chord projection as mode 24, stored into the second control point.
            double a = ((x1 - x0) * (ax - x0) + (y1 - y0) * (ay - y0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            double b = ((x1 - x0) * (ay - y0) - (y1 - y0) * (ax - x0)) / (((x1 - x0) * (x1 - x0)) + ((y1 - y0) * (y1 - y0)));
            canvas.setBezierU1(a);
            canvas.setBezierV1(b);
        }
        canvas.update();
        return true;
    }

    /** Mouse pressed: snapshot state, determine which sub-tool to start. Returns repaint code. */
    public int press(double ax, double ay) {
        // Every press opens an edit. release closes it on every path except control-point moves,
        // which never commit.
        canvas.setEditing(true);
        if (Arabeske.canvas.mode == 20) {
            pressX = ax;
            pressY = ay;
            Node n = findNearest(ax, ay, null);
            double angle = Arabeske.snapAngle(n.angleTo(ax, ay, null), Arabeske.settings.gridAngularStep);
            canvas.setStartAngle(angle);
            canvas.setStartNode(n.index);
            canvas.setEndAngle(angle);
            canvas.setEndNode(n.index);
            canvas.useSelfTarget();
            // The link at the press is what undoing the creating drag returns to.
            startX = angle;
            startLinkId = n.index;
            startEnd = n.index;
            startAngle = angle;
            startIndex = canvas.getTargetNode();
            startLocked = true;
            // After creation starts, the drag moves the end, as in mode 23.
            Arabeske.canvas.mode = 23;
            // 1001 tells the caller a link creation started, 1002 means a handle was grabbed or
            // the press needed no action, and 1003 means the selection was cleared.
            return 1001;
        } else if (Arabeske.canvas.mode == 21) {
            // handle link modification
            Node node1 = Arabeske.findNode(canvas.getStartNode());
            Node node2 = Arabeske.findNode(canvas.getEndNode());
            double x1 = canvas.getStartX();
            double y1 = canvas.getStartY();
            double x2 = canvas.getEndX();
            double y2 = canvas.getEndY();
            // Inverse of the projection in drag: t interpolates between the ends, and the offset
            // adds a perpendicular (-dy, dx) scaled by the same chord. With t = 0.5, offset = 0.5
            // and ends (0,0),(2,0), this gives (1,1).
            double xb = canvas.getBezierU0() * x2 + (1 - canvas.getBezierU0()) * x1 - canvas.getBezierV0() * (y2 - y1);
            double yb = canvas.getBezierU0() * y2 + (1 - canvas.getBezierU0()) * y1 + canvas.getBezierV0() * (x2 - x1);
            double xo = canvas.getBezierU1() * x2 + (1 - canvas.getBezierU1()) * x1 - canvas.getBezierV1() * (y2 - y1);
            double yo = canvas.getBezierU1() * y2 + (1 - canvas.getBezierU1()) * y1 + canvas.getBezierV1() * (x2 - x1);
            double db = Point2D.distance(ax, ay, x1, y1);
            double de = Point2D.distance(ax, ay, x2, y2);
            // Without control points, 1e20 keeps those handles from ever winning the hit test.
            double dbm = canvas.hasBezier() ? Point2D.distance(ax, ay, xb, yb) : 1e20;
            double dem = canvas.hasBezier() ? Point2D.distance(ax, ay, xo, yo) : 1e20;
            // 0.03 is the grab radius. When several handles are in range, the nearest wins, and
            // ties go in the order begin, end, first control, second control.
            if (db < 0.03 || de < 0.03 || dbm < 0.03 || dem < 0.03) {
                if (db <= de && db <= dbm && db <= dem) {
                    Arabeske.canvas.mode = 22;
                    // The whole link is snapshotted before any swap below, so undo restores the
                    // original orientation.
                    startX = canvas.getStartAngle();
                    startLinkId = canvas.getStartNode();
                    startEnd = canvas.getEndNode();
                    startAngle = canvas.getEndAngle();
                    startIndex = canvas.getTargetNode();
                    startLocked = canvas.isTargetSelf();
                    // When both ends are on boundary nodes and the link is not reversed, begin and
                    // end are exchanged so the grabbed point becomes the end. Mode 23 then moves
                    // only that end.
                    if (node1.secondary && node2.secondary && !canvas.isTargetSelf()) {
                        // swap the ends and drag the other one instead
                        double oldCircleStart = canvas.getStartAngle();
                        canvas.setStartAngle(canvas.getEndAngle());
                        canvas.setEndAngle(oldCircleStart);
                        int oldLinkId = canvas.getStartNode();
                        canvas.setStartNode(canvas.getEndNode());
                        canvas.setEndNode(oldLinkId);
                        Arabeske.canvas.mode = 23;
                    }
                } else if (de <= db && de <= dbm && de <= dem) {
                    Arabeske.canvas.mode = 23;
                    startX = canvas.getStartAngle();
                    startLinkId = canvas.getStartNode();
                    startEnd = canvas.getEndNode();
                    startAngle = canvas.getEndAngle();
                    startIndex = canvas.getTargetNode();
                    startLocked = canvas.isTargetSelf();
                } else if (dbm <= db && dbm <= de && dbm <= dem) {
                    Arabeske.canvas.mode = 24;
                    anchorX = canvas.getBezierU0();
                    anchorY = canvas.getBezierV0();
                } else {
                    Arabeske.canvas.mode = 25;
                    anchorX = canvas.getBezierU1();
                    anchorY = canvas.getBezierV1();
                }
            } else {
                Arabeske.clearSelection();
                // A press away from every handle drops the selection and enters mode 100000.
                Arabeske.canvas.mode = 100000;
                return 1003;
            }
        }
        return 1002;
    }
}
