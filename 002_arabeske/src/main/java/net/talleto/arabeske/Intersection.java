package net.talleto.arabeske;

import java.util.Vector;

/**
 * Represents an intersection between two segments.
 */
public class Intersection {
  public Segment start;
  public Segment end;
  public Segment owner;
  public double radius;
  public double y;
  public double x;
  public int index;
  public boolean visited;
	public boolean selected;
  public Vector links;

  public Intersection(Segment s,
                      Segment e,
                      double xx,
                      double yy)
  {
  	index = 0;
  	visited = false;
    links = new Vector();
		selected = false;
  	start = s;
    end = e;
    x = xx;
    y = yy;
  }

	/**
	 * Euclidean distance between the two intersection points.
	 */
	public double distanceTo(Intersection i) {
		return Math.sqrt((x - i.x)*(x - i.x) + (y - i.y) * (y - i.y));
	}
	public double distanceTo(double px, double py) {
		return Math.sqrt((x - px)*(x - px) + (y - py) * (y - py));
	}
	
	public String toString() {
		// The coordinates are shown in thousandths, truncated toward zero, so 0.12345 prints as
		// 123.
		return "Intersection (" + ((int) (x * 1000)) + ", " + ((int)(y*1000)) + ")";
	}
}
