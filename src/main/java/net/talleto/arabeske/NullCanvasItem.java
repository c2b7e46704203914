/*
 * Placeholder entry for Arabeske.linkList that carries only an id. It draws nothing, supplies an
 * empty segment set, offers no panel or painter, and returns false for mouse movement, dragging
 * and release. register adds at most one placeholder per id, keeping the list sorted.
 */
package net.talleto.arabeske;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.paint.Painter;

public class NullCanvasItem implements Adjustable {
    int index;

    private NullCanvasItem(int index) {
        this.index = index;
    }

    /**
     * Linear scan over linkList: if any entry already has this id the call does nothing, so
     * repeated calls with 19999 leave a single entry.
     */
    public static void register(int index) {
        for (int n = 0; n < Arabeske.linkList.size(); n++)
            if (((Adjustable) Arabeske.linkList.elementAt(n)).getId() == index)
                return;

        Arabeske.linkList.insertSorted(new NullCanvasItem(index));
    }

    public String toString() {
        return "";
    }

    public int getId() {
        return index;
    }

    public boolean mouseMoved(double x, double y) {
        return false;
    }

    public boolean mouseDragged(double x, double y) {
        return false;
    }

    public boolean mouseReleased(double x, double y) {
        return false;
    }

    public int mousePressed(double x, double y) {
        return 1002;
    }

    /**
     * Gives the same distance, 1.0e20, for every point.
     */
    public double distanceTo(double x, double y) {
        return 1.0e20;
    }

    public JPanel getPanel() {
        return null;
    }

    /**
     * Returns the shared EmptySegmentSet instance rather than null.
     */
    public SegmentSet getSegments() {
        return EmptySegmentSet.getInstance();
    }

    public Painter getPainter() {
        return null;
    }

    public void render(Canvas c, ConfigState state) {
    }

    public void setSelected(boolean enabled) {
    }

    /**
     * Returns a fresh empty buffer on each call.
     */
    public StringBuffer describe() {
        return new StringBuffer("");
    }

    public boolean remove() {
        return false;
    }

    public void deselect() {
    }

    public void update() {
    }

    public int getMode() {
        return 0;
    }

    public boolean hasBezier() {
        return false;
    }

}
