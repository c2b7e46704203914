/*
 * Link is an editable curve between a start point and an end point, with two Bezier control
 * points. Editor mouse events move these points according to Arabeske.editor.state, and paint
 * builds segments from them and expands those through the panel's symmetry group. Every coordinate
 * setter notifies observers, marks the configuration modified and clears unset. Any geometry
 * change must be followed by clearCache, or paint can reuse stale mode caches. Coordinates are
 * stored in model units and become thousandths, truncated to int, for snapping, segment hit tests
 * and serialization.
 */
package net.talleto.arabeske;

import java.awt.geom.Point2D;
import java.util.Observable;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigPanel;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;

public class Link
extends Observable
implements Drawable, Highlightable {

    // control points closer than this to the straight line keep the link straight
    private static final double CTRL_EPS = 0.0001;

  
    /**
     * Passed to every Segment built in paint.
     */
    private int               index;
  
    private Link              prevLink;
    private Link              nextLink;

    protected boolean         unset = true;  // true until the link is placed; unset links are not saved
    protected boolean         selected;
  
    /**
     * Model units; for example 0.25 becomes 250 when scaled for snapping, hit tests or output.
     */
    private double            startX;        // coordinates
    private double            startY;
    private double            endX;
    private double            endY;
    private double            ctrl1X;
    private double            ctrl1Y;
    private double            ctrl2X;
    private double            ctrl2Y;
            
  
    /**
     * Only changed through setEnabled, which notifies observers but, unlike the coordinate
     * setters, does not mark the configuration modified.
     */
    private boolean           enabled;
    private boolean           curved = false;
  
  
    /**
     * Segments from the last paint after symmetry expansion, or a cache reused as is; distanceTo
     * and getPath read it.
     */
    private Handle            shapes;
  
   
    /**
     * Per-mode expanded shapes: cacheF for full, edit and grid modes, cacheB for preview, cacheC
     * for tile; clearCache nulls all three.
     */
    private Handle            cacheC = null;
    private Handle            cacheB = null;
    private Handle            cacheF = null;
  
  
    // segment found by the last distance query
  
    private Segment           hitLink = null;
  
    /**
     * Created at most once by buildPanel and detached by remove.
     */
    private LinkPanel         panel = null;
  
    
    private boolean           panelCreated = false;


    //
    // public methods
    //
    public Link(int idx) {
	index = idx;
    
	shapes = new Handle();
    
	prevLink = null;
	nextLink = null;
    
	selected = false;  
    }
  
    
    /**
     * The panel is built lazily and registered as an observer, then given one update so its fields
     * show the current values before any setter fires.
     */
    public JPanel buildPanel() {
	if(!panelCreated) {
	    panel = new LinkPanel(this);
	    panelCreated = true;
	  
	    addObserver(panel);
      
	    panel.update(this, null);
	}
	return panel;
    } 
  
  
    public int getKind() {
	return 31;
    }
  
  
    /**
     * Unset links print nothing, and disabled ones are wrapped in parentheses; coordinates are
     * truncated thousandths, so startX 0.1239 prints as 123.
     */
    public String toString() {
	if(unset) return "";
	else {
	    String ret = isEnabledState() ? "" : "(";
      
	    ret = ret + I18n.loadBundle().getString("LinkR-String") +
	    " (" + (((int)(1000*startX))) + "," + (((int)(1000*startY))) + ") -> " +
	    "(" + (((int)(1000*endX))) + ", " + (((int)(1000*endY))) + ")";
      
	    if(!isEnabledState()) ret += ")";
      
	    return ret;
	}
    }
  
  
    public int getIndex() {
	return index;
    }
  
  
    public void deactivate() {
	selected = false;
    }
  
  
    /**
     * Every coordinate setter works the same way: notify observers, flag the configuration
     * modified and mark the link placed.
     */
    public void setStartX(double d) {
	startX = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
    }
  
  
    public void setStartY(double d) {
	startY = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
    }
  
  
    public void setEndX(double d) {
	endX = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
    }
  
  
    public void setEndY(double d) {
	endY = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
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
  
  
    public void setCtrl1X(double d) {
	ctrl1X = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
    }
  
  
    public void setCtrl1Y(double d) {
	ctrl1Y = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
    }
  
  
    public void setCtrl2X(double d) {
	ctrl2X = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
    }
  
  
    public void setCtrl2Y(double d) {
	ctrl2Y = d;
	setChanged();
	notifyObservers();
	Arabeske.config.modified = true;
	unset = false;
    }
  
  
    public double getCtrl1X() {
	return ctrl1X;
    }
  
  
    public double getCtrl1Y() {
	return ctrl1Y;
    }
  
  
    public double getCtrl2X() {
	return ctrl2X;
    }
  
  
    public double getCtrl2Y() {
	return ctrl2Y;
    }
  
  
    public boolean isEnabledState() {
	return enabled;
    }
  
  
    public boolean isActive() {
	return selected;
    }
    
  
    protected void setEnabled(boolean l) {
	enabled = l;
	setChanged();
	notifyObservers();
    }
    
  
    public boolean isCurved() {
	return curved;
    }

  
    /**
     * Deselecting a link that was never placed removes it from the drawables. Selecting it
     * forwards to the segment recorded by the last distanceTo, but only once a panel exists.
     */
    public void setActive(boolean b) {
	selected = b;
    
	if(!b && unset) remove();
    
	if(b && (hitLink != null) && panelCreated) hitLink.setActive(this);
    }
  
  
    /**
     * Each setter notifies on its own, so observers see four separate updates.
     */
    protected void copyFromStraight(Segment l) {
	setStartX(l.startX);
	setStartY(l.startY);
	setEndX(l.endX);
	setEndY(l.endY);
    }
  
  
    protected void copyFromCurved(BezierSegment l) {
	copyFromStraight(l);
	setCtrl1X(l.ctrl1X);
	setCtrl1Y(l.ctrl1Y);
	setCtrl2X(l.ctrl2X);
	setCtrl2Y(l.ctrl2Y);
    }
  
  
    public void setCurved(boolean b) {
	curved = b;
    
	setChanged();
	notifyObservers();
    }
  
  
    /**
     * Detaches the panel and drops all observers, so later setter calls reach no one.
     */
    public boolean remove() {
	Arabeske.drawables.removeElement(this);
    
	if(panel != null) panel.detach();
    
	deleteObservers();
    
	return true;
    }
  
  
    /**
     * An unset link is hidden unless the mode selector is in full or edit mode.
     */
    public Handle getPath() {
	if(!unset || Arabeske.config.getModeSelector().isFullMode() ||
	   Arabeske.config.getModeSelector().isEditMode()) {
      
	    return shapes;
	}
	return null;
    }
  
  
    public Painter getHandle() {
	return null;
    }
  
  
    /**
     * Scales the query to thousandths to match the segments. If shapes has no nearest segment, it
     * returns 1E+20, so this link loses any nearest-object comparison. It also records the hit
     * segment for setActive.
     */
    public double distanceTo(double x, double y) {
	if((hitLink =
	    shapes.nearestSegment(x * 1000, y * 1000)) == null) return 1E+20;
    
	return hitLink.distanceToPoint(x * 1000, y * 1000);
    }
  
  
    /**
     * Acts only in state 30, before a press: the link collapses to the snapped pointer position.
     */
    public boolean adjustToPoint(double x, double y) {
	if(Arabeske.editor.state != 30) return false;
    
	clearCache();
    
	int sx = (int)(startX * 1000);
	int sy = (int)(startY * 1000);
	int ex = (int)(Arabeske.snap(x * 1000, Arabeske.config.gridSize));
	int ey = (int)(Arabeske.snap(y * 1000, Arabeske.config.gridSize));

	// Set before the early return so a link that did not move still counts as unset.
	unset = true;
    
	if((ex == sx) && (ey == sy)) return false;
    
	setStartX(ex / 1000.0);
	setStartY(ey / 1000.0);
	setEndX(ex / 1000.0);
	setEndY(ey / 1000.0);
	// The setters above clear unset, so it is restored here; the link stays a preview that toSexp
	// skips.
	unset = true;
    
	return true;
    }
  
  
    public boolean onMouseUp(double x, double y) {
	// ending interaction, clean up
      
	if(Arabeske.editor.state == 100001) {
	    Arabeske.editor.state = 31;
	    clearCache();
      
	    Arabeske.config.refresh();
      
	    return true;
	}
	else if(Arabeske.editor.state == 34) {
	    // Here the pointer is in model units, so the grid size is divided by 1000; this matches
	    // the thousandths snapping used in onMouseDrag.
	    double ex = Arabeske.snap(x, Arabeske.config.gridSize / 1000.0);
	    double ey = Arabeske.snap(y, Arabeske.config.gridSize / 1000.0);
      
	    setEndX(ex);
	    setEndY(ey);
	    clearCache();
      
	    Arabeske.editor.state = 31;
	    Arabeske.config.refresh();
      
	    return true;
	}
	else if((Arabeske.editor.state == 32) ||
		(Arabeske.editor.state == 33) ||
		(Arabeske.editor.state == 35) ||
		(Arabeske.editor.state == 36)) {
      
	    Arabeske.editor.state = 31;
	    Arabeske.config.refresh();
	    clearCache();
      
	    return true;
	}
    
	return false;
    }
  
    
    /**
     * All comparisons use truncated thousandths, and a move that lands on the stored value returns
     * false so no redraw is asked for.
     */
    public boolean onMouseDrag(double x, double y) {
	int ex = (int)(Arabeske.snap(x * 1000, Arabeske.config.gridSize));
	int ey = (int)(Arabeske.snap(y * 1000, Arabeske.config.gridSize));
    
	int sx = (int)(startX * 1000);
	int sy = (int)(startY * 1000);
    
	int lx = (int)(endX * 1000);
	int ly = (int)(endY * 1000);
    
	int c1x = (int)(ctrl1X * 1000);
	int c1y = (int)(ctrl1Y * 1000);
    
	int c2x = (int)(ctrl2X * 1000);
	int c2y = (int)(ctrl2Y * 1000);
    
    
	// States 34 (creating) and 33 (dragging the end) both move the end point.
	if(Arabeske.editor.state == 34) {
	    if((lx == ex) && (ly == ey)) return false; // no reason to redraw ...
      
	    clearCache();
      
	    setEndX(ex / 1000.0);
	    setEndY(ey / 1000.0);
      
	    return true;
	}
	else if(Arabeske.editor.state == 32) {
	    if((sx == ex) && (sy == ey)) return false; // no reason to redraw ...
      
	    clearCache();
      
	    setStartX(ex / 1000.0);
	    setStartY(ey / 1000.0);
      
	    return true;
	}
	else if(Arabeske.editor.state == 33) {
	    if((lx == ex) && (ly == ey)) return false; // no reason to redraw ...
      
	    clearCache();
      
	    setEndX(ex / 1000.0);
	    setEndY(ey / 1000.0);
      
	    return true;
	}
	else if(Arabeske.editor.state == 35) {
	    if((c1x == ex) && (c1y == ey)) return false; // no reason to redraw ...
      
	    clearCache();
      
	    // Control points are stored from the raw pointer position, not from the snapped ex and ey.
	    setCtrl1X(x);
	    setCtrl1Y(y);
      
	    return true;
	}
	else if(Arabeske.editor.state == 36) {
	    if((c2x == ex) && (c2y == ey)) return false; // no reason to redraw ...
      
	    clearCache();
      
	    setCtrl2X(x);
	    setCtrl2Y(y);
      
	    return true;
	}
      
	return false;
    }
  
  
    public int onMouseDown(double x, double y) {
	// Starting a link puts both endpoints on the snapped press point. Switching to state 34 makes
	// later drags and the release move only the end.
	if(Arabeske.editor.state == 30) {
	    // start a link
      
	    clearCache();
      
	    int ex = (int)(Arabeske.snap(x * 1000, Arabeske.config.gridSize));
	    int ey = (int)(Arabeske.snap(y * 1000, Arabeske.config.gridSize));
      
	    setStartX(ex / 1000.0);
	    setStartY(ey / 1000.0);
      
	    setEndX(ex / 1000.0);
	    setEndY(ey / 1000.0);
      
	    Arabeske.editor.state = 34;
      
	    return 1001;
	}
	else if(Arabeske.editor.state == 31) {
	    // test if hit start, end or control point
      
	    double d0 = Math.sqrt(((x - startX) * (x - startX)) +
				  ((y - startY) * (y - startY)));
	    double d1 = Math.sqrt(((x - endX)   * (x - endX)) +
				  ((y - endY)   * (y - endY)));
      
	    double d2 = 1E+20;
	    double d3 = 1E+20;
      
	    if(curved) {
		d2 = Math.sqrt(((x - ctrl1X) * (x - ctrl1X)) +
			       ((y - ctrl1Y) * (y - ctrl1Y)));
		d3 = Math.sqrt(((x - ctrl2X) * (x - ctrl2X)) +
			       ((y - ctrl2Y) * (y - ctrl2Y)));
	    }
      
	    if((d0 < 0.03) ||
	       (d1 < 0.03) ||
	       (d2 < 0.03) ||
	       (d3 < 0.03)) {
      
		// On ties the order wins: start, then end, then ctrl1. For example, a press at (0.51,0.5)
		// with start (0.5,0.5) and end (0.52,0.5) gives d0 = d1 = 0.01, so state 32 drags the
		// start.
		if((d0 <= d1) && (d0 <= d2) && (d0 <= d3)) {
		    Arabeske.editor.state = 32;
		}
		else if((d1 <= d0) && (d1 <= d2) && (d1 <= d3)) {
		    Arabeske.editor.state = 33;
		}
		else if((d2 <= d0) && (d2 <= d1) && (d2 <= d3)) {
		    Arabeske.editor.state = 35;
		}
		else {
		    Arabeske.editor.state = 36;
		}
		return 1001;
	    }
      
	    // A press that misses every handle hands over to freehand drawing in state 100000.
	    Arabeske.startFreehand();
	    Arabeske.editor.state = 100000;
	    return 1003; // initiate freehand drawing
	}
    
	// Any other editor state is left unchanged.
	return 1002;
    }
  

    public void paint(Canvas c, ConfigPanel panel) {
	Segment        l = null;
	Segment        t = null;
	BezierSegment  r = null;
    
	// adjust cached copies
    
	if(!panel.getModeSelector().isFullMode() &&
	   !panel.getModeSelector().isEditMode() &&
	   !panel.getModeSelector().isGridMode()
	   || cacheF==null) {
      
      
	    // copy from cache if possible
      
	    if(panel.getModeSelector().isPreviewMode() &&
	       (cacheB != null)) {
		shapes = cacheB;
	    }
	    else if(panel.getModeSelector().isTileMode() &&
		    (cacheC != null)) {
		// Tile mode draws from cacheC.copy(), while preview uses cacheB directly.
		shapes = cacheC.copy();
	    }
	    else {
		if(curved) {
		    l = new Segment(index, startX, startY, endX, endY);
	    
		    // Control points are tested in thousandths, as in distanceTo. If both lie within
		    // CTRL_EPS of the chord, the curved link is still drawn as a plain Segment.
		    if((l.distanceToPoint(ctrl1X * 1000, ctrl1Y * 1000) > CTRL_EPS) ||
		       (l.distanceToPoint(ctrl2X * 1000, ctrl2Y * 1000) > CTRL_EPS)) {
		  
			l = r = new BezierSegment(index, startX, startY, endX, endY,
						  ctrl1X, ctrl1Y, ctrl2X, ctrl2Y);
			// The Bezier may yield one extra segment; when present it gets the same style and
			// lock.
			t = r.extraSegment();
			if(t != null) {
			    t.style = this;
			    t.setLocked(true);
			}
		    }
		}
		else l = new Segment(index, startX, startY, endX, endY);
	
		l.style = this;
		l.setLocked(true);
      
		// apply symmetries; a new list, since shapes may still be another mode's cached one
      
		shapes = new Handle();
		shapes.add(l);
		if(t != null) shapes.add(t);
		panel.symmetryGroup.apply(shapes);
	
	
		// construct cache
      
		if(panel.getModeSelector().isFullMode() ||
		   panel.getModeSelector().isEditMode() ||
		   panel.getModeSelector().isGridMode()) cacheF = shapes.copy();
	
		if(panel.getModeSelector().isPreviewMode()) cacheB = shapes.copy();
	
		if(panel.getModeSelector().isTileMode()) cacheC = shapes.copy();
	    }
	}
	else shapes = cacheF;
  
  
	// draw shapes
    
	shapes.paint(c, panel);
    
    
	// draw handles
    
	if((c.mode == 30) ||
	   (c.mode == 32) ||
	   (c.mode == 35) ||
	   (c.mode == 36) ||
	   (c.mode == 31) ||
	   (c.mode == 100001)) {
      
	    if(selected) c.drawHandle(startX, startY);
	}
    
	// The end handle appears in every listed mode except 32, where the start is dragged.
	if((c.mode == 30) ||
	   (c.mode == 34) ||
	   (c.mode == 33) ||
	   (c.mode == 35) ||
	   (c.mode == 36) ||
	   (c.mode == 31) ||
	   (c.mode == 100001)) {
      
	    if(selected) c.drawHandle(endX, endY);
	}
      
      
	// draw control handles
      
	if(selected && curved) {
	    // While one endpoint is dragged, the control line of the other endpoint is hidden.
	    if(c.mode != 33) c.drawControlLine(startX, startY, ctrl1X, ctrl1Y);
	    if(c.mode != 32) c.drawControlLine(endX,   endY,   ctrl2X, ctrl2Y);
	}
    }
  
  
    public StringBuffer toSexp() {
	StringBuffer sb = new StringBuffer("");
    
	// Unset links, and straight links shorter than 0.00001, write nothing. A curved zero-length
	// link is still saved.
	if(unset) return sb;
    
	if((Point2D.distance(startX, startY, endX, endY) < 0.00001) &&
	   !curved) return sb; // ignore zero-length links ...
    
	sb.append("    (Rectangular-link\n");
    
	if(!isEnabledState()) sb.append("        (Disabled)\n");
    
	sb.append("        (X-start " + (((int)(1000*startX))) + ")\n");
	sb.append("        (Y-start " + (((int)(1000*startY))) + ")\n");
	sb.append("        (X-end " + (((int)(1000*endX  ))) + ")\n");
	sb.append("        (Y-end " + (((int)(1000*endY  ))) + ")\n");
      
	// Control points are written even for straight links; the Bezier-disabled marker tells them
	// apart.
	sb.append("        (Bezier-X0 " + (((int)(1000 * ctrl1X))) + ")\n");
	sb.append("        (Bezier-Y0 " + (((int)(1000 * ctrl1Y))) + ")\n");
	sb.append("        (Bezier-X1 " + (((int)(1000 * ctrl2X))) + ")\n");
	sb.append("        (Bezier-Y1 " + (((int)(1000 * ctrl2Y))) + ")\n");
	if(!curved) sb.append("        (Bezier-disabled)\n");
    
	sb.append("    )\n");

	return sb;
    }
  
    
    /**
     * Also invalidates the shared configuration cache, not only this link's per-mode caches.
     */
    public void clearCache() {
	Arabeske.config.cacheValid = false;
      
	cacheC = cacheB = cacheF = null;
    }

    
    public boolean isBezierEnabled() {
	return curved;
    }
}
