/*
 * Keeps a background image's editor state: the loaded image model, two corner points, a gamma and
 * an enabled flag. Its setters compare the new value with the stored one and only on a real change
 * call notifyChange, which marks the global settings as changed and informs this object's
 * observers. Mouse input, hit distance and rendering are handed to a BackgroundDragTool built
 * around this instance, and a BgImagePanel built in the constructor serves as its UI panel.
 * describe writes the state as an S-expression block, and remove drops the image from the link
 * list and detaches all observers.
 */
package net.talleto.arabeske;

import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.paint.Painter;
import net.talleto.arabeske.util.ImageModel;
import net.talleto.arabeske.util.SExpression;

// Abstracts a background image.
public class BackgroundImage extends java.util.Observable implements Adjustable {
    /**
     * Created in the constructor with this instance; every mouse, distance and render call is
     * forwarded to it.
     */
    private BackgroundDragTool
        dragTool = null;

    private JPanel
        panel = null;

    private ImageModel
        imageHolder = null;

    /**
     * Stored as doubles but only ever set from ints, and the getters truncate back to int.
     */
    private Point2D.Double
        corner1 = null,
        corner2 = null;

    /**
     * Starts at 1.0; setGamma replaces it with a value derived from a slider-style integer.
     */
    private double
        gamma = 1.0;

    /**
     * Starts false, so a new image counts as disabled until setEnabled(true) is called.
     */
    private boolean
        enabled = false;

    /**
     * Fixed at construction and returned unchanged by getId.
     */
    private int
        layer;

    /** Creates a background image.
     * @param l The layer of the image.
     * @param loadStart If set, the image is chosen at
     * construction time.
     */
    protected BackgroundImage(final int l, boolean loadStart) {
        // The model must exist before the observer is attached and before chooseImage runs below.
        imageHolder = new ImageModel();
        dragTool = new BackgroundDragTool(this);
        // Any change in the image model marks the settings as changed, notifies this image's own
        // observers and redraws the canvas.
        imageHolder.addObserver(
            new Observer() {
                public void
                update(Observable o, Object arg) {
                    Arabeske.settings.changed = true;
                    // Goes through the static fireChange, which runs notifyChange and so sets the
                    // changed flag a second time.
                    BackgroundImage.fireChange(BackgroundImage.this);
                    // The dock holds some information about the
                    // image which has to be updated
                    Arabeske.canvas.redraw();
                }
            }
        );
        layer = l;
        // Both corners start at the origin and must exist before any setter runs, because every
        // setter dereferences them.
        corner1 = new Point2D.Double(0, 0);
        corner2 = new Point2D.Double(0, 0);
        panel = new BgImagePanel(this);
        // Without loadStart no image is chosen and both corners stay at (0, 0).
        if(loadStart == false) {
            return;
        }
        imageHolder.chooseImage();
        // If no image results from the choice, the corners likewise stay at the origin.
        if(imageHolder.getImage() == null) {
            return;
        }
        // For a 400 by 300 image this gives corner 1 at (200, 150) and corner 2 at (400, 0); each
        // setter call may notify separately.
        setCorner1X((int)(imageHolder.getImage().getWidth(null) / 2.0));
        setCorner1Y((int)(imageHolder.getImage().getHeight(null) / 2.0));
        setCorner2X(imageHolder.getImage().getWidth(null));
        setCorner2Y(0);
    }

    protected void setGamma(int g) {
        // Maps g onto (0, 3]: g = 100 gives 3.0, g = 0 gives about 0.0297, and g = 33 gives 3 * 34
        // / 101, about 1.0099.
        double gd = 3.0 * ((g + 1) / 101.0);
        if(Math.abs(gd - gamma) > 1e-7) {
            gamma = gd;
            notifyChange();
        }
    }

    public double
    getGamma() {
        return gamma;
    }

    protected void
    setCorner1X(int x) {
        // The stored values are whole numbers and x is an int, so the tolerance test acts as an
        // equality check that skips redundant notifications.
        if(Math.abs(corner1.x - x) > 1e-8) {
            corner1.x = x;
            notifyChange();
        }
    }

