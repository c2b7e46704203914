/*
 * Models one straight stroke as two end coordinates, optional Connection nodes at each end and a
 * lazily cached bounding box. It supplies the geometry an editor needs: crossing and touch tests,
 * splitting at a node, distances, merging of collinear overlaps, clipping at a vertical line and
 * rigid transforms. Several tests dispatch through their argument (intersect, intersectSegments,
 * distanceToSegment, overlapsAlong, matchesEnds), so the argument's class chooses the
 * implementation. Each method that moves an endpoint either clears the cached box or shifts it in
 * place, and minX through maxY rebuild it on demand. For output, paint draws the centerline for
 * the active mode, while buildShapes calls normalize and then turns the segment into one or two
 * filled quads built from the end tangents and offset points.
 */
package net.talleto.arabeske;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.paint.Texture;

public class Segment implements Cloneable
{
  public static final Color WHITE = new Color(1, 1, 1);
  public int kind;
  public double startX;
  public double startY;
  public double endX;
  public double endY;
  public Style style;
  /**
   * End tangents that buildShapes uses to place quad corners. The no-argument constructor sets
   * both to (1, 0); the coordinate constructor leaves them at zero, so normalize replaces them
   * with the segment's normal.
   */
  double tangentStartX;
  double tangentStartY;
  double tangentEndX;
  double tangentEndY;
  /**
   * Offset copies of the ends that anchor the inner engraved quad in buildShapes. translate,
   * flipX, flipY and rotate move them with the ends, but swapEnds, splitAt, clipAt and mergeAlong
   * leave them alone.
   */
  double offsetStartX;
  double offsetStartY;
  double offsetEndX;
  double offsetEndY;
  /**
   * Reset to zero by copy; clone keeps the value.
   */
  public int count;
  Chain chain;
  /**
   * clone gives the copy its own shallow copy of this Vector, while copy replaces it with an empty
   * one.
   */
  Vector points;
  private boolean highlighted = false;
  /**
   * Both constructors leave these null; splitAt and mergeAlong attach nodes, and copy clears them.
   */
  public Connection startNode;
  public Connection endNode;
  /**
   * Null means stale; bounds() rebuilds it on demand.
   */
  private Rectangle2D.Double bounds;

  public Segment()
  {
    kind = 0; endY = 0; endX = 0; startY = 0; startX = 0;
    count = 0; style = DefaultStyle.getDefault(); points = new Vector(10);
    tangentEndX = tangentStartX = 1;
    tangentEndY = tangentStartY = 0;
    endNode = startNode = null;
    bounds = null;
  }
  /**
   * Start and offset points begin at the same coordinates. The tangents stay zero, so normalize
   * will derive them from the segment.
   */
  public Segment(int kind, double startX, double startY, double endX, double endY)
  {
    this.kind = kind;
    this.offsetStartX = this.startX = startX;
    this.offsetStartY = this.startY = startY;
    this.offsetEndX = this.endX = endX; this.offsetEndY = this.endY = endY;	
    count = 0; style = DefaultStyle.getDefault(); points = new Vector(10);
    endNode = startNode = null;
    bounds = null;
  }

