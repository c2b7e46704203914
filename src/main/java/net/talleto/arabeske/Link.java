package net.talleto.arabeske;

import java.util.Observable;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;

/**
 * Model class link
 */
public class Link extends Observable implements Adjustable, Style {
    public boolean selected;             // true if link is selected for editing
    private int linkIndex;                    // index of the link
    private boolean targetSelf;               // true if target is self
    private int targetNode;                   // target node if !targetSelf
    private double startAngle;                // Start- and Endangle of link
    private double endAngle;
    private int startNode;                    // start- and endnode of link
    private int endNode;
    private double bezierU0;                  // BezierU0, -V0 represent start handle of link
    private double bezierV0;
    private double bezierU1;                  // BezierU1, -V1 represent end handle of link
    private double bezierV1;
    private boolean bezierEnabled = false;    // specifies if 4 point bezier or linear render
    private SegmentSet curves;                  // Buffer of nodes which represents rendered link
    private SegmentSet dragCache = null;        // Buffer for dragmode
    private SegmentSet contactCache = null;     // Buffer for contactmode
    private SegmentSet gridCache = null;        // Buffer for gridmode
    private double startX;                    // start end point of linear part of link
    private double startY;
    private double endX;
    private double endY;
    private boolean editing = false;
    private boolean valid = false;            // true if link target and angles are valid
    private boolean panelBuilt = false;       // true if link panel was already built
    private LinkPanel2 panel;                 // panel for link editing
    private boolean enabled = true;           // specifies whether link is enabled
    private final PolarLinkDragTool dragTool;     // handles mouse gestures on the link
    /**
     * Stays true until the first change event, and is set back nowhere in this class.
     */
    protected boolean empty = true;                 // true while the link has not been edited

    // Constructor
    public Link(int index) {
        linkIndex = index;
        curves = new SegmentSet();            // new empty link
        // Node index 0 is node 1 as shown to the user; a new link starts and ends there and
        // targets itself.
        startNode = 0;                      // set node 1 => array index 0 and target self (empty link)
        endNode = 0;
        targetSelf = true;

        dragTool = new PolarLinkDragTool(this); // handles mouse gestures on the link
    }

    // Brings up link panel
    public JPanel getPanel() {
        if (!panelBuilt) {
            // save changed state
            boolean b = Arabeske.settings.changed;
            // register link panel
            panel = new LinkPanel2(this);
            panelBuilt = true;

            // update combo boxes
            refreshPanel();

            // restore changed state
            Arabeske.settings.changed = b;
        }
        return panel;
    }

    // Specifies panel mode
    public int getMode() {
        return 21;
    }

    // Debugging infos, also shown as Tree node string
    public String toString() {
        // An unedited link shows as an empty string; node numbers are shown 1-based.
        if (empty) return ""; // empty links must not be displayed

        // disabled links are shown in brackets
        String n = isEnabled() ? "" : "(";
        String s = n + I18n.loadBundle().getString("Link-String-Title") +
                "(N " + (startNode + 1) + " " + startAngle + "\u00B0) -> (N " + (endNode + 1) + " " +
                endAngle + "\u00B0) " + I18n.loadBundle().getString("Link-String-Target") +
                (targetSelf ? I18n.loadBundle().getString("Link-String-Self") : Integer.toString(targetNode));
        if (!this.isEnabled()) s += ")";
        return s;
    }

    // setters
    public void setStartNode(int node) {
        startNode = node;

        // check validity of link
        updateValidity();
        // update linear start and end point
        updatePoints();
        // notify observers
        fireChanged();
    }

    public void setEndNode(int node) {
        endNode = node;

        // check validity of link
        updateValidity();
        // update linear start and end point
        updatePoints();
        // notify observers
        fireChanged();
    }

    // getters
    public int getStartNode() {
        return startNode;
    }

    public int getEndNode() {
        return endNode;
    }

    public void setStartAngle(double angle) {
        startAngle = angle;
        // update linear start and end point
        updatePoints();
        fireChanged();
    }

