/*
 * Stands in for a ShapeTree with no shapes: adding does nothing, every query reports empty and
 * unchanged, both iterators yield nothing, and draw paints nothing.
 */
package net.talleto.arabeske;

import java.util.Iterator;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import java.util.Collections;

/**
 * Null-pattern class.
 */
class NullSet
    extends ShapeTree
{
    public NullSet() {}

    public boolean isEmpty() { return true;    }
    public void addShape(Polygon segment) {}
    public void addChildShape(Polygon segment, Polygon parent) {}
    public boolean isOverlapping()  { return false;   }
    public Object getSlot(int index) { return null;    }
    /**
     * Long.MIN_VALUE orders before any real timestamp.
     */
    public long getTimestamp() { return Long.MIN_VALUE;    }
    public boolean isChanged() { return false;   }

    public Iterator iterateChildren(Polygon segment)
    {
        return Collections.emptyIterator();
    }
    
    public Iterator iterator()
    {
        return Collections.emptyIterator();
    }
    
    public void draw(Canvas canvas, ConfigState config) {}
}
