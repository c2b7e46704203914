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

import net.talleto.arabeske.config.ConfigPanel;
import net.talleto.arabeske.paint.PollockPattern;

/**
 * A segment is a straight line from one (mathematical) point to another.
 */
public class Segment implements Cloneable {

	/** The start and end coordinates of the segment */
	public double startX, startY, endX, endY;
	
	/** Kind of segment */
	public int kind;

	/** Highlights used when rendering the segment */
	public Highlightable style;
	
	/** Direction vectors at the start and end points of the segment */
	double startDirX, startDirY, endDirX, endDirY;
	
	/** Work coordinates used for drawing segment interiors */
	double innerStartX, innerStartY, innerEndX, innerEndY;
	
	/** Mark value */
	public int mark;
	
	/** The container this segment lives in */
	Container container;
	
	/** Objects attached to this segment */
	Vector attached;

	/** Locked flag */
	private boolean locked = false;
	
	/** If the segment is at an endpoint or joins onto other segments, these will be non-null */
	public Intersection startNode, endNode;

	/** Constant for (near) black */
	public static final Color NEAR_BLACK = new Color(1,1,1);
	
	/** Cached bounding rectangle for the segment */
	private Rectangle2D.Double bounds;

	/**
	 * Construct an empty segment.
	 */
	public Segment() {
		kind = 0;
		startX = startY = endX = endY = 0;
		mark = 0;
		style = Highlights.defaultStyle();
		attached = new Vector(10);
		// Only the empty constructor sets unit directions; the coordinate constructor leaves them
		// at 0, which makes normalizeDirections fall back to the perpendicular.
		startDirX = endDirX = 1.0;
		startDirY = endDirY = 0.0;
		startNode = endNode = null;
		bounds = null;
	}

	/**
	 * Construct a new segment, from (x1,y1) to (x2,y2).
	 * @param k    the kind of segment
	 * @param x1   the x-coordinate of the start point
	 * @param y1   the y-coordinate of the start point
	 * @param x2   the x-coordinate of the end point
	 * @param y2   the y-coordinate of the end point
	 */
	public Segment(int k, double x1, double y1, double x2, double y2) {
		kind = k;
		// The inner work coordinates start out equal to the endpoints and are moved by translate,
		// flip and rotate along with them.
		startX = innerStartX = x1; startY = innerStartY = y1;
		endX = innerEndX = x2; endY = innerEndY = y2;
		mark = 0;
		style = Highlights.defaultStyle();
		attached = new Vector(10);
		startNode = endNode = null;
		bounds = null;
	}
	
	/**
	 * Copy an existing segment, but unlink it.
	 * <p>The copy has its mark cleared and no attachments or end nodes.
	 */
	public Segment copyUnlinked() {
		// clone already gives a fresh bounds cache; the copy also gets an empty attachment list in
		// place of the copied one.
		Segment z = (Segment) this.clone();
		z.mark = 0;
		z.attached = new Vector(10);
		z.startNode = z.endNode = null;
		return z;
	}
	
	/**
	 * Return a copy of this segment, with its own list of attachments
	 */
	public Object clone() {
		Segment z = null;
		try {
			z = (Segment) super.clone();
			// Vector.clone is shallow: the copy gets its own list holding the same attached
			// objects.
			z.attached = (Vector) attached.clone();
		} catch (CloneNotSupportedException e) {}
		// super.clone copies the reference to the cached rectangle, and translate and the flips
		// change that rectangle in place, so the copy must build its own.
		z.bounds = null;
		return z;
	}

	/**
	 * Set the locked status of this segment
	 */
	public void setLocked(boolean _locked) {
		locked = _locked;
	}
	
