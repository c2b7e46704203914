/*
 * Models one editable link between a start point and an end point, optionally bent into a cubic
 * Bezier by two control points. Every setter goes through changed(), which notifies observers,
 * discards cached drawings, marks the document modified and makes the link non-empty. render
 * builds a segment or Bezier, applies the symmetry group and keeps a separate copy for each kind
 * of mode, which later renders reuse until update clears them. describe writes the link as an
 * s-expression entry with values scaled by 1000, and Arabeske.serialize joins these entries. Mouse
 * events are handed to a RectLinkDragTool, and getPanel creates the editing panel on first use.
 */
package net.talleto.arabeske;

import java.awt.geom.Point2D;
import java.util.Observable;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;

public class LinkModel extends Observable implements Adjustable, Style {
    protected boolean           selected;

    /**
     * While empty, toString() and describe() return nothing. getSegments() then returns the shared
     * EmptySegmentSet instance, except in the blueprint and preview modes.
     */
    protected boolean           empty = true;       // set to <false> after some geometry-shape
                                                    // was modified
    private int                 order;
    private LinkModel           prev;
    private LinkModel           next;
    private double              startX, startY, endX, endY,
                                bezierX0, bezierY0, bezierX1, bezierY1;
    private boolean             enabled;
    private boolean             bezier = false;     // draws a Bezier curve instead of a straight segment when on
    /**
     * Replaced by render, and read by getSegments and distanceTo, so it holds whatever was last
     * rendered.
     */
    private SegmentSet            drawing;
    /**
     * Copy kept for interlace mode.
     */
    private SegmentSet            savedDrawing = null;
    /**
     * Copy kept for final mode.
     */
    private SegmentSet            snapDrawing = null;
    /**
     * Copy shared by the blueprint, preview and help modes.
     */
    private SegmentSet            cachedDrawing = null;

    private Segment             hitPart = null;     // segment nearest to the last queried point
    private boolean             removed = false;
    
    private boolean             panelCreated = false;
    private LinkPanel           panel = null;

    private RectLinkDragTool           dragTool = null;

    /**
     * A new link is empty, not enabled, not selected and not a Bezier. count becomes its id.
     */
    public LinkModel(int count) {
        order   = count;
        drawing = new SegmentSet();
        prev    = null;
        next    = null;
        selected = false;
        dragTool = new RectLinkDragTool(this);
    }

    /**
     * The panel is built once and filled with the link's current values through update. Later
     * calls return the same panel.
     */
    public JPanel getPanel() {
        if (!panelCreated) {
            panel = new LinkPanel(this);
            panelCreated = true;
            panel.update(this, null);
        }
        return panel;
    }
    
    public int getMode() { return 31; }

    public String toString() {
        if (empty) { return ""; }
        // Coordinates are scaled by 1000 and rounded, so 0.12345 shows as 123. Parentheses are
        // added when isEnabled() is false.
        String result = (isEnabled() ? "" : "(")
                + I18n.loadBundle().getString("LinkR-String") + " ("
                + Math.round(1000*startX) + "," + Math.round(1000*startY) + ") -> ("
                + Math.round(1000*endX) + ", " + Math.round(1000*endY) + ")";
        if (!isEnabled()) { result = result + ")"; }
        return result;
    }

    public int getId() {
        return order;
    }
    
    public void deselect() { selected = false; }
    
    public void setStartX(double x) { startX = x; changed(); }
    /**
     * Every setter runs through here, so any assignment, even one that repeats the same value,
     * marks the document modified and makes the link non-empty.
     */
    private void changed() { setChanged(); notifyObservers(); update();
            Arabeske.settings.changed = true; empty = false; }
    public void setStartY(double y) { startY = y; changed(); }
    public void setEndX(double x)   { endX   = x; changed(); }
    public void setEndY(double y)   { endY   = y; changed(); }
    public double getStartX()       { return startX;    }
    public double getStartY()       { return startY;    }
    public double getEndX()         { return endX;      }
    public double getEndY()         { return endY;      }

