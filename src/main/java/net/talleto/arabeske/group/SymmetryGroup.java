package net.talleto.arabeske.group;

import java.util.Hashtable;

import net.talleto.arabeske.canvas.Canvas;

/**
 * Root superclass for 2D planar symmetry groups.
 */

public abstract class SymmetryGroup implements Cloneable {
    
    /**
     * Subclasses only; callers obtain groups through forName, which hands out each subclass's
     * getInstance() result.
     */
    protected SymmetryGroup() {}
    
 
    // get the ara group corresponding to the given name
    
    public static final SymmetryGroup forName(String name) {
	
	// get the cached instance if it exists
	if (instanceCache.containsKey(name))
	    return (SymmetryGroup)instanceCache.get(name);

	// Names match case-insensitively, but the cache key is the exact string passed in, so "P4" and
	// "p4" get separate cache entries. A null name never gets this far, because Hashtable rejects
	// a null key with a NullPointerException.
	SymmetryGroup result = null;
	if (name.equalsIgnoreCase("p3"))
	    result = WallpaperP3.getInstance();
	else {
	    if (name.equalsIgnoreCase("p31m"))
		result = WallpaperP31m.getInstance();
	    else {
		if (name.equalsIgnoreCase("p3m1"))
		    result = WallpaperP3m1.getInstance();
		else {
		    if (name.equalsIgnoreCase("p4"))
			result = WallpaperP4.getInstance();
		    else {
			if (name.equalsIgnoreCase("p4m"))
			    result = WallpaperP4m.getInstance();
			else {
			    if (name.equalsIgnoreCase("p4g"))
				result = WallpaperP4g.getInstance();
			    else {
				if (name.equalsIgnoreCase("p6"))
				    result = WallpaperP6.getInstance();
				else {
				    // An unrecognised name throws here, before the put, so a failed lookup is
				    // never cached.
				    if (name.equalsIgnoreCase("p6m"))
					result = WallpaperP6m.getInstance();
				    else 
					throw new IllegalArgumentException("Illegal AraGroup name");
				}
			    }
			}
		    }
		}
	    }
	}
	
	// cache it and return it
	instanceCache.put(name, result);
	return result;
    }
    
    
    /** The name as offered by the symmetry combo and saved in (Symmetry ...), e.g. "p4m". */
    public abstract String getName();
    /** Order of the point group: rotations, plus the mirrors and glides of the m and g groups. */
    public abstract int getOrder();
    /** The names of the groups a document with links may switch to: same lattice and centres. */
    public abstract String[] getNames();
    /** Lattice: the column step is (getCellWidth(), 0), the row step (getSkew(), getCellHeight()). */
    public abstract double getCellWidth();
    public abstract double getCellHeight();
    public abstract double getSkew();
    /** Length and angle from the origin to a neighbouring primary centre (background base segment). */
    public abstract double getBaseLength();
    public abstract double getBaseAngle();
    /** Smallest rotation about the primary centre (the origin), in radians. */
    public abstract double getRotationAngle();
    /** Angle between neighbouring mirror or glide axes; 2 pi for the groups without any. */
    public abstract double getReflectionAngle();
    /** Angle between the directions from the origin to its neighbouring primary centres. */
    public abstract double getPrimaryAngleStep();
    /** The secondary centre: distance and angle from the origin, and the angle step between the
     *  secondary centres around the origin. */
    public abstract double getSecondaryDistance();
    public abstract double getSecondaryAngle();
    public abstract double getSecondaryAngleStep();
    /** The secondary centres around a secondary centre: distance, first angle and angle step. */
    public abstract double getSecondaryCircleRadius();
    public abstract double getSecondaryStartAngle();
    public abstract double getSecondaryCircleStep();
    /** A second secondary centre of the cell that no translation reaches from the first. */
    public abstract double getMirrorOffsetX();
    public abstract double getMirrorOffsetY();
    /** View (tile) height and width in model units. The tile is a period of the lattice; the zoom
     *  only changes how often the canvas repeats it, so the size does not depend on it. */
    public abstract double viewHeight(double zoom);
    public abstract double viewWidth(double zoom);
    /** Adds the point group images (mirrors only when asked) of the segments or drops. */
    protected abstract void replicate(PatternSource p, boolean mirrors);
    protected abstract void replicate(DropSource e, boolean mirrors);
    /** Marks the symmetry elements of the cell at lattice point x, y (help view). */
    protected abstract void markCell(Canvas c, double x, double y);