	/**
	 * Re-normalize segment start and end direction
	 */
	public void normalizeDirections() {
		// A zero direction is replaced by the perpendicular (dy, -dx) of the segment.
		if (startDirX == 0 && startDirY == 0) { startDirX = endY - startY; startDirY = startX - endX; }
		if (endDirX == 0 && endDirY == 0) { endDirX = endY - startY; endDirY = startX - endX; }
		// Scales the direction so its cross product with the unit segment vector is 1, making a
		// step of t along it move t perpendicular to the line. For (0,0)-(2,0) with direction
		// (0,-2): the divisor is 4, the factor is 2/4, and the direction becomes (0,-1). A
		// direction parallel to the segment, or a zero-length segment, gives a zero divisor.
		double x = Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY)) / (startDirX * (endY - startY) - startDirY * (endX - startX));
		startDirX *= x; startDirY *= x;
		x = Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY)) / (endDirX * (endY - startY) - endDirY * (endX - startX));
		endDirX *= x; endDirY *= x;
	}

	/**
	 * Find the points where this segment crosses another.
	 * <p><b>Note:</b> This method returns null if the segments do not cross.
	 * @param r   the other intersecting segment
	 */
	public Vector findIntersections(Segment r) {
		// Roles are swapped so that the other segment's own intersectSegment does the work.
		return r.intersectSegment(this);
	}

	/**
	 * Intersect the current segment with another. Returns a list holding
	 * the crossing point, or null if the segments do not cross or only
	 * meet at an endpoint.
	 * @param r   the other intersecting segment
	 */
	protected Vector intersectSegment(Segment r) {
		// Both endpoints of r on the same side of this line (product > 0), or one on it (product
		// 0), means no proper crossing.
		if (((endY - startY) * (r.startX - startX) - (endX - startX) * (r.startY - startY)) * ((endY - startY) * (r.endX - startX) - (endX - startX) * (r.endY - startY)) >= 0.0)
			return null;
		// The same test with this segment's endpoints against r's line.
		if (((r.endY - r.startY) * (startX - r.startX) - (r.endX - r.startX) * (startY - r.startY)) * ((r.endY - r.startY) * (endX - r.startX) - (r.endX - r.startX) * (endY - r.startY)) >= 0.0)
			return null;
		
		// Determinant of the two lines; it cannot be zero here, because both straddle tests
		// passed.
		double k = (endY - startY) * (r.startX - r.endX) - (r.endY - r.startY) * (startX - endX);
		Point2D.Double p = new Point2D.Double();
		p.x = 1.0 / k * ((r.startX - r.endX) * (startX * endY - startY * endX) - (startX - endX) * (r.startX * r.endY - r.startY * r.endX));
		p.y = 1.0 / k * (-(r.endY - r.startY) * (startX * endY - startY * endX) + (endY - startY) * (r.startX * r.endY - r.startY * r.endX));
		// A crossing within 1e-7 of any endpoint is not reported; collideSegments handles touching
		// ends.
		if (Math.abs(p.x - startX) < 0.0000001 && Math.abs(p.y - startY) < 0.0000001)
			return null;
		if (Math.abs(p.x - endX) < 0.0000001 && Math.abs(p.y - endY) < 0.0000001)
			return null;
		if (Math.abs(p.x - r.startX) < 0.0000001 && Math.abs(p.y - r.startY) < 0.0000001)
			return null;
		if (Math.abs(p.x - r.endX) < 0.0000001 && Math.abs(p.y - r.endY) < 0.0000001)
			return null;
		
		Vector<Point2D.Double> points = new Vector<Point2D.Double>(1);
		points.addElement(p);
		return points;
	}

	/**
	 * Intersect another segment with this one, with the roles of the two
	 * segments reversed.
	 * @param seg    the segment that intersects the current segment
	 * @see      Segment#intersectSegment
	 */
	protected Vector findIntersectionsReversed(Segment seg) {
		return seg.intersectSegment(this);
	}
	
	/**
	 * Collide a straight segment with another. Unlike findIntersections,
	 * this also reports an endpoint of one segment that touches the other.
	 * @param r   the other intersecting segment
	 */
	public Vector collideWith(Segment r) {
		return r.collideSegments(this);
	}

	/**
	 * Collide a segment with another segment. This is the intersection
	 * method to be used for ordinary collision detection.
	 * @param r    the other Segment
	 */
	protected Vector collideSegments(Segment r) {
		// overlapsWithin returns true when the boxes are more than the tolerance apart, so true
		// here means no contact.
		if (overlapsWithin(r, 0.00001)) return null;
		
		// distanceToPoint takes coordinates times 1000. Endpoints are tried in a fixed order, and
		// the first one found touching is returned alone.
		if (distanceToPoint(r.startX * 1000.0, r.startY * 1000.0) < 0.00001) {
			Point2D.Double p = new Point2D.Double(r.startX, r.startY);
			Vector<Point2D.Double> ret = new Vector<Point2D.Double>(1);
			ret.addElement(p);
			return ret;
		}
		if (r.distanceToPoint(startX * 1000.0, startY * 1000.0) < 0.00001) {
			Point2D.Double p = new Point2D.Double(startX, startY);
			Vector<Point2D.Double> ret = new Vector<Point2D.Double>(1);
			ret.addElement(p);
			return ret;
		}
		if (distanceToPoint(r.endX * 1000.0, r.endY * 1000.0) < 0.00001) {
			Point2D.Double p = new Point2D.Double(r.endX, r.endY);
			Vector<Point2D.Double> ret = new Vector<Point2D.Double>(1);
			ret.addElement(p);
			return ret;
		}
		if (r.distanceToPoint(endX * 1000.0, endY * 1000.0) < 0.00001) {
			Point2D.Double p = new Point2D.Double(endX, endY);
			Vector<Point2D.Double> ret = new Vector<Point2D.Double>(1);
			ret.addElement(p);
			return ret;
		}
		// No endpoint touches, so only a proper interior crossing remains.
		return intersectSegment(r);
	}

	/**
	 * Collide a straight segment with a Bezier segment.
	 * @param curve   the curve the segment collides with
	 * @see           BezierSegment#collideWithSegment
	 */
	protected Vector collideWithRegion(BezierSegment curve) {
		return curve.collideWithSegment(this);
	}
	
	/**
	 * Rough bounding box test: returns true if the bounding boxes of the
	 * two segments are apart by more than the tolerance.
	 * @param seg    the other segment to check collisions with
	 */
	protected boolean overlapsWithin(Segment seg, double tolerance) {
		if (getMinX() > seg.getMaxX() + tolerance) return true;
		if (seg.getMinX() > getMaxX() + tolerance) return true;
		if (getMinY() > seg.getMaxY() + tolerance) return true;
		if (seg.getMinY() > getMaxY() + tolerance) return true;
		return false;
	}

	/**
	 * Split the segment at a given intersection.
	 * <p>If the link lies on an endpoint, it is attached to that endpoint
	 * and null is returned. If it lies inside the segment, this segment is
	 * shortened to end at the link and the remaining part is returned.
	 * @param link   the point to split the segment at
	 */
	public Segment splitAtLink(Intersection link) {
		// A cheap box test rules out far links before the exact distance is computed.
		if (link.x < getMinX() - 0.00001) return null;
		if (link.x > getMaxX() + 0.00001) return null;
		if (link.y < getMinY() - 0.00001) return null;
		if (link.y > getMaxY() + 0.00001) return null;
		
		if (distanceToLink(link) > 0.00001) return null;
		// A link on an endpoint only attaches to it, so no zero-length piece is ever produced.
		if (link.distanceTo(startX, startY) < 0.00001) {
			startNode = link;
			return null;
		}
		if (link.distanceTo(endX, endY) < 0.00001) {
			endNode = link;
			return null;
		}
		
		Segment seg;
		// The clone is taken before this segment is shortened, so the returned tail keeps the
		// original end point and endNode. The shortened segment's cached box is rebuilt on next use.
		seg = (Segment) this.clone();
		seg.startX = link.x; seg.startY = link.y; seg.startNode = link;
		endX = link.x; endY = link.y; endNode = link;
		bounds = null;
		return seg;
	}
	
	/**
	 * Reverse the orientation of the segment.
	 */
	public void reverse() {
		double x;
		x = startX; startX = endX; endX = x;
		x = startY; startY = endY; endY = x;
		Intersection r = startNode; startNode = endNode; endNode = r;
	}
	
	/**
	 * Return the distance from a segment to the indicated point. 
	 * The point coordinates are given multiplied by 1000.
	 * @param _x   the x-coordinate of the point
	 * @param _y   the y-coordinate of the point
	 */
	public double distanceToPoint(double _x, double _y) {
		double vlX, vlY, vlen;
		vlX = endX - startX;
		vlY = endY - startY;
		vlen = Math.sqrt(vlX * vlX + vlY * vlY);
		// A segment shorter than 0.001 is treated as a point at its end.
		if (vlen < 0.001) return Math.sqrt((_x / 1000.0 - endX) * (_x / 1000.0 - endX) + (_y / 1000.0 - endY) * (_y / 1000.0 - endY));
		vlX /= vlen;
		vlY /= vlen;
		// t is the projection of the point onto the segment, in coordinate units.
		double t = (_x / 1000.0 - startX) * vlX + (_y / 1000.0  - startY) * vlY;
		if (t < 0.0) return Math.sqrt((_x / 1000.0 - startX) * (_x / 1000.0 - startX) + (_y / 1000.0 - startY) * (_y / 1000.0 - startY));
		if (t > vlen) return Math.sqrt((_x / 1000.0 - endX) * (_x / 1000.0 - endX) + (_y / 1000.0 - endY) * (_y / 1000.0 - endY));
		// Perpendicular distance, from the cross product with the unit direction. For (0,0)-(1,0)
		// and arguments (500, 2000) the point is (0.5, 2), t = 0.5, and the result is 2.
		return Math.abs((_x / 1000.0 - startX) * vlY - (_y / 1000.0 - startY) * vlX);
	}

	/**
	 * Return the distance from the segment to the indicated point, or
	 * twice the tolerance if the point lies outside the segment bounds
	 * grown by the tolerance.
	 * The point coordinates are given multiplied by 1000.
	 * @param _x   the x-coordinate of the point
	 * @param _y   the y-coordinate of the point
	 * @param tolerance   the tolerance to use for the test
	 */
	public double distanceWithin(double _x, double _y, double tolerance) {
		if (getMinX() - _x / 1000.0 > tolerance) return tolerance * 2.0;
		if (getMinY() - _y / 1000.0 > tolerance) return tolerance * 2.0;
		if (_x / 1000.0 - getMaxX() > tolerance) return tolerance * 2.0;
		if (_y / 1000.0 - getMaxY() > tolerance) return tolerance * 2.0;
		return distanceToPoint(_x, _y);
	}
	
	/**
	 * Return the distance from a segment to the indicated link.
	 * @param l    the link to determine the distance to
	 */
	public double distanceToLink(Intersection l) {
		return distanceToPoint(l.x * 1000.0, l.y * 1000.0);
	}
	
	/**
	 * Return the distance to another segment.
	 * @param r    the other segment
	 */
	public double distanceTo(Segment r) {
		return r.minDistance(this);
	}
	
	/**
	 * Return minimum distance from a segment to this one. Endpoint
	 * distances are compared first, so a large value may be returned
	 * early as a rough estimate.
	 */
	protected double minDistance(Segment r) {
		// Manhattan gaps between endpoints. A result above 0.3 is one such gap, returned early,
		// not the true distance. Results of 0.3 or less come from the exact point-to-segment
		// distances.
		double x = Math.abs(startX - r.startX) + Math.abs(startY - r.startY);
		if (x > 1.0) return x;
		x = Math.min(x, Math.abs(endX - r.startX) + Math.abs(endY - r.startY));
		if (x > 1.0) return x;
		x = Math.min(x, Math.abs(startX - r.endX) + Math.abs(startY - r.endY));
		if (x > 1.0) return x;
		x = Math.min(x, Math.abs(endX - r.endX) + Math.abs(endY - r.endY));
		if (x > 0.3) return x;
		return Math.min(Math.min(Math.min(r.distanceToPoint(startX * 1000.0, startY * 1000.0), r.distanceToPoint(endX * 1000.0, endY * 1000.0)), distanceToPoint(r.startX * 1000.0, r.startY * 1000.0)), distanceToPoint(r.endX * 1000.0, r.endY * 1000.0));
	}

	/**
	 * Return the overlap of the segment with another, as computed by
	 * the other segment.
	 * @param r   the segment to check overlap with
	 */
	protected double overlapOf(Segment r) {
		return r.minDistance(this);
	}

	/**
	 * Determine whether this segment shares a link with another, and perform
	 * a merge if one is found.
	 * @param seg    the other segment
	 * @param link   the link that may be shared between the two
	 */
	public boolean sharesLinkWith(Segment seg, Intersection link) {
		return seg.mergeOnLink(this, link);
	}
	
	/**
	 * Determine whether this segment shares a link with another, and perform
	 * a merge if one is found.
	 * <p>With a link, the segments are joined through the link when they
	 * are co-linear. Without a link, the method checks whether the two
	 * co-linear segments overlap; if so, the other segment is extended to
	 * cover both.
	 * @param seg    the other segment
	 * @param link   the link that may be shared between the two
	 */
	protected boolean mergeOnLink(Segment seg, Intersection link) {
		if (link != null) {
			// lstart and lend are the far nodes of the two segments; both must be non-null and the
			// link must be an end node of each.
			Intersection lstart = startNode == link ? endNode : startNode,
						 lend = seg.startNode == link ? seg.endNode : seg.startNode;
			// The cross product of the two arms off the link must vanish within 1e-10 for the
			// segments to be joined.
			if (Math.abs((lstart.x - link.x) * (lend.y - link.y) - (lstart.y - link.y) * (lend.x - link.x)) > 0.0000000001) return false;
			// The end at the link is replaced by seg's far node, so this segment spans both; seg
			// itself is left unchanged.
			if (startNode == link) {
				startNode = seg.startNode == link ? seg.endNode : seg.startNode;
			} else {
				endNode = seg.startNode == link ? seg.endNode : seg.startNode;
			}
			startX = startNode.x; startY = startNode.y;
			endX = endNode.x; endY = endNode.y;
			bounds = null;
			return true;
		}
		
		// Boxes more than 0.001 apart cannot overlap.
		if (getMaxX() + 0.001 < seg.getMinX()) return false;
		if (seg.getMaxX() + 0.001 < getMinX()) return false;
		if (getMaxY() + 0.001 < seg.getMinY()) return false;
		if (seg.getMaxY() + 0.001 < getMinY()) return false;
		
		double len = (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);
		// The cross product over the length is the distance from the line, so an endpoint of seg
		// may lie up to 1e-4 times the length off the line.
		if (Math.abs((endY - startY) * (seg.startX - startX) - (endX - startX) * (seg.startY - startY)) > len * 0.0001) return false;
		if (Math.abs((endY - startY) * (seg.endX - startX) - (endX - startX) * (seg.endY - startY)) > len * 0.0001) return false;
	
		len = (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);
		// Projections scaled by the squared length, so 0 and len mark this segment's start and
		// end.
		double dstart = (seg.startX - startX) * (endX - startX) + (seg.startY - startY) * (endY - startY);
		double dend = (seg.endX - startX) * (endX - startX) + (seg.endY - startY) * (endY - startY);
		// When seg reaches past both ends of this segment, the call is repeated with the roles
		// swapped, so this segment is the one rewritten to seg's extent.
		if (dstart < 0 && dend > len) return (seg.mergeOnLink(this, null));
		if (dend < 0 && dstart > len) return (seg.mergeOnLink(this, null));

		// At least one endpoint of seg projects onto this segment, within 1e-4 in squared-length
		// units.
		if ((-0.0001 <= dstart && dstart <= len + 0.0001) || 
			(-0.0001 <= dend && dend <= len + 0.0001)) {
				double sx, sy, ex, ey;
				// Near-vertical lines (|dx| < 0.001) are ordered by y, the rest by x.
				if (Math.abs(startX - endX) < 0.001) {
					if (startY > endY && startY > seg.startY && startY > seg.endY) { sx = startX; sy = startY; }
					else if (endY > seg.startY && endY > seg.endY) { sx = endX; sy = endY; }
					else if (seg.startY > seg.endY) { sx = seg.startX; sy = seg.startY; }
					else { sx = seg.endX; sy = seg.endY; }
					if (startY < endY && startY < seg.startY && startY < seg.endY) { ex = startX; ey = startY; }
					else if (endY < seg.startY && endY < seg.endY) { ex = endX; ey = endY; }
					else if (seg.startY < seg.endY) { ex = seg.startX; ey = seg.startY; }
					else { ex = seg.endX; ey = seg.endY; }
				} else {
					if (startX > endX && startX > seg.startX && startX > seg.endX) { sx = startX; sy = startY; }
					else if (endX > seg.startX && endX > seg.endX) { sx = endX; sy = endY; }
					else if (seg.startX > seg.endX) { sx = seg.startX; sy = seg.startY; }
					else { sx = seg.endX; sy = seg.endY; }
					if (startX < endX && startX < seg.startX && startX < seg.endX) { ex = startX; ey = startY; }
					else if (endX < seg.startX && endX < seg.endX) { ex = endX; ey = endY; }
					else if (seg.startX < seg.endX) { ex = seg.startX; ey = seg.startY; }
					else { ex = seg.endX; ey = seg.endY; }
				}
				
				// The merged segment runs from the largest to the smallest coordinate of the four
				// endpoints, so its orientation may differ from before.
				seg.startX = sx; seg.startY = sy;
				seg.endX = ex; seg.endY = ey;
				seg.bounds = null;
				return true;
		}
		return false;
	}

	/**
	 * Translate a segment by the indicated amounts.
	 * @param dx   the x-displacement of the segment
	 * @param dy   the y-displacement of the segment
	 */
	public void translate(double dx, double dy) {
		startX += dx;
		endX += dx;
		startY += dy;
		endY += dy;
		innerStartX += dx;
		innerEndX += dx;
		innerStartY += dy;
		innerEndY += dy;
		// Translation does not change the size of the box, so the cached bounds are shifted
		// instead of rebuilt.
		if (bounds != null) { bounds.x += dx; bounds.y += dy; }
	}
	
	/**
	 * Flip a segment vertically, about the x axis.
	 */
	public void flipVertical() {
		startY = -startY;
		endY = -endY;
		innerStartY = -innerStartY;
		innerEndY = -innerEndY;
		// A reflection keeps the box height; only its minimum coordinate moves.
		if (bounds != null) { bounds.y = Math.min(startY, endY); }
	}
	
	/**
	 * Flip a segment horizontally, about the y axis.
	 */
	public void flipHorizontal() {
		startX = -startX;
		endX = -endX;
		innerStartX = -innerStartX;
		innerEndX = -innerEndX;
		if (bounds != null) { bounds.x = Math.min(startX, endX); }
	}

	/**
	 * Rotate the segment at the given angle, in radians.
	 * @param theta   the single rotation angle
	 */
	public void rotate(double theta) {
		double sint = Math.sin(theta);
		double cost = Math.cos(theta);
		double _x = startX * cost - startY * sint;
		double _y = startY * cost + startX * sint;
		startX = _x; startY = _y;
		_x = endX * cost - endY * sint;
		_y = endY * cost + endX * sint;
		endX = _x; endY = _y;
		_x = innerStartX * cost - innerStartY * sint;
		_y = innerStartY * cost + innerStartX * sint;
		innerStartX = _x; innerStartY = _y;
		_x = innerEndX * cost - innerEndY * sint;
		_y = innerEndY * cost + innerEndX * sint;
		innerEndX = _x; innerEndY = _y;
		// Rotation changes the box size, so the cache is rebuilt on next use.
		bounds = null;
	}

	/**
	 * Finds the position of the line at the given x coordinate, as a list of
	 * y coordinates.
	 * @param x    the x coordinate to find the position of the curve at
	 */
	protected Vector collectYAt(double x) {
		Vector<Double> v = new Vector<Double>();
		v.addElement(new Double(yAt(x)));
		return v;
	}
	
	/**
	 * Finds the position of the line at the given x coordinate. If
	 * out of range, returns 945.521; if x is at an endpoint, returns 931.521
	 * @param x    the x coordinate to find the position of the curve at
	 */
	private double yAt(double x) {
		// A product of 0 or more means x is outside the span, on an endpoint, or the segment is
		// vertical, so the divisor below is never zero. The two return values are markers that
		// callers compare exactly.
		if ((startX - x) * (endX - x) >= 0.0) return 945.521;
		// Only reached when x is strictly inside, yet within 1e-5 of an end.
		if (Math.abs(startX - x) < 0.00001) return 931.521;
		if (Math.abs(endX - x) < 0.00001) return 931.521;
		return startY + (endY - startY) * (x - startX) / (endX - startX);
	}

	/**
	 * Clips the line at the indicated x coordinate.
	 * @param x    the x coordinate to clip the curve at
	 */
	protected Segment clipToX(double x) {
		double ny = yAt(x);
		// Within 1e-5 of an end yAt gives the marker 931.521, so the y on the line is computed here.
		if (ny == 931.521) ny = startY + (endY - startY) * (x - startX) / (endX - startX);
		
		if (ny != 945.521) {
			// The endpoint lying beyond x is moved onto x, keeping the part at or left of x. The
			// segment is changed in place and null is always returned.
			if (startX > x) {
				startX = x;
				startY = ny;
			} else {
				endX = x;
				endY = ny;
			}
			bounds = null;
		}
		return null;
	}
	
	/**
	 * Returns -1 or 1 depending on which side of the segment the point lies
	 */
	public double sideOfPoint(double x, double y) {
		// Points exactly on the line count as side 1.
		return ((startX - x) * (endY - startY) - (startY - y) * (endX - startX)) < 0.0 ? -1 : 1;
	}

	/**
	 * Returns a point representing the direction of the segment at
	 * the given time value; in our case, simply returns the straight
	 * direction of the segment.
	 * @param t    the time point at which to get the direction
	 */
	public Point2D.Double getDirection(double t) {
		return new Point2D.Double(endX - startX, endY - startY);
	}
	
	/**
	 * Return the offset along the segment of the time value.
	 * <p><i>This is not implemented for straight segments</i>.
	 * @param t    the time point at which to get the offset
	 */
	public double getOffset(double t) { return 0.0; }

	/**
	 * Draw the segment.
	 * @param gr   the graphics canvas to write to
	 * @param cp   the current configuration panel
	 */
	public void draw(net.talleto.arabeske.canvas.Canvas gr, ConfigPanel cp) {
		Rectangle r = gr.bounds;
		double scale = 1.0 / Arabeske.configPanel.symmetryGroup.getScale();
		
		if (cp.getMode() == 'I' || cp.getMode() == 'f') {
			Graphics2D g2 = (Graphics2D) gr.graphics;
			// Stroke width scales with the canvas height and inversely with the symmetry group
			// scale; the int cast truncates, so widths below 1 become 0.
			double thickness = Arabeske.configPanel.thickness * r.height * scale;
				
			g2.setStroke(new BasicStroke((int) thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, Arabeske.antialiasing.getHintValue());
			g2.setColor(Arabeske.configPanel.getColor(1));
			
			TexturePaint tp = null;
			PollockPattern p = Arabeske.configPanel.getPaintAt(1);
			if (p != null) {
				tp = p.createTexturePaint(gr.bounds);
			}
			if (tp != null) g2.setPaint(tp);
			gr.drawLine(startX, startY, endX, endY);
			g2.setPaint(null);
			
			return;
		}
		if (cp.getMode() == 'b') {
			gr.graphics.setColor(Arabeske.configPanel.getColor(1));
			// The checks run in order, so red for an active segment wins over gray for a disabled
			// one.
			if (!style.isEnabledState()) gr.graphics.setColor(Color.gray);
			if (style.isActive()) gr.graphics.setColor(Color.red);
			gr.drawLine(startX, startY, endX, endY);
		}
		if (cp.getMode() == 'i') {
			/* nothing is drawn in this mode */
		}
		if (cp.getMode() == 'p') {
			gr.graphics.setColor(Arabeske.configPanel.getColor(1));
			gr.drawLine(startX, startY, endX, endY);
		}
		if (cp.getMode() == 'h') {
			gr.graphics.setColor(Arabeske.configPanel.getColor(1));
			gr.drawLine(startX, startY, endX, endY);
		}
	}

	/**
	 * Calculate the outline shapes of the segment and add them to the
	 * list. The outer band is one quadrilateral; when engraving is on,
	 * an inner engraved band is added as a child of the outer one.
	 * @param shapes   the list of shapes to be added to
	 */
	public void buildShapes(Vector shapes) {
		// Directions must be normalized first so the corner offsets below equal half the band
		// width.
		normalizeDirections();
		
		double[] X = new double[4];
		double[] Y = new double[4];
		Polygon p = null;
		// For example, thickness 0.1 and engraveRatio 0.5 give engrave 0.05, so the inner band is
		// half as wide as the outer one.
		double engrave = Arabeske.configPanel.thickness * Arabeske.configPanel.engraveRatio;
		
		if (engrave > 0.000001) {
			// Corners go start+, end+, end-, start-, giving a quadrilateral with no self-crossing.
			X[0] = startX + Arabeske.configPanel.thickness / 2.0 * startDirX; X[1] = endX + Arabeske.configPanel.thickness / 2.0 * endDirX;
			X[2] = endX - Arabeske.configPanel.thickness / 2.0 * endDirX; X[3] = startX - Arabeske.configPanel.thickness / 2.0 * startDirX;
			Y[0] = startY + Arabeske.configPanel.thickness / 2.0 * startDirY; Y[1] = endY + Arabeske.configPanel.thickness / 2.0 * endDirY;
			Y[2] = endY - Arabeske.configPanel.thickness / 2.0 * endDirY; Y[3] = startY - Arabeske.configPanel.thickness / 2.0 * startDirY;
			p = new Polygon(X, Y);
			p.fillColor = Arabeske.configPanel.getColor(1);
			p.texture = Arabeske.configPanel.getPaintAt(1);
			// Corner 0 is kept because the arrays are overwritten for the inner band below.
			double cX = X[0], cY = Y[0];
			shapes.add(p);
	
			X[0] = innerStartX + engrave / 2.0 * startDirX; X[1] = innerEndX + engrave / 2.0 * endDirX;
			X[2] = innerEndX - engrave / 2.0 * endDirX; X[3] = innerStartX - engrave / 2.0 * startDirX;
			Y[0] = innerStartY + engrave / 2.0 * startDirY; Y[1] = innerEndY + engrave / 2.0 * endDirY;
			Y[2] = innerEndY - engrave / 2.0 * endDirY; Y[3] = innerStartY - engrave / 2.0 * startDirY;
			Polygon inner = new Polygon(X, Y);
			inner.fillColor = Arabeske.configPanel.getColor(2);
			inner.texture = Arabeske.configPanel.getPaintAt(2);
			inner.setInclude((innerStartX + innerEndX) / 2.0, (innerStartY + innerEndY) / 2.0);
			shapes.add(inner);
			// The outer include point uses outer corner 0 and inner corner 1, so it can only be
			// set once the inner corners exist.
			p.setInclude((cX + X[1]) / 2.0, (cY + Y[1]) / 2.0);
			inner.setParent(p);
		} else {
			X[0] = startX + Arabeske.configPanel.thickness / 2.0 * startDirX; X[1] = endX + Arabeske.configPanel.thickness / 2.0 * endDirX;
			X[2] = endX - Arabeske.configPanel.thickness / 2.0 * endDirX; X[3] = startX - Arabeske.configPanel.thickness / 2.0 * startDirX;
			Y[0] = startY + Arabeske.configPanel.thickness / 2.0 * startDirY; Y[1] = endY + Arabeske.configPanel.thickness / 2.0 * endDirY;
			Y[2] = endY - Arabeske.configPanel.thickness / 2.0 * endDirY; Y[3] = startY - Arabeske.configPanel.thickness / 2.0 * startDirY;
			p = new Polygon(X, Y);
			// Midpoint of the diagonal from corner 0 to corner 2.
			p.setInclude((X[0] + X[2]) / 2.0, (Y[0] + Y[2]) / 2.0);
			p.texture = Arabeske.configPanel.getPaintAt(1);
			shapes.add(p);
		}
	}
	
	/**
	 * Accept a visitor on this segment
	 * @param l    the Link to accept
	 */
	protected void accept(Link l) {
		l.copyFromStraight(this);
	}
	
	/**
	 * Determine whether this segment has the same endpoints as <i>seg</i>, in either order.
	 * @param seg   The segment this is to be compared with
	 */
	protected boolean isSameAs(Segment seg) {
		// Each endpoint pair must match within 1e-5 in summed x and y difference, in either
		// orientation.
		if (Math.abs(startX - seg.startX) + Math.abs(startY - seg.startY) < 0.00001 && Math.abs(endX - seg.endX) + Math.abs(endY - seg.endY) < 0.00001) return true;
		if (Math.abs(startX - seg.endX) + Math.abs(startY - seg.endY) < 0.00001 && Math.abs(endX - seg.startX) + Math.abs(endY - seg.startY) < 0.00001) return true;
		return false;
	}

	/**
  	 * Compares this segment with another one for equivalence
  	 *
  	 * @param seg   the segment this segment is compared to
  	 * @return     boolean - whether the two segments match
  	 */
  	protected boolean isSameSegment(Segment seg) {
  		return (seg.isSameAs(this));
  	}

  	/**
  	 * Compares this segment with another one
  	 *
  	 * @param seg  the segment this segment is compared to
  	 * @return     boolean - whether the two segments are equivalent
  	 */
	public boolean isEquivalentTo(Segment seg) {
		return (seg.isSameAs(this));
	}
  	
  	/**
  	 * Gives the hash value for a segment
  	 *
  	 * @return     int - the hash value
  	 */
  	public int hashCode() {
  		// Each coordinate is truncated at 1e-5 units, reduced mod 99999, and the four are combined
  		// with OR, so collisions are common. The value depends on orientation, while isSameAs does
  		// not.
  		return ((int) (startX * 100000) % 99999) | ((int) (startY * 100000) % 99999) * 7 | ((int) (endX * 100000) % 99999) * 7 * 11 | ((int) (endY * 100000) % 99999) * 7 * 11 * 13;
  	}
  	
  	/**
  	 * Write a description of the object, for debugging purposes
  	 * 
  	 * @return     String - the description
  	 */
  	public String toString() {
  		return "Segment (" + (startX) + ", " + (startY) + ") - (" + (endX) + ", " + (endY) + ") ||| " + startNode + "   " + endNode;
  	}

	/** 
	 * Return a bounding rectangle for this segment
	 * 
	 * @return     Rectangle2D.Double - a rectangle representing the segment bounds
	 */
	public Rectangle2D.Double getBounds() {
		// Built lazily. Every change to the endpoints must either clear this cache or adjust it.
		if (bounds == null) {
			bounds = new Rectangle2D.Double(startX > endX ? endX : startX, startY > endY ? endY : startY, startX > endX ? startX - endX : endX - startX, startY > endY ? startY - endY : endY - startY);
		}
		return bounds;
	}

	/** 
	 * Return the minimum X coordinate of the bounds
	 * 
	 * @return     double - the minimum x-coordinate of the segment bounds
	 */
	public double getMinX() {
		if (bounds == null) return getBounds().x;
		return bounds.x;
	}

	/** 
	 * Return the minimum Y coordinate of the bounds
	 * 
	 * @return     double - the minimum y-coordinate of the segment bounds
	 */
	public double getMinY() {
		if (bounds == null) return getBounds().y;
		return bounds.y;
	}

	/** 
	 * Return the maximum X coordinate of the bounds
	 * 
	 * @return     double - the maximum x-coordinate of the segment bounds
	 */
	public double getMaxX() {
		if (bounds == null) return getBounds().x + getBounds().width;
		return bounds.x + bounds.width;
	}

	/** 
	 * Return the maximum Y coordinate of the bounds
	 * 
	 * @return     double - the maximum y-coordinate of the segment bounds
	 */
	public double getMaxY() {
		if (bounds == null) return getBounds().y + getBounds().height;
		return bounds.y + bounds.height;
	}

	public boolean isValid() {
		return(true);
	}

	public boolean isDegenerate() {
		// This threshold is much stricter than the 1e-5 tolerances used elsewhere.
		if (Point2D.distance(startX, startY, endX, endY) < 1.E-8) return(true);
		return(false);
	}
}
