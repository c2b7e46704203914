/*
 * Holds the point (pointX, pointY) where the segments start and end cross, with public fields that
 * other code reads and sets directly. The constructor leaves segment null and distance 0. Both
 * distance methods are plain Euclidean: for example, (0,0) to (3,4) gives 5.
 */
package net.talleto.arabeske;

import java.util.Vector;

/**
 * Represents an intersection between two segments.
 */
public class Connection {
  public Segment start;
  public Segment end;
  public Segment segment;
  public double distance;
  public double pointY;
  public double pointX;
  public int side;
  public int count;
  public boolean visited;
	public boolean done;
  public Vector neighbours;

  public Connection(Segment s,
                      Segment e,
                      double xx,
                      double yy)
  {
  	side = 0;
  	// Over/under order of start and end: 1 or 2, flipped along a chain while interlacing.
  	count = 1;
  	visited = false;
    neighbours = new Vector();
		done = false;
  	start = s;
    end = e;
    pointX = xx;
    pointY = yy;
  }

	public double distanceToIntersection(Connection i) {
		return Math.sqrt((pointX - i.pointX)*(pointX - i.pointX) + (pointY - i.pointY) * (pointY - i.pointY));
	}
	public double distanceTo(double px, double py) {
		return Math.sqrt((pointX - px)*(pointX - px) + (pointY - py) * (pointY - py));
	}
	
	public String toString() {
		// Coordinates are scaled by 1000 and cut toward zero, so 0.5678 shows as 567 and -0.0004
		// as 0.
		return "Intersection (" + ((int) (pointX * 1000)) + ", " + ((int)(pointY*1000)) + ")";
	}
}
