/*
 * Stands in for a SegmentSet that holds no segments, shared as one instance that getInstance
 * builds on first use. Each mutator, copy step and drawing call does nothing, and queries answer
 * as for zero segments. The two lookups that must hand back a segment throw instead, so callers
 * need to check size first.
 */
package net.talleto.arabeske;

import java.util.Vector;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.paint.Painter;

/**
 * Null-pattern class.
 */
public class EmptySegmentSet
    extends SegmentSet
{
    /**
     * Created on the first getInstance call, then returned to every later caller.
     */
    private static EmptySegmentSet instance = null;
    
    private EmptySegmentSet() {}
    
    public static EmptySegmentSet getInstance()
    {
        if(instance == null)
        {
            instance = new EmptySegmentSet();
        }
        
        return instance;
    }
    
    public void addAll(SegmentSet s) {}
    public void add(Segment s) {}
    public void transformAll(Vector vt) {}
    public void addUnique(Segment s) {}
    public void clear() {}
    public Object clone() {return super.clone();}
    
    public boolean hasCurves()
    {
        return false;
    }
    
    public SegmentSet deepCopy()
    {
        // There are no contents to copy, so the shared instance itself serves as the copy.
        return this;
    }
    
    public Segment getElement(int i)
    {
        // No index is valid when size is 0, so every request fails.
        throw new RuntimeException("Empty segment set");
    }
    
    public void rotateSymmetric(double c) {}
    public void tileDiagonal() {}
    public void reflectCopies() {}
    public void rotateCopies() {}
    public void replicateGrid(double xd, double yd, int n, int m) {}
    
    public Object getClosestPairStyle(int i)
    {
        return null;
    }
    
    public Segment findNearest(double x, double y)
    {
        throw new RuntimeException("Empty segment set");
    }
    
    public long getLastModified()
    {
        // This is the lowest long value, so this set compares as older than any set with a real
        // timestamp.
        return Long.MIN_VALUE;
    }
    
    public void interlace(Canvas canvas) {}
    public void texture(Canvas canvas, Painter imageGenerator) {}
    public void applyStyle(Canvas canvas, ConfigState config) {}

    public void removeAt(int i) {}
    
    public int size()
    {
        return 0;
    }
    
    public String toString()
    {
        return "Empty SegmentSet";
    }
}