  /**
   * Detached duplicate with the same geometry, style and tangents, but zero count, an empty points
   * list and no end nodes, unlike clone, which keeps nodes and count.
   */
  public Segment copy()
  {
    Segment copy = (Segment)clone();
    copy.count = 0; copy.points = new Vector(10);
    copy.endNode = copy.startNode = null;
    return copy;
  }
  /**
   * Object.clone copies every field by reference. The copy then gets its own points Vector and
   * drops the cached box, so it rebuilds its bounds on first use.
   */
  public Object clone()
  {
    Segment copy = null;
    try
    {
      copy = (Segment)super.clone();
      copy.points = (Vector)points.clone();
    }
    catch(CloneNotSupportedException _ex) { }
    copy.bounds = null;
    return copy;
  }
  public void setHighlighted(boolean h)
  {
    highlighted = h;
  }
  /**
   * Gives each end tangent a cross-segment component of length 1, so buildShapes can offset the
   * corners by exactly half the line width. A tangent that is exactly zero is first replaced by
   * the direction turned a quarter turn, (dy, -dx).
   */
  public void normalize()
  {
    if((tangentStartX == 0) && (tangentStartY == 0))
    {
      tangentStartX = endY - startY; tangentStartY = startX - endX;
    }
    if((tangentEndX == 0) && (tangentEndY == 0))
    {
      tangentEndX = endY - startY; tangentEndY = startX - endX;
    }
    double len = Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
    // z is the 2D cross product of the tangent with the direction, which is the tangent's cross
    // component times len, so scaling by len / z makes that component 1. Example: (0,0)-(2,0) with
    // a zero tangent gets (0,-2), z = 4, factor 0.5, tangent (0,-1).
    double z = tangentStartX * (endY - startY) - tangentStartY * (endX - startX);
    z = len / z;
    tangentStartX *= z; tangentStartY *= z;
    len = Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
    z = tangentEndX * (endY - startY) - tangentEndY * (endX - startX);
    z = len / z;
    tangentEndX *= z; tangentEndY *= z;
  }
  /**
   * a's intersectLines runs with this segment as its partner.
   */
  public Vector intersect(Segment a) { return a.intersectLines(this); }
  /**
   * Reports only a proper crossing, as a one-element Vector holding a Point2D.Double, or null
   * otherwise. Touching, collinear and parallel pairs fail the side tests, and any result within
   * 1e-7 of one of the four endpoints is discarded.
   */
  protected Vector intersectLines(Segment a)
  {
    // f1 and f2 tell which side of this line each end of a lies on; a product of zero or more
    // means both ends are on one side or one end is on the line.
    double f1 = (endY - startY) * (a.startX - startX) - (endX - startX) * (a.startY - startY);
    double f2 = (endY - startY) * (a.endX - startX) - (endX - startX) * (a.endY - startY);
    if(f1 * f2 >= 0) return null;
    f1 = (a.endY - a.startY) * (startX - a.startX) - (a.endX - a.startX) * (startY - a.startY);
    f2 = (a.endY - a.startY) * (endX - a.startX) - (a.endX - a.startX) * (endY - a.startY);
    if(f1 * f2 >= 0) return null;
    // d is the determinant of the two directions; it cannot be zero here because parallel and
    // collinear pairs already returned null.
    double d = (endY - startY) * (a.startX - a.endX) - (a.endY - a.startY) * (startX - endX);	
    Point2D.Double v = new Point2D.Double();
    v.x = 1 / d * ((a.startX - a.endX) * (startX * endY - startY * endX) - (startX - endX) * (a.startX * a.endY - a.startY * a.endX));
    v.y = 1 / d * (-(a.endY - a.startY) * (startX * endY - startY * endX) + (endY - startY) * (a.startX * a.endY - a.startY * a.endX));	
    if((Math.abs(v.x - startX) < 0.0000001) && (Math.abs(v.y - startY) < 0.0000001)) return null;
    if((Math.abs(v.x - endX) < 0.0000001) && (Math.abs(v.y - endY) < 0.0000001)) return null;
    if((Math.abs(v.x - a.startX) < 0.0000001) && (Math.abs(v.y - a.startY) < 0.0000001)) return null;
    if((Math.abs(v.x - a.endX) < 0.0000001) && (Math.abs(v.y - a.endY) < 0.0000001)) return null;
    Vector output = new Vector(1);
    output.addElement(v);
    return output;
  }
  protected Vector intersectSwapped(Segment a) { return a.intersectLines(this); }
  public Vector intersectSegments(Segment a) { return a.collideSegments(this); }
  /**
   * Boxes are rejected first with a 1e-5 margin. Then the first endpoint within 1e-5 of the other
   * segment is returned as the single contact, checked in the order a's start, this start, a's
   * end, this end. Only when no end touches does the strict crossing test run.
   */
  protected Vector collideSegments(Segment a)
  {
    if(minX() > a.maxX() + 0.00001) return null;
    if(maxX() + 0.00001 < a.minX()) return null;
    if(minY() > a.maxY() + 0.00001) return null;
    if(maxY() + 0.00001 < a.minY()) return null;
    if (distanceToPoint(a.startX, a.startY) < 0.00001)
    {
      Point2D.Double v = new Point2D.Double(a.startX, a.startY);
      Vector output = new Vector(1); output.addElement(v);
      return output;
    }
    if (a.distanceToPoint(startX, startY) < 0.00001)
    {
      Point2D.Double v = new Point2D.Double(startX, startY);
      Vector output = new Vector(1); output.addElement(v);
      return output;
    }
    if (distanceToPoint(a.endX, a.endY) < 0.00001)
    {
      Point2D.Double v = new Point2D.Double(a.endX, a.endY);
      Vector output = new Vector(1); output.addElement(v);
      return output;
    }
    if (a.distanceToPoint(endX, endY) < 0.00001)
    {
      Point2D.Double v = new Point2D.Double(endX, endY);
      Vector output = new Vector(1); output.addElement(v);
      return output;
    }
    return intersectLines(a);
  }
  protected Vector intersectShape(Bezier a) { return a.collideSegments(this); }
  /**
   * True when the boxes are more than margin apart on either axis; false does not mean the
   * segments meet.
   */
  protected boolean separatedBy(Segment z, double margin)
  {
    if(minX() > z.maxX() + margin) return true;
    if(z.minX() > maxX() + margin) return true;
    if(minY() > z.maxY() + margin) return true;
    if(z.minY() > maxY() + margin) return true;		
    return false;
  }
  /**
   * If n coincides with an end, it is only attached as that end's node and null is returned.
   * Otherwise this segment is shortened to start..n, and the returned clone runs n..end, keeping
   * the original endNode.
   */
  public Segment splitAt(Connection n)
  {
    // Cheap box rejection with a 1e-5 slack before the exact distance test.
    if((n.pointX < minX() - 0.00001) || (n.pointX > maxX() + 0.00001)) return null;
    if((n.pointY < minY() - 0.00001) || (n.pointY > maxY() + 0.00001)) return null;
    if(distanceToNode(n) > 0.00001) return null;
    if(n.distanceTo(startX, startY) < 0.00001) { startNode = n; return null; }
    if(n.distanceTo(endX, endY) < 0.00001) { endNode = n; return null; }
    // clone() resets bounds on the copy; this segment's cached bounds are cleared once the end is
    // moved.
    Segment out = (Segment)clone();
    out.startX = n.pointX; out.startY = n.pointY; out.startNode = n;
    endX = n.pointX; endY = n.pointY; endNode = n;
    bounds = null;
    return out;
  }
  /**
   * Ends and their nodes swap together, so each node stays with its coordinates; the box is
   * unchanged, and tangents and offset points are not swapped.
   */
  public void swapEnds()
  {
    double t = startX; startX = endX; endX = t; t = startY; startY = endY; endY = t;
    Connection to = startNode; startNode = endNode; endNode = to;
  }
  /**
   * The point is projected onto the unit direction and clamped to the ends; segments shorter than
   * 0.001 count as the single end point. Example: (0,0)-(4,0) and (5,1) give dot 5 > 4, so the
   * result is the distance to (4,0), about 1.414.
   */
  public double distanceToPoint(double x, double y)
  {
    double dx = endX - startX;
    double dy = endY - startY;
    double l = Point2D.distance(dx, dy, 0, 0);
    if(l < 0.001) return Point2D.distance(x, y, endX, endY);
    dx = dx / l; dy = dy / l;
    double dot = (x - startX) * dx + (y - startY) * dy;
    if(dot < 0) return Point2D.distance(x, y, startX, startY);
    if(dot > l) return Point2D.distance(x, y, endX, endY);
    // Inside the span, the cross product with the unit direction is the perpendicular distance.
    return Math.abs((x - startX) * dy - (y - startY) * dx);
  }
  /**
   * Returns 2 * t as a too-far value when the point lies more than t outside the box on any axis;
   * otherwise returns the exact distance, which may still exceed t.
   */
  public double snapDistance(double x, double y, double t)
  {
    if(minX() - x > t) return 2 * t;
    if(minY() - y > t) return 2 * t;
    if(x - maxX() > t) return 2 * t;
    if(y - maxY() > t) return 2 * t;
    return distanceToPoint(x, y);
  }
  public double distanceToNode(Connection a) { return distanceToPoint(a.pointX, a.pointY); }
  public double distanceToSegment(Segment a) { return a.minDistance(this); }
  /**
   * Endpoint pairs are compared by Manhattan distance, and the running minimum is returned as it
   * stands once it exceeds 1 (0.3 after the fourth pair). Only when every check passes is it
   * refined with the exact point-to-segment distances.
   */
  protected double minDistance(Segment a)
  {
    double test = 0;
    double best = Math.abs(startX - a.startX) + Math.abs(startY - a.startY); if(best > 1) return best;
    test = Math.abs(endX - a.startX) + Math.abs(endY - a.startY);
    best = Math.min(best, test); if(best > 1) return best;
    test = Math.abs(startX - a.endX) + Math.abs(startY - a.endY);
    best = Math.min(best, test); if(best > 1) return best;		
    test = Math.abs(endX - a.endX) + Math.abs(endY - a.endY);
    best = Math.min(best, test); if(best > 0.3) return best;
    test = a.distanceToPoint(startX, startY); best = Math.min(best, test);
    test = a.distanceToPoint(endX, endY); best = Math.min(best, test);		
    test = distanceToPoint(a.startX, a.startY); best = Math.min(best, test);
    test = distanceToPoint(a.endX, a.endY); best = Math.min(best, test);
    return best;
  }
  protected double distanceBetween(Segment a) { return a.minDistance(this); }
  /**
   * Runs a.mergeAlong with this as its argument; the merged extent lands in whichever segment is
   * the argument of the call that actually merges.
   */
  public boolean overlapsAlong(Segment a, Connection via)
  {
    return a.mergeAlong(this, via);
  }
  /**
   * With via, this segment absorbs a across the shared node. Without via, the two must overlap or
   * touch along one line, and the argument a is overwritten with the combined extent while this
   * segment stays as it is. A false result leaves both segments unchanged.
   */
  protected boolean mergeAlong(Segment a, Connection via)
  {
    if(via != null)
    {
      // ref and me are the far nodes of this segment and of a; the two arms off via must be
      // collinear. With a via node, this replaces the end at via with the far end of a and reads
      // coordinates from the nodes, so startNode, endNode and a's nodes must not be null.
      Connection ref = (startNode == via) ? endNode : startNode;
      Connection me = (a.startNode == via) ? a.endNode : a.startNode;
      double dx1 = ref.pointX - via.pointX; double dy1 = ref.pointY - via.pointY;
      double dx2 = me.pointX - via.pointX; double dy2 = me.pointY - via.pointY;
      // Cross product of the two arms. It is not divided by their lengths, so the 1e-10 limit
      // scales with the arm lengths.
      double dist = Math.abs(dx1 * dy2 - dy1 * dx2);
      if(dist > 0.0000000001) return false;
      // The node at via is replaced by a's other node, then both coordinate pairs are re-read from
      // the nodes.
      if(startNode == via)
      { if(a.startNode == via) startNode = a.endNode; else startNode = a.startNode; }
      else
      { if(a.startNode == via) endNode = a.endNode; else endNode = a.startNode; }
      startX = startNode.pointX; startY = startNode.pointY;
      endX = endNode.pointX; endY = endNode.pointY;
      bounds = null;
      return true;
    }
    if(maxX() + 0.001 < a.minX()) return false;
    if(a.maxX() + 0.001 < minX()) return false;
    if(maxY() + 0.001 < a.minY()) return false;
    if(a.maxY() + 0.001 < minY()) return false;			
    double dist = 0;
    double lenSq = (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);
    // Cross product divided by length is the perpendicular distance, so each end of a must lie
    // within 0.0001 times this segment's length of its line.
    dist = Math.abs((endY - startY) * (a.startX - startX) - (endX - startX) * (a.startY - startY));
    if(dist > 0.0001 * lenSq) return false;
    dist = Math.abs((endY - startY) * (a.endX - startX) - (endX - startX) * (a.endY - startY));
    if(dist > 0.0001 * lenSq) return false;
    dist = (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);
    // test1 and test2 are a's ends projected on this direction and scaled by its length, so
    // 0..dist spans this segment. When a reaches past both ends, the roles swap and the result is
    // written into this segment.
    double test1 = (a.startX - startX) * (endX - startX) + (a.startY - startY) * (endY - startY);
    double test2 = (a.endX - startX) * (endX - startX) + (a.endY - startY) * (endY - startY);	
    if((test1 < 0) && (test2 > dist)) return a.mergeAlong(this, null);
    if((test2 < 0) && (test1 > dist)) return a.mergeAlong(this, null);
    // At least one end of a within the span, with 0.0001 slack, means the segments overlap or
    // touch.
    if((-0.0001 <= test1 && test1 <= dist + 0.0001) || (-0.0001 <= test2 && test2 <= dist + 0.0001))
    {
      double min_x, min_y, max_x, max_y;
      // The four ends are ranked by y for a near-vertical segment and by x otherwise; min_x, min_y
      // take the end with the greatest coordinate and max_x, max_y the smallest. Example:
      // (0,0)-(4,0) and a = (3,0)-(6,0) give test1 12 and test2 24 against dist 16, and a becomes
      // (6,0)-(0,0).
      if(Math.abs(startX - endX) < 0.001)
      {	
        if((startY > endY) && (startY > a.startY) && (startY > a.endY))
        { min_x = startX; min_y = startY; }
        else if((endY > a.startY) && (endY > a.endY))
        { min_x = endX; min_y = endY; }
        else if(a.startY > a.endY)
        { min_x = a.startX; min_y = a.startY; }
        else
        { min_x = a.endX; min_y = a.endY; }    			
        if((startY < endY) && (startY < a.startY) && (startY < a.endY))
        { max_x = startX; max_y = startY; }
        else if((endY < a.startY) && (endY < a.endY))
        { max_x = endX; max_y = endY; }
        else if(a.startY < a.endY)
        { max_x = a.startX; max_y = a.startY; }
        else
        { max_x = a.endX; max_y = a.endY; }
      }
      else
      {
        if((startX > endX) && (startX > a.startX) && (startX > a.endX))
        { min_x = startX; min_y = startY; }
        else if((endX > a.startX) && (endX > a.endX))
        { min_x = endX; min_y = endY; }
        else if(a.startX > a.endX)
        { min_x = a.startX; min_y = a.startY; }
        else
        { min_x = a.endX; min_y = a.endY; }    	
        if((startX < endX) && (startX < a.startX) && (startX < a.endX))
        { max_x = startX; max_y = startY; }
        else if((endX < a.startX) && (endX < a.endX))
        { max_x = endX; max_y = endY; }
        else if(a.startX < a.endX)
        { max_x = a.startX; max_y = a.startY; }
        else
        { max_x = a.endX; max_y = a.endY; }    		    	
      }
      // Only a's coordinates and box change; its nodes are not updated.
      a.startX = min_x; a.startY = min_y; a.endX = max_x; a.endY = max_y;
      a.bounds = null;
      return true;			
    }		
    else
      return false;
  }
  /**
   * Ends, offset points and the cached box shift together, so the box stays valid without a
   * rebuild.
   */
  public void translate(double x, double y)
  {
    startX += x; endX += x; startY += y; endY += y;
    offsetStartX += x; offsetEndX += x; 
    offsetStartY += y; offsetEndY += y;	
    if(bounds != null) { bounds.x += x; bounds.y += y; }
  }
  /**
   * Mirroring keeps width and height, so only the box origin is recomputed from the new ends;
   * tangents are not mirrored.
   */
  public void flipY()
  {
    startY = -startY; endY = -endY;
    offsetStartY = -offsetStartY; offsetEndY = -offsetEndY;
    if(bounds != null) bounds.y = Math.min(startY, endY);
  }
  public void flipX()
  {
    startX = -startX; endX = -endX;	
    offsetStartX = -offsetStartX; offsetEndX = -offsetEndX;
    if(bounds != null) bounds.x = Math.min(startX, endX);
  }
  /**
   * Rotates about the origin by alpha radians. The box is dropped because its extent changes, and
   * tangents are not rotated.
   */
  public void rotate(double alpha)
  {
    double s = Math.sin(alpha);
    double c = Math.cos(alpha);
    double t1, t2;
    t1 = startX * c - startY * s; t2 = startY * c + startX * s;
    startX = t1; startY = t2;
    t1 = endX * c - endY * s; t2 = endY * c + endX * s;
    endX = t1; endY = t2;
    t1 = offsetStartX * c - offsetStartY * s; t2 = offsetStartY * c + offsetStartX * s;
    offsetStartX = t1; offsetStartY = t2;
    t1 = offsetEndX * c - offsetEndY * s; t2 = offsetEndY * c + offsetEndX * s;
    offsetEndX = t1; offsetEndY = t2;				
    bounds = null;
  }
  /**
   * Wraps the single yAt value, marker values included, in a one-element Vector of Double.
   */
  protected Vector yValuesAt(double x)
  {
    Vector output = new Vector();
    output.addElement(new Double(yAt(x)));
    return output;
  }
  // 945.521 marks x outside the segment, 931.521 marks x on an endpoint
  private double yAt(double x)
  {
    // The product is zero or positive when x is outside the span or exactly on an end, so exact
    // end hits and vertical segments both get 945.521, and the division below never sees equal x
    // values. The next tests catch x strictly inside but within 1e-5 of an end. Example:
    // (0,0)-(4,2) at x = 1 gives 0.5.
    if((startX - x) * (endX - x) >= 0) return 945.521;
    if(Math.abs(startX - x) < 0.00001) return 931.521;
    if(Math.abs(endX - x) < 0.00001) return 931.521;
    return startY + (endY - startY) * (x - startX) / (endX - startX);
  }
  protected Segment clipAt(double x)
  {
    double y = 0;
    // The assignment inside the test keeps y for the clip below. For the endpoint marker 931.521
    // the y on the line at x is computed here. Whichever end lies to the right of x is moved onto
    // x. The method always returns null and changes this segment in place.
    if((y = yAt(x)) == 945.521) return null;
    if(y == 931.521) y = startY + (endY - startY) * (x - startX) / (endX - startX);
    if(startX > x)
    {
      startX = x; startY = y;
    }
    else
    {
      endX = x; endY = y;
    }
    bounds = null;
    return null;
  }
  /**
   * Sign of the cross product of start minus the point with the direction; points on the line
   * count as side 1.
   */
  public double sideOf(double x, double y)
  {
    double s = (startX - x) * (endY - startY) - (startY - y) * (endX - startX);
    return (s < 0)?-1:1;
  }
  /**
   * x is ignored: the one direction is returned unnormalized, from start to end.
   */
  public Point2D.Double directionAt(double x)
  {
    return new Point2D.Double(endX - startX, endY - startY);
  }
  public double curvatureAt(double x) { return 0; }
  /**
   * In final mode the stroke width is thickness times the window height divided by the view height
   * at the current zoom, truncated to int. A texture paint replaces the colour when one is
   * available, and that branch returns at once. The other mode blocks are tested one after
   * another, so more than one can draw.
   */
  public void paint(Canvas c, ConfigState state)
  {
    Graphics2D g = null; Rectangle window = c.bounds;
    double m = 1 / Arabeske.settings.symmetryGroup.viewHeight(c.getZoom());
    if(state.getModeState().isFinal())
    {
      g = (Graphics2D)c.graphics;
      double w = Arabeske.settings.thickness * window.height * m;
      g.setStroke(new BasicStroke((int)w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, Arabeske.preferences.getAntiAliasHint());
      g.setColor(Arabeske.settings.getColor(1));
      TexturePaint p = null;
      Texture tex = Arabeske.settings.getTexture(1);
      if(tex != null) p = tex.createPaint(c.bounds);
      if(p != null) g.setPaint(p);
      c.drawLine(startX, startY, endX, endY);
      g.setPaint(null);			
      return;
    }			
    if(state.getModeState().isBlueprint())
    {
      c.graphics.setColor(Arabeske.settings.getColor(1));
      // Selected wins over disabled, which wins over the settings colour, because the later
      // setColor takes effect.
      if(! style.isEnabled()) c.graphics.setColor(Color.gray);
      if(style.isSelected()) c.graphics.setColor(Color.red);
      c.drawLine(startX, startY, endX, endY);
    }
    if(state.getModeState().isInterlace())
    {
    }
    if((state.getModeState().isPreview()) || (state.getModeState().isHelp()))
    {
      c.graphics.setColor(Arabeske.settings.getColor(1));
      c.drawLine(startX, startY, endX, endY);
    }
  }
  /**
   * Appends filled Polygons to output. With a positive engrave factor, it emits an outer quad in
   * colour and texture 1 and an inner quad of width thickness * engrave around the offset points,
   * in colour and texture 2, parented to the outer one. Otherwise it emits one quad carrying only
   * texture 1.
   */
  public void buildShapes(Vector output)
  {
    normalize();
    double v[] = new double[4];
    double h[] = new double[4];
    double width2 = Arabeske.settings.thickness * Arabeske.settings.engrave;
    if(width2 > 0.000001)
    {

      // The outer quad is built around the centerline using half the line width, offset along the
      // normalized tangents. The inner quad below uses the offset points and engrave. v and h
      // are reused, so each Polygon must take what it needs before they are overwritten.
      v[0] = startX + Arabeske.settings.thickness / 2 * tangentStartX; h[0] = startY + Arabeske.settings.thickness / 2 * tangentStartY;
      v[1] = endX + Arabeske.settings.thickness / 2 * tangentEndX; h[1] = endY + Arabeske.settings.thickness / 2 * tangentEndY;
      v[2] = endX - Arabeske.settings.thickness / 2 * tangentEndX; h[2] = endY - Arabeske.settings.thickness / 2 * tangentEndY;
      v[3] = startX - Arabeske.settings.thickness / 2 * tangentStartX; h[3] = startY - Arabeske.settings.thickness / 2 * tangentStartY;
      Polygon sq1 = new Polygon(v, h);
      sq1.fillColor = Arabeske.settings.getColor(1);
      sq1.fillPattern = Arabeske.settings.getTexture(1);
      // Outer corner 0 is saved before v and h are refilled, because sq1's include point below
      // mixes it with the inner quad's corner 1.
      double c1x = v[0], c1y = h[0];
      output.add(sq1);

      v[0] = offsetStartX + width2 / 2 * tangentStartX; h[0] = offsetStartY + width2 / 2 * tangentStartY;
      v[1] = offsetEndX + width2 / 2 * tangentEndX; h[1] = offsetEndY + width2 / 2 * tangentEndY;
      v[2] = offsetEndX - width2 / 2 * tangentEndX; h[2] = offsetEndY - width2 / 2 * tangentEndY;
      v[3] = offsetStartX - width2 / 2 * tangentStartX; h[3] = offsetStartY - width2 / 2 * tangentStartY;
      Polygon sq2 = new Polygon(v, h);
      sq2.fillColor = Arabeske.settings.getColor(2);
      sq2.fillPattern = Arabeske.settings.getTexture(2);

      sq2.setIncludePoint((offsetStartX + offsetEndX) / 2d, (offsetStartY + offsetEndY) / 2d);

      output.add(sq2);
      sq1.setIncludePoint((c1x + v[1]) / 2d, (c1y + h[1]) / 2d);
      sq2.setParent(sq1);	
    }
    else
    {
      v[0] = startX + Arabeske.settings.thickness / 2 * tangentStartX; h[0] = startY + Arabeske.settings.thickness / 2 * tangentStartY;
      v[1] = endX + Arabeske.settings.thickness / 2 * tangentEndX; h[1] = endY + Arabeske.settings.thickness / 2 * tangentEndY;
      v[2] = endX - Arabeske.settings.thickness / 2 * tangentEndX; h[2] = endY - Arabeske.settings.thickness / 2 * tangentEndY;
      v[3] = startX - Arabeske.settings.thickness / 2 * tangentStartX; h[3] = startY - Arabeske.settings.thickness / 2 * tangentStartY;
      Polygon sq1 = new Polygon(v, h);

      sq1.setIncludePoint((v[0] + v[2]) / 2d, (h[0] + h[2]) / 2d);			
      sq1.fillPattern = Arabeske.settings.getTexture(1);
      output.add(sq1);		
    }
  }
  protected void accept(LinkModel visitor)
  {
    visitor.copyFrom(this);
  }
  /**
   * Ends must match within 1e-5 in either orientation, so reversed segments count as equal.
   */
  protected boolean sameEndpoints(Segment a)
  {
    if((Point2D.distance(startX, startY, a.startX, a.startY) < 0.00001) &&
      (Point2D.distance(endX, endY, a.endX, a.endY) < 0.00001)) return true;
    if((Point2D.distance(startX, startY, a.endX, a.endY) < 0.00001) &&
      (Point2D.distance(endX, endY, a.startX, a.startY) < 0.00001)) return true;
    return false;
  }
  /**
   * Same test as matchesEnds; both run the argument's sameEndpoints.
   */
  protected boolean matchesEndsReversed(Segment a)
  {
    return a.sameEndpoints(this);
  }
  public boolean matchesEnds(Segment a)
  {
    return a.sameEndpoints(this);
  }
  /**
   * Each coordinate is scaled by 100000, truncated to int, reduced mod 99999, multiplied by 1, 7,
   * 77 or 1001 and ORed in. Example: startX = 0.5 contributes 50000. Java's % keeps the sign, so
   * negative coordinates give negative terms.
   */
  public int hashCode()
  {
    int hash = 0;
    hash = hash | ((int)(startX * 100000) % 99999);
    hash = hash | (((int)(startY * 100000) % 99999) * 7);
    hash = hash | (((int)(endX * 100000) % 99999) * 7 * 11);
    hash = hash | (((int)(endY * 100000) % 99999) * 7 * 11 * 13);
    return hash;
  }
  public String toString()
  {
    return "Segment (" + startX + ", " + startY + ") - (" + endX + ", " + endY + ") ||| " + startNode + "   " + endNode;
  }
  /**
   * The returned object is the cache itself, so changing it changes what minX through maxY report
   * until it is cleared.
   */
  public Rectangle2D.Double bounds()
  {
    if(bounds == null)
    {
      bounds = new Rectangle2D.Double
      (
        (startX > endX)?endX:startX,
        (startY > endY)?endY:startY,
        (startX > endX)?startX - endX:endX - startX,
        (startY > endY)?startY - endY:endY - startY
      );
    }
    return bounds;
  }
  public boolean isStraight()
  {
    return true;
  }
  /**
   * Far tighter than the 0.001 cut-off distanceToPoint uses for short segments.
   */
  public boolean isDegenerate()
  {
    return (Point2D.distance(startX, startY, endX, endY) < 0.00000001);
  }
  /**
   * Reads the cache, building it first when it is null; maxX and maxY below do the same.
   */
  public double minX()
  {
    if(bounds == null) return bounds().x; else return bounds.x;
  }
  public double minY()
  {
    if(bounds == null) return bounds().y; else return bounds.y;
  }
  public double maxX()
  {
    if(bounds == null) return bounds().x + bounds().width; else return bounds.x + bounds.width;
  }	
  public double maxY()
  {
    if(bounds == null) return bounds().y + bounds().height; else return bounds.y + bounds.height;
  }
}