    /**
     * setChanged must come first, otherwise Observable.notifyObservers sends nothing.
     */
    private void notifyChange() {
        Arabeske.settings.changed = true;
        setChanged();
        notifyObservers();
    }

    public int
    getCorner1X() {
        return (int)corner1.x;
    }

    protected void
    setCorner1Y(int y) {
        if(Math.abs(corner1.y - y) > 1e-8) {
            corner1.y = y;
            notifyChange();
        }
    }

    public int
    getCorner1Y() {
        return (int)corner1.y;
    }

    protected void
    setCorner2X(int x) {
        if(Math.abs(corner2.x - x) > 1e-8) {
            corner2.x = x;
            notifyChange();
        }
    }

    public int
    getCorner2X() {
        return (int)corner2.x;
    }

    protected void
    setCorner2Y(int y) {
        if(Math.abs(corner2.y - y) > 1e-8) {
            corner2.y = y;
            notifyChange();
            }
    }

    public int
    getCorner2Y() {
        return (int)corner2.y;
    }

    public void
    reload() {
        // Notifies unconditionally, even if the image model's own observer has already reported
        // the reload.
        imageHolder.reload();
        notifyChange();
    }

    public boolean
    mouseMoved(double x, double y) {
        return dragTool.move(x, y);
    }

    public boolean
    mouseDragged(double x, double y) {
        return dragTool.drag(x, y);
    }

    public boolean
    mouseReleased(double x, double y) {
        return dragTool.release(x, y);
    }

    public int
    mousePressed(double x, double y) {
        return dragTool.press(x, y);
    }

    public double
    distanceTo(double x, double y) {
        return dragTool.hitDistance(x, y);
    }

    public JPanel
    getPanel() {
        return panel;
    }

    public SegmentSet
    getSegments() {
        // A background image adds no segments and has no painter.
        return EmptySegmentSet.getInstance();
    }

    public Painter
    getPainter() {
        return null;
    }

    public void
    render(Canvas canvas, ConfigState d) {
        dragTool.paint(canvas, d);
    }

    public int
    getId() {
        return layer;
    }

    public boolean
    hasBezier() {
        return false;
    }

    public String
    toString() {
        // A disabled image is shown in parentheses in the element list.
        String s = (enabled ? "" : "(");
        s += I18n.loadBundle().getString("BgImage-ListName");
        s += (enabled ? "" : ")");
        return s;
    }

    public StringBuffer
    describe() {
        StringBuffer b = new StringBuffer("");
        b.append("    (Background-Image\n");
        // The path is written in hex via SExpression.toHex; gamma is written as a double and the
        // corners are truncated to ints.
        b.append("        (Path " + SExpression.toHex(imageHolder.getPath()) + ")\n");
        b.append("        (Gamma " + gamma + ")\n");
        b.append("        (C1-x " + (int)corner1.x + ")\n");
        b.append("        (C1-y " + (int)corner1.y + ")\n");
        b.append("        (C2-x " + (int)corner2.x + ")\n");
        b.append("        (C2-y " + (int)corner2.y + ")\n");
        b.append("    )\n");
        return b;
    }

    public void
    setSelected(boolean b) {
    }

    public boolean
    remove() {
        // Clears the static model reference in BackgroundImageTool and removes this image from the
        // link list; after deleteObservers, later notifications reach no one. It always reports
        // success.
        BackgroundImageTool.model = null;
        Arabeske.linkList.removeElement(this);
        deleteObservers();
        return true;
    }

    public void
    deselect() {
    }

    public void
    update() {
        notifyChange();
    }

    public int
    getMode() {
        return 40;
    }

    protected ImageModel
    getImageHolder() {
        return imageHolder;
    }

    public void
    setEnabled(boolean l) {
        // An unchanged value returns early, so no change is signalled.
        if(enabled == l) {
            return;
        }
        enabled = l;
        notifyChange();
    }

    public boolean
    isEnabled() {
        return enabled;
    }

    /**
     * Static package-level route to the private notifyChange, used by the image model's anonymous
     * observer.
     */
    static void
    fireChange(BackgroundImage backgroundImage) {
        backgroundImage.notifyChange();
    }
}