    /** Groups handed out by withoutSymmetry (no mirrors or glides) and translationsOnly. */
    private static final int FULL = 0, ROTATIONS = 1, TRANSLATIONS = 2;
    private int degeneration = FULL;
    /** Lattice points and copies reach REACH times half the view size from the origin, plus
     *  MARGIN model units: SegmentSet.texture works on 1.153 half views around the origin. */
    private static final double REACH = 1.153;
    private static final double MARGIN = 1.5;

    public int getCount() {
	return getNames().length;
    }

    public double getOffsetX() {
	return -(getColumnCount() - 1) / 2 * getCellWidth() - (getRowCount() - 1) / 2 * getSkew();
    }

    public double getOffsetY() {
	return -(getRowCount() - 1) / 2 * getCellHeight();
    }

    /** Odd, so that the lattice points drawn are symmetric about the origin. */
    public int getRowCount() {
	return 2 * halfRows() + 1;
    }

    public int getColumnCount() {
	return 2 * halfColumns() + 1;
    }

    private int halfRows() {
	return (int) Math.ceil((viewHeight(1.0) / 2.0 * REACH + MARGIN) / getCellHeight());
    }

    private int halfColumns() {
	return (int) Math.ceil((viewWidth(1.0) / 2.0 * REACH + MARGIN + halfRows() * Math.abs(getSkew())) / getCellWidth());
    }

    public double getSecondaryOffsetX() {
	return getSecondaryDistance() * Math.cos(getSecondaryAngle());
    }

    public double getSecondaryOffsetY() {
	return getSecondaryDistance() * Math.sin(getSecondaryAngle());
    }

    /** Replicates the segments over the group and then over the lattice rows and columns. */
    public void apply(PatternSource p) {
	if (degeneration != TRANSLATIONS)
	    replicate(p, degeneration == FULL);
	p.replicateGrid(getCellWidth(), 0.0, -halfColumns(), halfColumns());
	p.replicateGrid(getSkew(), getCellHeight(), -halfRows(), halfRows());
    }

    /** Replicates the drops over the group and then over the lattice rows and columns. */
    public void apply(DropSource e) {
	if (degeneration != TRANSLATIONS)
	    replicate(e, degeneration == FULL);
	e.tile(getCellWidth(), 0.0, -halfColumns(), halfColumns());
	e.tile(getSkew(), getCellHeight(), -halfRows(), halfRows());
    }

    /** The same group without its mirrors and glides: rotations and translations only. */
    public SymmetryGroup withoutSymmetry() {
	return degenerate(ROTATIONS);
    }

    public SymmetryGroup translationsOnly() {
	return degenerate(TRANSLATIONS);
    }

    private SymmetryGroup degenerate(int kind) {
	try {
	    SymmetryGroup g = (SymmetryGroup) clone();
	    g.degeneration = kind;
	    return g;
	} catch (CloneNotSupportedException e) {
	    throw new InternalError(e.toString());
	}
    }

    /** Paints the rotation centres, mirrors and glides of every lattice cell. */
    public void paintMarkers(Canvas c) {
	for (int i = 0; i < getColumnCount(); i++)
	    for (int j = 0; j < getRowCount(); j++)
		markCell(c, getOffsetX() + i * getCellWidth() + j * getSkew(), getOffsetY() + j * getCellHeight());
    }

    /** Helpers for markCell: a line through x, y at the given angle, and a rotation centre. */
    protected static void mirror(Canvas c, double x, double y, double angle, double length, boolean glide) {
	double dx = length / 2.0 * Math.cos(angle);
	double dy = length / 2.0 * Math.sin(angle);
	if (glide)
	    c.drawGreenLine(x - dx, y - dy, x + dx, y + dy);
	else
	    c.drawRedLine(x - dx, y - dy, x + dx, y + dy);
    }

    protected static void centre(Canvas c, double x, double y, int order) {
	c.drawShape(x, y, order, order);
    }

    /**
     * Keyed by the name string exactly as given to forName. Only successful lookups are stored.
     */
    private static Hashtable instanceCache = new Hashtable();
}