    public void setEndAngle(double angle) {
        endAngle = angle;
        // update linear start and end point
        updatePoints();
        fireChanged();
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getEndAngle() {
        return endAngle;
    }

    public void useSelfTarget() {
        targetSelf = true;
        updatePoints();
        fireChanged();
    }

    public boolean isTargetSelf() {
        return targetSelf;
    }

    public void setTargetNode(int node) {
        targetSelf = false;
        targetNode = node;
        updatePoints();
        fireChanged();
    }

    // getters
    public int getTargetNode() {
        return targetNode;
    }

    // setters bezier parameters
    public void setBezierU0(double u) {
        bezierU0 = u;
        fireChanged();
    }

    public void setBezierV0(double v) {
        bezierV0 = v;
        fireChanged();
    }

    public void setBezierU1(double u) {
        bezierU1 = u;
        fireChanged();
    }

    public void setBezierV1(double v) {
        bezierV1 = v;
        fireChanged();
    }

    // getters bezier parameters
    public double getBezierU0() {
        return bezierU0;
    }

    public double getBezierV0() {
        return bezierV0;
    }

    public double getBezierU1() {
        return bezierU1;
    }

    public double getBezierV1() {
        return bezierV1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean hasBezier() {
        return bezierEnabled;
    }

    public void deselect() {
        this.selected = false;
    }

    public void setSelected(boolean b) {
        // link was never edited
        if (!b && empty)
            remove();

            // link has zero length
        else if (!b && (Math.abs(startX - endX) + Math.abs(startY - endY)) < 0.00001)
            remove();

        this.selected = b;
    }

    public void setBezierEnabled(boolean b) {
        bezierEnabled = b;
        fireChanged();
    }

    // remove link from view list and link list
    public boolean remove() {

        // remove from view list
        Arabeske.polarLinks.removeElement(this);

        // update link panels
        refreshAll();

        Arabeske.refreshNodes();

        // remove from link list
        Arabeske.linkList.removeElement(this);

        return true;
    }

    // empty links outside grid modes use the shared list
    public SegmentSet getSegments() {
        // An unedited link outside the grid modes hands out the shared EmptySegmentSet list instead of
        // its own curves.
        if (empty && !Arabeske.settings.getModeState().isBlueprint() && !Arabeske.settings.getModeState().isPreview())
            return EmptySegmentSet.getInstance();
        else
            return curves;
    }

    // canvas paint
    public Painter getPainter() {
        return null;
    }

    // renderable stuff
    public double distanceTo(double x, double y) {
        // find nearest segment
        Segment near = curves.findNearest(x, y);
        // With no segment a huge distance is returned, so the link ranks as far away in nearest
        // searches.
        if (near == null) return 1e20;
        return near.distanceToPoint(x, y);
    }

    // Hit testing point about current cursor position
    public boolean mouseMoved(double x, double y) {
        return dragTool.move(x, y);
    }

    // Hit testing point about current cursor position
    public boolean mouseReleased(double x, double y) {
        return dragTool.release(x, y);
    }

    // Hit testing point about current cursor position
    public boolean mouseDragged(double x, double y) {
        return dragTool.drag(x, y);
    }

    // Hit testing point about current cursor position
    public int mousePressed(double x, double y) {
        return dragTool.press(x, y);
    }

    protected boolean isAngleFree(int angle) {
        double baseAngle = 0;
        double factor = 0;

        // nodes of start and end point must exist
        if (Arabeske.findNode(startNode) == null) return true;
        // A missing start or end node counts as free, so the link is not marked invalid before its
        // nodes exist.
        if (Arabeske.findNode(endNode) == null) return true;

        // start in primary
        // end in primary
        if (!Arabeske.findNode(startNode).secondary && !Arabeske.findNode(endNode).secondary)
            factor = Arabeske.settings.symmetryGroup.getPrimaryAngleStep();

            // start in primary
            // end in secondary
        else if (!Arabeske.findNode(startNode).secondary && Arabeske.findNode(endNode).secondary) {
            baseAngle = Arabeske.settings.symmetryGroup.getSecondaryAngle();
            factor = Arabeske.settings.symmetryGroup.getSecondaryAngleStep();
        }
        // start in secondary
        // end in primary
        else if (Arabeske.findNode(startNode).secondary && !Arabeske.findNode(endNode).secondary) {
            baseAngle = Arabeske.settings.symmetryGroup.getSecondaryAngle();
            factor = Arabeske.settings.symmetryGroup.getSecondaryAngleStep();
        }
        // start in secondary
        // end in secondary
        else if (Arabeske.findNode(startNode).secondary && Arabeske.findNode(endNode).secondary) {
            baseAngle = Arabeske.settings.symmetryGroup.getSecondaryStartAngle();
            factor = Arabeske.settings.symmetryGroup.getSecondaryCircleStep();
        }

        // calculate possible angle
        double d = ((angle * Math.PI / 180) - baseAngle) / factor;
        d += 1000;

        // compare angle
        return Math.abs(d - Math.round(d)) < 0.00001;
    }

    // Fire change on this object
    private void fireChanged() {
        // notify option panel
        setChanged();
        notifyObservers();

        // update link curves
        update();

        // mark settings as changed
        Arabeske.settings.changed = true;

        // mark as edited
        empty = false;
    }

    // return true if start and end nodes are in the same screen
    protected boolean sameLinkType() {
        // nodes of start and end point must exist
        if (Arabeske.findNode(startNode) == null) return true;
        if (Arabeske.findNode(endNode) == null) return true;

        // compare
        return (Arabeske.findNode(startNode).secondary == Arabeske.findNode(endNode).secondary);
    }

    protected void updateValidity() {

        // While editing, validity is not rechecked, so no change events fire in that phase.
        if (isEditing()) return;

        boolean b = true;

        // check if link to self and start and end angle lies in same screen
        if (isTargetSelf() && !sameLinkType()) b = false;

        // check if target angle is valid
        if (!isTargetSelf() && !isAngleFree(targetNode)) b = false;

        // if validity changed fire change
        if (b != valid) {
            valid = b;
            fireChanged();
        }
    }

    public boolean isValid() {
        return valid;
    }

    // nodes are added or removed => update combo boxes
    private void refreshPanel() {
        if (panel != null)
            panel.refreshCombos();
    }

    public static void refreshAll() {
        // Every entry of the view list must be a Link, or the cast throws.
        for (int i = 0; i < Arabeske.polarLinks.size(); i++)
            ((Link) Arabeske.polarLinks.elementAt(i)).refreshPanel();

        Arabeske.settings.updateSymmetry();
    }

    protected static void notifyNodeChanged(int nodeNumber) {
        for (int i = 0; i < Arabeske.polarLinks.size(); i++)
            ((Link) Arabeske.polarLinks.elementAt(i)).onNodeChanged(nodeNumber);
    }

    private void onNodeChanged(int nodeNumber) {
        // Only the caches are dropped; points are recomputed on the next render.
        if (this.getStartNode() == nodeNumber || this.getEndNode() == nodeNumber)
            update();
    }

    // create linear start and end points
    private void updatePoints() {
        double angleRad;
        double targetAngle;
        double endAngleRad;

        // nodes of start and end point
        Node start = Arabeske.findNode(startNode);
        Node end = Arabeske.findNode(endNode);

        // With a missing start or end node the previous points are kept.
        if (start == null)
            return;

        if (end == null)
            return;

        // calc params in radian
        angleRad = Math.toRadians(startAngle);
        endAngleRad = Math.toRadians(endAngle);
        // targetNode is taken as an angle in degrees here.
        targetAngle = Math.toRadians(targetNode);

        // linear part of bezier triangle
        // start and end in primary screen and target self
        if (!start.secondary && !end.secondary && targetSelf) {
            startX = start.radius * Math.cos(angleRad);
            startY = start.radius * Math.sin(angleRad);
            endX = end.radius * Math.cos(endAngleRad);
            endY = end.radius * Math.sin(endAngleRad);
        }

        // start and end in primary screen and not target self
        else if (!start.secondary && !end.secondary && !targetSelf) {
            startX = start.radius * Math.cos(angleRad);
            startY = start.radius * Math.sin(angleRad);
            endX = end.radius * Math.cos(endAngleRad) + Math.cos(targetAngle);
            endY = end.radius * Math.sin(endAngleRad) + Math.sin(targetAngle);
        }

        // start in primary screen and end in secondary screen
        else if (!start.secondary && end.secondary) {
            // Start in primary, end in secondary: the end point is shifted by the secondary
            // distance in the target direction.
            startX = start.radius * Math.cos(angleRad);
            startY = start.radius * Math.sin(angleRad);
            endX = end.radius * Math.cos(endAngleRad) + Arabeske.settings.symmetryGroup.getSecondaryDistance() *
                    Math.cos(targetAngle);
            endY = end.radius * Math.sin(endAngleRad) + Arabeske.settings.symmetryGroup.getSecondaryDistance() *
                    Math.sin(targetAngle);
        }

        // start in secondary screen and end in primary screen
        else if (start.secondary && !end.secondary) {
            // Start in secondary, end in primary: the start point is shifted back by the secondary
            // distance in the target direction.
            startX = start.radius * Math.cos(angleRad) - Arabeske.settings.symmetryGroup.getSecondaryDistance() *
                    Math.cos(targetAngle);
            startY = start.radius * Math.sin(angleRad) - Arabeske.settings.symmetryGroup.getSecondaryDistance() *
                    Math.sin(targetAngle);
            endX = end.radius * Math.cos(endAngleRad);
            endY = end.radius * Math.sin(endAngleRad);
        }

        // start and end in secondary screen and target self
        else if (start.secondary && end.secondary && targetSelf) {
            // Both in secondary: both points are offset by the secondary centre, placed at the
            // secondary distance and secondary angle, the latter used directly as radians.
            startX = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    start.radius * Math.cos(angleRad);
            startY = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    start.radius * Math.sin(angleRad);
            endX = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    end.radius * Math.cos(endAngleRad);
            endY = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    end.radius * Math.sin(endAngleRad);
        }

        // start and end in secondary screen and not target self
        else if (start.secondary && end.secondary && !targetSelf) {
            startX = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    start.radius * Math.cos(angleRad);
            startY = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    start.radius * Math.sin(angleRad);
            // The end point also gets the secondary target distance in the target direction.
            endX = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.cos(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    end.radius * Math.cos(endAngleRad)
                    + Arabeske.settings.symmetryGroup.getSecondaryCircleRadius() * Math.cos(targetAngle);
            endY = Arabeske.settings.symmetryGroup.getSecondaryDistance() * Math.sin(Arabeske.settings.symmetryGroup.getSecondaryAngle()) +
                    end.radius * Math.sin(endAngleRad)
                    + Arabeske.settings.symmetryGroup.getSecondaryCircleRadius() * Math.sin(targetAngle);
        }
    }

    public double getStartX() {
        return startX;
    }

    public double getStartY() {
        return startY;
    }

    public double getEndX() {
        return endX;
    }

    public double getEndY() {
        return endY;
    }

    public int getId() {
        return linkIndex;
    }

    // rendering in canvas..
    public void render(Canvas canvas, ConfigState settings) {
        // update linear start and end point
        updatePoints();

        // nodes of start and end point
        Node start = Arabeske.findNode(startNode);
        Node end = Arabeske.findNode(endNode);

        if (start == null) return;
        if (end == null) return;

        // convert bezier handles into absolute coords for bezier curve rendering
        double tangentX0 = getStartX();
        double tangentY0 = getStartY();
        double tangentX1 = getEndX();
        double tangentY1 = getEndY();
        // Handles are stored relative to the chord: U is the fraction along start→end and V the
        // offset along the chord turned 90°, scaled by chord length; e.g. start (0,0), end (10,0),
        // U0 0.25, V0 0.5 gives handle (2.5, 5).
        double handleU0 = bezierU0 * tangentX1 + (1 - bezierU0) * tangentX0 - bezierV0 * (tangentY1 - tangentY0);
        double handleV0 = bezierU0 * tangentY1 + (1 - bezierU0) * tangentY0 + bezierV0 * (tangentX1 - tangentX0);
        double handleU1 = bezierU1 * tangentX1 + (1 - bezierU1) * tangentX0 - bezierV1 * (tangentY1 - tangentY0);
        double handleV1 = bezierU1 * tangentY1 + (1 - bezierU1) * tangentY0 + bezierV1 * (tangentX1 - tangentX0);

        // grid modes reuse the grid cache
        Segment addedCusp = null;
        Segment curve = null;

        if ((settings.getModeState().isBlueprint() ||
                settings.getModeState().isPreview() ||
                settings.getModeState().isHelp()
        ) && gridCache != null) {
            // Grid and contact caches are used as the live list itself, while the drag cache is
            // copied; update() drops all three, so the next render rebuilds them.
            curves = gridCache;
        }

        // contact mode is based on cache
        else if (settings.getModeState().isFinal() && contactCache != null)
            curves = contactCache;

            // drag mode is based on drag cache
        else if (settings.getModeState().isInterlace() && dragCache != null)
            curves = dragCache.deepCopy();

            // re-render
        else {
            // check is bezier rendering is enabled,
            // check rendering
            if (bezierEnabled) {
                // Built first as a straight test segment, so a Bezier is made only when a handle
                // is measurably off the chord; otherwise this segment is drawn.
                Segment test = new Segment(linkIndex, tangentX0, tangentY0, tangentX1, tangentY1);

                // use a bezier only if a handle lies off the straight line
                if (test.distanceToPoint(handleU0, handleV0) > 0.0001
                        || test.distanceToPoint(handleU1, handleV1) > 0.0001) {
                    curve = new Bezier(linkIndex, tangentX0, tangentY0, tangentX1, tangentY1, handleU0, handleV0, handleU1,
                            handleV1);

                    // try to split bezier on cusp
                    addedCusp = ((Bezier) curve).cuspSplit();

                    // if cusp existent activate it
                    if (addedCusp != null) {
                        // set added curve as style object and set the attached link
                        // to highlighted
                        addedCusp.style = this;
                        addedCusp.setHighlighted(true);
                    }
                } else
                    curve = test;
            } else
                curve = new Segment(linkIndex, tangentX0, tangentY0, tangentX1, tangentY1);

            // set this as style object
            curve.style = this;
            curve.setHighlighted(true);

            // set curve as a new list, since curves may still be another mode's cache
            curves = new SegmentSet();
            curves.add(curve);

            // if we got a added cusp render it as second element
            if (addedCusp != null)
                curves.add(addedCusp);

            // add symmetry of link nodelist
            settings.symmetryGroup.apply(curves);

            // update grid cache
            if (settings.getModeState().isBlueprint() ||
                    settings.getModeState().isPreview() ||
                    settings.getModeState().isHelp()
            )
                gridCache = curves.deepCopy();

            // update contact cache
            if (settings.getModeState().isFinal())
                contactCache = curves.deepCopy();

                // update drag cache
            if (settings.getModeState().isInterlace())
                dragCache = curves.deepCopy();
        }

        // render curves
        curves.applyStyle(canvas, settings);

        // draw start and end markers in canvas modes 20 to 23
        if ((canvas.mode == 20 || canvas.mode == 21 || canvas.mode == 22 || canvas.mode == 23) && selected) {
            canvas.drawCircleCross(tangentX0, tangentY0);
            canvas.drawCircleCross(tangentX1, tangentY1);
        }

        // Handles are drawn at the absolute positions computed above, only for a selected Bezier
        // link.
        if (selected && bezierEnabled) {
            // draw bezier handles
            canvas.drawSelectionBox(tangentX0, tangentY0, handleU0, handleV0);
            canvas.drawSelectionBox(tangentX1, tangentY1, handleU1, handleV1);
        }
    }

    public StringBuffer describe() {
        StringBuffer p_sb = new StringBuffer("");

        if (empty) return p_sb;

        // don't save dummy links
        if (startNode == endNode && Math.abs(startAngle - endAngle) % 360 < 0.01
                && this.targetSelf && !bezierEnabled)
            return p_sb;

        p_sb.append("    (Polar-link\n");

        // disabled marker
        if (!this.isEnabled())
            p_sb.append("        (Disabled)\n");

        // polar link body
        p_sb.append("        (Start-node " + (startNode + 1) + ")\n");
        p_sb.append("        (Start-angle " + (startAngle) + ")\n");
        p_sb.append("        (End-node " + (endNode + 1) + ")\n");
        p_sb.append("        (End-angle " + (endAngle) + ")\n");
        if (targetSelf)
            p_sb.append("        (Target self)\n");
        else
            p_sb.append("        (Target " + (targetNode) + ")\n");

        // bezier parameters
        p_sb.append("        (Bezier-U0 " + (Math.round(bezierU0 * 1000)) + ")\n");
        p_sb.append("        (Bezier-V0 " + (Math.round(bezierV0 * 1000)) + ")\n");
        p_sb.append("        (Bezier-U1 " + (Math.round(bezierU1 * 1000)) + ")\n");
        p_sb.append("        (Bezier-V1 " + (Math.round(bezierV1 * 1000)) + ")\n");
        if (!bezierEnabled)
            p_sb.append("        (Bezier-disabled)\n");
        p_sb.append("    )\n");

        return p_sb;
    }

    // called when model is modified
    public void update() {
        // Clears the upToDate flag and drops all render caches so the next render rebuilds the
        // curves.
        Arabeske.settings.upToDate = false;

        // delete caches
        dragCache = null;
        contactCache = null;
        gridCache = null;
    }

    protected void setEditing(boolean b) {
        editing = b;
    }

    protected boolean isEditing() {
        return this.editing;
    }

    protected void setEnabled(boolean b) {
        enabled = b;
        fireChanged();
    }
}
