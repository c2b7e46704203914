/*
 * Keeps an ordered list of Drop points and the texture outline polygons built from them. Every
 * point goes through addPoint, which drops any point within 0.001 (sum of x and y gaps) of one
 * already held. The mirror, rotate and tile methods first gather transformed copies in a scratch
 * Painter and only then merge them back. applyTextures rebuilds the polygon cache from the current
 * points, and copyTexturesTo then hands that cache to the caller. modifiedTime records the clock
 * time of the last change made through clear, removePoint, addAllPoints, applyTextures or
 * copyTexturesTo.
 */
package net.talleto.arabeske.paint;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.SegmentSet;
import net.talleto.arabeske.Polygon;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.group.DropSource;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.UtilityException;

/***************************************************************************
 * Holds drop points and the texture outlines computed from them.          *
 **************************************************************************/
public class Painter
implements Cloneable, DropSource {
  /*-----------------------------------------------------------------------*
   * fields                                                                *
   *-----------------------------------------------------------------------*/
  private Vector points;
  private long modifiedTime;
  /*-----------------------------------------------------------------------*
   * constructor                                                           *
   *-----------------------------------------------------------------------*/
  public Painter() {
    // Starts with room for 100 points and grows by 1000 at a time.
    points      = new Vector(100, 1000);
    // The "= null" initializer on textureCache runs before this constructor body, so this Vector
    // is the one the object keeps.
    textureCache= new Vector(100, 1000);
    modifiedTime= System.currentTimeMillis();
  }
  /*-----------------------------------------------------------------------*
   * cloneable requirements                                                *
   *-----------------------------------------------------------------------*/
  public Object clone() {
    Painter   result  = null;
    try {
      // Painter implements Cloneable, so super.clone succeeds and the empty catch is never
      // reached.
      result = (Painter)super.clone();
    } catch (CloneNotSupportedException e) {
    }
    // Vector.clone copies the list but not its elements, so both Painters hold the same Drop
    // objects.
    result.points     = (Vector)points.clone();
    return result;
  }
  /*-----------------------------------------------------------------------*
   * point access                                                          *
   *-----------------------------------------------------------------------*/
  public Drop getPoint(int index) {
    return (Drop)points.elementAt(index);
  }
  public void removePoint(int index) {
    points.removeElementAt(index);
    modifiedTime= System.currentTimeMillis();
  }
  public int  size() {
    return points.size();
  }
  public void clear() {
    points.clear();
    modifiedTime= System.currentTimeMillis();
  }
  /*-----------------------------------------------------------------------*
   * Painter actions.                                                      *
   *-----------------------------------------------------------------------*/
  public void addAllPoints(Painter p) {
    // A null argument only updates the timestamp. Each point goes through addPoint, so
    // near-duplicates are skipped.
    if (p != null)
      for (int i = 0; i < p.size(); i++) addPoint(p.getPoint(i));
    modifiedTime= System.currentTimeMillis();
  }

  public void addPoint(Drop point) {
    Drop  p;
    double  distance;
    for (int i = 0; i < points.size(); i++) {
      p         = (Drop)points.elementAt(i);
      // Example: a new point (0.3004, 0.4005) against a stored (0.3, 0.4) gives 0.0004 + 0.0005 =
      // 0.0009, which is below 0.001, so the new point is ignored.
      distance  = Math.abs(p.x - point.x) + Math.abs(p.y - point.y);
      if (distance < 0.001) return;
    }
    points.addElement(point);
  }

  public Drop nearestPoint(double x, double y) {
    Drop  nearest = null, action;
    double  nearestDistance = 1E10, distance;
    for (int i = 0; i < size(); i++) {
      action    = getPoint(i);
      distance  = action.distanceTo(x, y);
      // Only strictly farther points are skipped, so on equal distances the later point wins. An
      // empty Painter returns null.
      if (distance > nearestDistance) continue;
      nearest   = action;
      nearestDistance = distance;
    }
    return nearest;
  }

  private Vector  textureCache  = null;

  public void applyTextures(SegmentSet pointSet, Canvas c)
    throws UtilityException {
    boolean appendThis;
    Drop  current;
    Polygon polygon, oldPolygon;
    Arabeske.settings.calculationStatus.setStatus(I18n.loadBundle().getString("StatusLine-Texturing")+" 10/10");
    // The cache is rebuilt from nothing on every call, in point order.
    textureCache.clear(); // recompute all
    for (int i = 0; i < points.size(); i++) {
      current   = (Drop)points.elementAt(i);
      appendThis= true;
      for (int j = 0; j < textureCache.size(); j++) {
        polygon   = (Polygon)textureCache.elementAt(j);
        // Textures are compared by reference, so only a polygon built for the very same texture
        // object can absorb this point.
        if (polygon.userData != current.texture) continue;
        // A point inside an outline already built for its texture would yield the same region, so
        // no outline is computed for it.
        if (polygon.contains(current.x, current.y)) {
          appendThis= false;
          break;
        }
      }
      if (!appendThis) continue;
      polygon = current.computeOutline(pointSet, c);
      if (polygon != null) {
        // The view coordinates of the outline the drop already has are copied onto the newly
        // computed polygon.
        oldPolygon= current.getOutline(pointSet, c);
        if (oldPolygon != null) {
          polygon.setCoordinates(oldPolygon.xsView, oldPolygon.ysView);
        }
        polygon.userData  = current.texture;
        textureCache.add(polygon);
      }
      // Integer percent: with 4 points, after the third it is 100*3/4 = 75.
      Arabeske.settings.calculationStatus.setPercent(100*(i+1)/points.size());
    }
    modifiedTime= System.currentTimeMillis();
    Arabeske.settings.calculationStatus.setStatus("");
  }

  public void removeOutside(Rectangle2D.Double domain) {
    Drop  current;
    for (int i = 0; i < size(); i++) {
      current = getPoint(i);
      // Edges count as inside. For x = 0 and width = 1, a point at x = 1.0 stays and one at 1.01
      // is removed.
      if (current.x > domain.x+domain.width ||
          current.x< domain.x ||
          current.y > domain.y+domain.height ||
          current.y<domain.y) {
        // Decrementing i makes the loop recheck slot i, which now holds the point that followed
        // the removed one.
        removePoint(i--);
      }
    }
  }

  public void copyTexturesTo(Vector v) {
    // Appends to v without clearing it, so it gives the polygons from the last applyTextures call.
    v.addAll(textureCache);
    modifiedTime  = System.currentTimeMillis();
  }

  public void mirrorQuad() {
    Drop      t, w;
    Painter w1= new Painter();
    for (int i = 0; i < size(); i++) {
      t = getPoint(i);
      // Points with a null texture are copied. Only a present but disabled texture causes a skip.
      if (t.texture!= null && !t.texture.isEnabled()) continue;
      // Example: (0.2, 0.3) gives (1.2, 1.3), (1.2, 1.7) and (1.8, 1.3). The original point is
      // kept.
      w = new Drop(t.index, 1+t.x, 1+t.y);
      w.texture = t.texture;
      w1.addPoint(w);
      w = new Drop(t.index, 1+t.x, 2-t.y);
      w.texture = t.texture;
      w1.addPoint(w);
      w = new Drop(t.index, 2-t.x, 1+t.y);
      w.texture = t.texture;
      w1.addPoint(w);
    }
    // Merging after the loop keeps size() fixed while iterating, so new copies are not transformed
    // again.
    for (int i = 0; i < w1.size(); i++)
      addPoint(w1.getPoint(i));
  }

  public void mirrorX() {
    Drop      t, w;
    Painter w1= new Painter();
    for (int i = 0; i < size(); i++) {
      t = getPoint(i);
      if (t.texture!= null && !t.texture.isEnabled()) continue;
      // Example: (0.3, 0.2) gives (-0.3, 0.2). A point on x = 0 maps onto itself and addPoint
      // discards it.
      w = new Drop(t.index, -t.x, t.y);
      w.texture = t.texture;
      w1.addPoint(w);
    }
    for (int i = 0; i < w1.size(); i++)
      addPoint(w1.getPoint(i));
  }

  public void mirrorY() {
    Drop      t, w;
    Painter w1= new Painter();
    for (int i = 0; i < size(); i++) {
      t = getPoint(i);
      if (t.texture!= null && !t.texture.isEnabled()) continue;
      w = new Drop(t.index, t.x, -t.y);
      w.texture = t.texture;
      w1.addPoint(w);
    }
    for (int i = 0; i < w1.size(); i++)
      addPoint(w1.getPoint(i));
  }

  public void rotateSymmetric(double ns) {
    double    x, y;
    Drop      t, w;
    Painter w1= new Painter();
    for (int i = 0; i < size(); i++) {
      t = getPoint(i);
      if (t.texture!= null && !t.texture.isEnabled()) continue;
      // p counts the copies at 1/ns, 2/ns, ... of a full turn. For ns = 4, (1, 0) adds about (0,
      // 1), (-1, 0) and (0, -1). Tiny cosine errors fall under addPoint's 0.001 limit. With ns at
      // or below 1, nothing is added.
      for (double p = 1; p < ns; p++) {
        x = t.x*Math.cos(p * 2 * Math.PI/ns)
          - t.y*Math.sin(p * 2 * Math.PI/ns);
        y = t.x*Math.sin(p * 2 * Math.PI/ns)
          + t.y*Math.cos(p * 2 * Math.PI/ns);
        w = new Drop(t.index, x, y);
        w.texture = t.texture;
        w1.addPoint(w);
      }
    }
    for (int i = 0; i < w1.size(); i++)
      addPoint(w1.getPoint(i));
  }

  public void tile(double stepx, double stepy, int minCount, int maxCount) {
    Drop	t, w;
    Painter w1= new Painter();
    // outside the 'b' layout, keep only points whose texture is enabled
    if (Arabeske.settings.getMode() != 'b') {
      for (int i = 0; i < size(); i++) {
        t = getPoint(i);
        if (t.texture!= null && !t.texture.isEnabled()) continue;
        w = new Drop(t.index, t.x, t.y);
        w.texture = t.texture;
        w1.addPoint(w);
      }
      clear();
      for (int i = 0; i < w1.size(); i++)
        addPoint(w1.getPoint(i));
      w1.clear();
    }
    // apply offsets
    for (int i = 0; i < size(); i++) {
      t = getPoint(i);
      if (t.texture!= null && !t.texture.isEnabled()) continue;
      // Example: minCount -1, maxCount 2 and step (0.5, 0) add copies shifted by -0.5, +0.5 and
      // +1.0. p = 0 is skipped because the original is already held.
      for (int p = minCount; p <= maxCount; p++) {
        if (p == 0) continue;
        w = new Drop(t.index, t.x+p*stepx, t.y+p*stepy);
        w.texture = t.texture;
        w1.addPoint(w);
      }
    }
    for (int i = 0; i < w1.size(); i++)
      addPoint(w1.getPoint(i));
  }

  public void applyCanvasConfig(Canvas canvas, ConfigState configState) {
    for (int i = 0; i < size(); i++) {
      getPoint(i).accept(canvas, configState);
    }
  }
}
