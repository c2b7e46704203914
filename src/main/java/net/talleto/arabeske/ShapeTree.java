/*
 * Keeps polygons in a containment tree, so that each polygon sits under the closest enclosing
 * polygon of the same zOrder, whatever order they arrive in. Every insertion starts at a hidden
 * root node. Node.adopt walks down through children whose region holds the new polygon's include
 * point, and lets the new node take over any siblings that lie inside it. Two polygons that each
 * hold the other's include point count as one; the later one is dropped, and this may set the
 * changed flag and the two slots. Drawing, visiting and iteration all run parent before children
 * and skip the hidden root.
 */
package net.talleto.arabeske;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;

/**
 *  Implements a tree of nested polygons (which are added in an
 *  arbitrary order)
 */
public class ShapeTree {
    
    private Node root; 
    
    /**
     * Set when adopt finds two mutually containing regions with different userData inside the
     * view; nothing in this class clears it.
     */
    private boolean changed = false;
    /**
     * Holds the userData of the region already in the tree at the last such match, while tail
     * holds the newcomer's userData.
     */
    private Object head;
    private Object tail;
	private int version  = 0;
    
    private static ShapeTree instance = null;
    
    /** The shared empty tree that stands in until a renderer builds a real one. */
    public static ShapeTree getInstance() {
        if (instance == null)
            instance = new NullSet();
        return instance;
    }
    
    
    public ShapeTree() {
        // The root is hidden, so it is never drawn, visited or matched by findNode, but it still
        // gets a region because needsRedraw reads root.region.
        root = new Node();
        root.hidden = true;
        Polygon z = new Polygon();
        z.zOrder = -100000000;
        z.setIncludePoint(1e20, 1e20);
        root.region = z;
        version = 1;
    }
    
    
    public class Node {
        
        /**
         * Kept sorted by ascending region zOrder, with equal values in insertion order, so paint
         * draws siblings from the lowest zOrder up.
         */
        Vector children = new Vector();  
        Polygon region = null;
        Node parent = null;
        boolean hidden = false;
        
        public Node() {}
        
        /**
         * Returns true once e is placed or absorbed as a duplicate; false means e belongs
         * elsewhere. With recurse false it only moves e here, which is how a new node collects
         * existing siblings.
         */
        public boolean adopt(Node e, boolean recurse)
        {
            if (e.hidden) return false;
            
            if (!hidden) {
                
                // Nesting happens only between polygons of equal zOrder whose outer region holds
                // the inner one's include point.
                if (region.zOrder != e.region.zOrder) return false;
                
                if (!region.contains(e.region.includeX, e.region.includeY))
                    return false;
            }
            
            // Reached when e lies inside this region without holding this region's include point,
            // and every time for the hidden root.
            if (hidden || !e.region.contains(region.includeX, region.includeY)) {
                // Children are tried first, and a child that accepts e ends the search. Only if
                // none accepts it do the children lying inside e move under it. Each move removes
                // that child from this vector, so the index steps back to reread the shifted slot.
                if (recurse)
                    for (int i=0; i<children.size(); i++)
                        if (((Node)children.elementAt(i)).adopt(e, true))  
                            return true;
                // e takes over those children that lie inside it
                if (recurse)
                    for (int i=0; i<children.size(); i++)
                        if (e.adopt((Node)children.elementAt(i), false)) 
                            i--;
            } else {//e consumes this
                // Each region holds the other's include point, so e counts as the same shape and
                // is not inserted. A userData mismatch is recorded only inside the view; for
                // example, a view width of 10 allows includeX from -5 to 5.
                if (region.userData != e.region.userData) {
                    if (Math.abs(region.includeX) <= Arabeske.settings.symmetryGroup.viewWidth(Arabeske.canvas.getZoom())/2.0 
                    		&& Math.abs(region.includeY) <= Arabeske.settings.symmetryGroup.viewHeight(Arabeske.canvas.getZoom())/2.0) 
                    {
                        changed = true;
                        // getSlot(0) returns head and getSlot(1) returns tail.
                        head = region.userData;
                        tail = e.region.userData;
                    }
                }
                return true;
            }
            
            if (e.parent != null) 
                e.parent.children.removeElement(e);            
            
            e.parent = this;
            int i;
            // Finds the first child with a greater zOrder. For example, zOrder 2 inserted among 1,
            // 2, 3 goes just before 3.
            for (i=0; i<children.size() && 
            		((Node)children.elementAt(i)).region.zOrder <= e.region.zOrder; i++);
            children.insertElementAt(e,  i); 
            return true;
        }
        