    public void setBezierX0(double x) { bezierX0 = x; changed(); }
    public void setBezierY0(double x) { bezierY0 = x; changed(); }
    public void setBezierX1(double x) { bezierX1 = x; changed(); }
    public void setBezierY1(double x) { bezierY1 = x; changed(); }
    public double getBezierX0()       { return bezierX0;    }
    public double getBezierY0()       { return bezierY0;    }
    public double getBezierX1()       { return bezierX1;    }
    public double getBezierY1()       { return bezierY1;    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public boolean isSelected() { return selected; }

    protected void setEnabled(boolean enable) { enabled = enable; changed(); }
    public boolean hasBezier() { return bezier; }
    
    /** Selects or deselects the link; an empty link is discarded when deselected. **/
    public void setSelected(boolean enable) {
        selected = enable;
        // Deselecting a link that was never edited removes it from linkList and detaches its
        // panel.
        if (!enable && empty) {
            this.remove();
        }
        // hitPart comes from the last distanceTo() call, so it can be a segment from an earlier
        // drawing.
        if (enable && hitPart != null && panelCreated) {
            // accept is only called once the panel exists.
            hitPart.accept(this);
        }
    }

    /**
     * Each setter calls changed(), so observers are notified once for every coordinate copied.
     */
    protected void copyFrom(Segment o) {
        setStartX(o.startX);
        setStartY(o.startY);
        setEndX(o.endX);
        setEndY(o.endY);
    }

    /**
     * Copies ctrl1 into the X0/Y0 control point and ctrl2 into X1/Y1.
     */
    protected void copyFrom(Bezier o) {
        copyFrom((Segment) o);
        setBezierX0(o.ctrl1X);
        setBezierY0(o.ctrl1Y);
        setBezierX1(o.ctrl2X);
        setBezierY1(o.ctrl2Y);
    }
    
    public void setBezier(boolean b) { bezier = b; changed(); }
    
    /**
     * Drops every observer, so this link sends no further notifications. The result is always
     * true.
     */
    public boolean remove() {
        Arabeske.linkList.removeElement(this);
        if (panel != null) {
            panel.detach();
        }
        deleteObservers();
        return true;
    }
    
    /**
     * The contains checks stop repeated calls from removing twice or adding a duplicate. Restoring
     * uses insertSorted, so the link returns to its id position.
     */
    protected void setRemoved(boolean b) {
        if (b) {
            if (Arabeske.linkList.contains(this)) { Arabeske.linkList.removeElement(this); }
        }
        else {
            if (!Arabeske.linkList.contains(this)) { Arabeske.linkList.insertSorted(this); }
        }
        removed = b;
        changed();
    }
    
    public SegmentSet getSegments() {
        if (empty && !Arabeske.settings.getModeState().isBlueprint()
            && !Arabeske.settings.getModeState().isPreview()) {
                return EmptySegmentSet.getInstance();
        }
        else {
            return drawing;
        }
    }
    
    public Painter getPainter() {
        return null;
    }
    
    /**
     * Works on the last rendered drawing. With no segments it returns 1e20, so this link loses any
     * nearest-object comparison. As a side effect it records hitPart for setSelected.
     */
    public double distanceTo(double x0, double y0) {
        hitPart = drawing.findNearest(x0, y0);
        if (hitPart==null) { return 1e20; }
        return hitPart.distanceToPoint(x0, y0);
    }

    public boolean mouseMoved(double x0, double y0) { return dragTool.move(x0, y0); }
    public boolean mouseReleased(double x0, double y0) { return dragTool.release(x0, y0); }
    public boolean mouseDragged(double x0, double y0) { return dragTool.drag(x0, y0); }
    public int mousePressed(double x0, double y0) { return dragTool.press(x0, y0); }

    public void render(Canvas canvas, ConfigState settings) {
        Segment leftOverSegment = null;
        // Cached drawings are checked in this order: blueprint, preview or help first, then final,
        // then interlace.
        if ((settings.getModeState().isBlueprint()
            || settings.getModeState().isPreview()
            || settings.getModeState().isHelp())
            && cachedDrawing!=null) {
            drawing = cachedDrawing;
        }
        else if (settings.getModeState().isFinal() && snapDrawing!=null) {
            drawing = snapDrawing;
        }
        else if (settings.getModeState().isInterlace() && savedDrawing!=null) {
            // A copy of the saved drawing is used, so the pass leaves the saved one as it was.
            drawing = savedDrawing.deepCopy();
        }
        else {
            Segment s;
            if (bezier) {
                s = new Segment(order, startX, startY, endX, endY);
                // only build a curve when a control point lies off the straight segment
                if (s.distanceToPoint(bezierX0, bezierY0) > 0.0001
                 || s.distanceToPoint(bezierX1, bezierY1) > 0.0001 ) {
                    s = new Bezier(order, startX, startY, endX, endY, bezierX0, bezierY0, bezierX1, bezierY1);
                    // cuspSplit may return a second piece, which gets the same style and highlight
                    // and is added after the curve.
                    leftOverSegment = ((Bezier)s).cuspSplit();
                    if (leftOverSegment != null) {
                        leftOverSegment.style = this;
                        leftOverSegment.setHighlighted(true);
                    }
                }
            }
            else {
                s = new Segment(order, startX, startY, endX, endY);
            }
            s.style = this;
            s.setHighlighted(true);
            // a new list, since drawing may still be another mode's cached one
            drawing = new SegmentSet();
            drawing.add(s);
            if (leftOverSegment != null) { drawing.add(leftOverSegment); }
            // The symmetry group works on the new set, so the cached copies below already include
            // its images.
            settings.symmetryGroup.apply(drawing);
            if (settings.getModeState().isBlueprint()
                || settings.getModeState().isPreview()
                || settings.getModeState().isHelp() ) {
                // A mode that counts as several kinds fills each matching cache. Deep copies keep
                // each cache apart from drawing.
                cachedDrawing = drawing.deepCopy();
            }
            if (settings.getModeState().isFinal()) {
                snapDrawing = drawing.deepCopy();
            }
            if (settings.getModeState().isInterlace()) {
                savedDrawing = drawing.deepCopy();
            }
        }
        // Styling is applied to every render result, whether it came from a cache or was newly
        // built.
        drawing.applyStyle(canvas, settings);
        
        // The start and end lists differ only in 32, which draws just the start cross, and in 33
        // and 34, which draw just the end cross.
        if ((canvas.mode == 30 ||
             canvas.mode == 32 ||
             canvas.mode == 35 ||
             canvas.mode == 36 ||
             canvas.mode == 31 ||
             canvas.mode == 100001) &&
             selected)
        {
            canvas.drawCross(startX, startY);
        }
        if ((canvas.mode==30 ||
             canvas.mode==34 ||
             canvas.mode==33 ||
             canvas.mode==35 ||
             canvas.mode==36 ||
             canvas.mode==31 ||
             canvas.mode==100001) &&
             selected)
        {
            canvas.drawCross(endX, endY);
        }
        // In mode 33 the start handle box is left out, and in mode 32 the end handle box.
        if (selected && bezier) {
            if (canvas.mode != 33) { 
                canvas.drawSelectionBox(startX, startY, bezierX0, bezierY0);
            }
            if (canvas.mode != 32) {
                canvas.drawSelectionBox(endX, endY, bezierX1, bezierY1);
            }
        }
    }
    
    public StringBuffer describe() {
        StringBuffer buffer = new StringBuffer("");
        if (empty) { return buffer; }
        // A straight link whose ends are less than 0.00001 apart writes nothing, so zero-length
        // links are not saved.
        if (Point2D.distance(startX, startY, endX, endY)<0.00001 && !bezier) { return buffer; }
        
        String className = "Rectangular-link";
        buffer.append("    (" + className + "\n");
        // "(Disabled)" is written when isEnabled() is false.
        if (!isEnabled()) { buffer.append("        (Disabled)\n"); }
        // Values are scaled by 1000 and rounded, so 1.001 is written as 1001 and -0.25 as -250.
        buffer.append("        (X-start " + Math.round(1000*startX) + ")\n");
        buffer.append("        (Y-start " + Math.round(1000*startY) + ")\n");
        buffer.append("        (X-end " + Math.round(1000*endX) + ")\n");
        buffer.append("        (Y-end " + Math.round(1000*endY) + ")\n");
        // The control points are written even when bezier is off, so they survive a save; the
        // Bezier-disabled entry records that the curve is off.
        buffer.append("        (Bezier-X0 " + Math.round(1000*bezierX0) + ")\n");
        buffer.append("        (Bezier-Y0 " + Math.round(1000*bezierY0) + ")\n");
        buffer.append("        (Bezier-X1 " + Math.round(1000*bezierX1) + ")\n");
        buffer.append("        (Bezier-Y1 " + Math.round(1000*bezierY1) + ")\n");
        if (!bezier) { buffer.append("        (Bezier-disabled)\n"); }
        buffer.append("    )\n");
        
        return buffer;
    }
    
    // discards the cached drawings so they are rebuilt on the next render
    public void update() {
        // This also resets settings.upToDate on every change.
        Arabeske.settings.upToDate = false;
        savedDrawing = null;
        snapDrawing = null;
        cachedDrawing = null;
    }
}
