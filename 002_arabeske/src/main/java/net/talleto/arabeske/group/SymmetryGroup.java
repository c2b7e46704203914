package net.talleto.arabeske.group;

import java.util.Hashtable;

import net.talleto.arabeske.canvas.Canvas;

/**
 * Root superclass for 2D planar symmetry groups.
 */

public abstract class SymmetryGroup {
    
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
    
    
    public abstract String getName();
    public abstract int getOrder();
    public abstract String[] getParameterNames();
    public abstract double getTranslationX();
    public abstract double getTranslationY();
    public abstract double getRotationAngle();
    public abstract double getCellWidth();
    public abstract double getCellHeight();
    public abstract double getOffsetX();
    public abstract double getOffsetY();
    public abstract double getReflectionAngle();
    public abstract double getMinimumStep();
    public abstract void drawOn(Node n);
    public abstract void setCanvas(Canvas c);
    public abstract double getSkew();
    public abstract double getScale();
    public abstract double getPeriod();
    public abstract double getPhase();
    public abstract double getFactor();
    public abstract int getColumnCount();
    public abstract int getRowCount();
    public abstract double getRadius();
    public abstract double getArea();
    public abstract double getAngleOffset();
    public abstract double getSpacing();
    public abstract SymmetryGroup getTransposed();
    public abstract SymmetryGroup getInverse();

    /**
     * Keyed by the name string exactly as given to forName. Only successful lookups are stored.
     */
    private static Hashtable instanceCache = new Hashtable();
}