        public void paint(Canvas g, ConfigState cfg) { 
            if (!hidden) 
                region.draw(g, cfg); 
            for (int i =0; i< children.size(); i++)
                ((Node)children.elementAt(i)).paint(g, cfg);
        }
        
        /**
         * Checks only this region and its direct children, not deeper descendants.
         */
        public boolean needsRedraw()
        {
            if (region.hasCurves())
                return true;
            for (int i=0; i<children.size(); i++)
                if (((Node)children.elementAt(i)).region.hasCurves()) 
                    return true;
            return false;
        }
        
        
        public Node findNode(Polygon p)
        {
            if (!hidden && region == p) 
                return this;
            Node n;
            for (int i=0; i<children.size(); i++)
                if ((n = ((Node)children.elementAt(i)).findNode(p)) != null)
                    return n;
            return null;
        }
        
        public void accept(Visitor v) {
            if (!hidden) v.visit(this);
            for (int i=0; i<children.size(); i++)
                ((Node)children.elementAt(i)).accept(v);
        }
    }  // End of inner class
    
    
    /** Iterator that is filled by visiting the nodes of the tree. */
    public abstract class Visitor implements Iterator {
        protected abstract void visit(Node n);
    }
    
    
    /*--------------------------------------------------------------------------*/
    
    
    
    public void addShape(Polygon z) {
        if (z == null) return;
        if (z.parent != null)
            addChildShape(z, z.parent);
        else {
            Node neu = new Node();
            neu.region = z;
            root.adopt(neu, true);
        }
        // When z.parent is set, addChildShape has already incremented version, so it rises by two.
        version++;
    }
    
	public void addChildShape(Polygon z, Polygon parent) {
		if (z == null)
			return;
		if (parent == null) {
			addShape(z);
		} else {
			// A parent not found in the tree falls back to the root, and adopt may still descend
			// from there.
			Node pn = root.findNode(parent);
			if (pn == null)
				pn = root;
			Node neu = new Node();
			neu.region = z;
			pn.adopt(neu, true);
		}
		version++;
	}
    
    public void draw(Canvas g, ConfigState cfg) {
        root.paint(g, cfg);
    }
    
    
    public boolean isOverlapping() {
        return root.needsRedraw();
    }
        
    public Iterator iterator() {
        // The whole tree is walked when the iterator is made, so it is a pre-order snapshot, and
        // shapes added later are not seen.
        Visitor o1 = new Visitor() {
            
            private Vector nodes = new Vector();
            private int index = 0;
            
            protected void visit(Node n) {
                nodes.add(n.region);
            }
            
            public boolean hasNext() {
                return index < nodes.size();
            }
            
            public Object next() {
                if (index >= nodes.size())
                    throw new NoSuchElementException();
                return nodes.elementAt(index++);
            }
            
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    	root.accept(o1);
    	return o1;
    }
    
    /*--------------------------------------------------------------------------*/
    
    public Iterator iterateChildren(Polygon p) {
        final Node node = root.findNode(p);
        return new Iterator() {
            
            private int index = 0;
            
            public boolean hasNext() {
                return index < node.children.size();
            }
            
            public Object next() {
                if (index < node.children.size())
                    return ((Node)node.children.elementAt(index++)).region;
                else
                    return null;
            }
            
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
    
    /*--------------------------------------------------------------------------*/
    
    public boolean isChanged() {
        return changed;
    }
    
    /** True if any polygon in the tree has a curved edge. */
    public boolean hasCurves() {
        // Unlike isOverlapping, this checks every polygon at any depth.
        for (Iterator it = iterator(); it.hasNext(); )
            if (((Polygon)it.next()).hasCurves())
                return true;
        return false;
    }
   
    public Object getSlot(int i) {
        return i == 0 ? head : tail;
    }

}
