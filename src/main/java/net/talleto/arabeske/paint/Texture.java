package net.talleto.arabeske.paint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Observable;

import javax.swing.JPanel;

import net.talleto.arabeske.Adjustable;
import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.SegmentSet;
import net.talleto.arabeske.EmptySegmentSet;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.BitmapField;
import net.talleto.arabeske.util.ImageModel;
import net.talleto.arabeske.util.SExpression;

/**
 *
 * A texture object. 
 * Amongst others, it contains the tree to render
 * if the texture is active and a few methods that are shared
 * amongst all textures, not only the currently active one.
 * In particular, it dispatches to the correct geometric object if
 * asked for, e. g., the distance of a certain pixel.
 *
 */
public class Texture extends Observable implements Adjustable {

    /**
     * True until accepts() loads the texture from a style; probe and distanceTo always answer 1E20
     * while it is set, and remove() sets it again.
     */
    protected boolean empty;
    protected boolean active;
    private Color colour;
    private int serial;
    private boolean enabled;
    private boolean bitmapEnabled;
    private double originX;

    private double originY;

    /**
     * Rebuilt by updateTree() unless a snapshot matches the session mode; interlaceSnapshot, finalSnapshot
     * and outlineSnapshot then replace this reference rather than being copied into it.
     */
    private Painter tree;

    // Tree snapshots reused while the session mode allows it.

    private Painter interlaceSnapshot = null;

    private Painter finalSnapshot = null;
    
    private Painter outlineSnapshot = null;

    /**
     * This is a fresh texture: Latest mouse click 
     * created it.
     */
    protected boolean fresh = true;

    /**
     * The last geometric object that the texture has
     * actually hit when probed.
     */    
    private Drop hit;

    /**
     * The index of this texture.
     */
    private int index;

    /**
     * -1 is a standard texture placed at its origin; 0, 1 and 2 are background, lines and groove.
     * Only kind -1 adds its own geometry to the tree.
     */
    private int kind;

    /**
     * The palette that owns this texture.
     */
    private TexturePalette owner;

    /**
     * Built once by createPaint() and dropped only when updateTree() rebuilds the tree, so a
     * different bound alone does not resize a cached paint.
     */
    private TexturePaint paintCache = null;

    private ImageModel bitmap = null;

    private TexturePanel panel;

    /**
     * The drag tool behind mouseMoved, mouseReleased, mouseDragged
     * and mousePressed.
     */
    private final TextureDragTool dragTool;

    private BitmapField bitmapField = null;

    /**
     * The kind of degeneration.
     */
    private int degeneration = 0;

    /**
     * Creates a texture.
     */
    public Texture(int serialNo, TexturePalette owner) {
        // Created first because mouseMoved, mouseReleased, mouseDragged, mousePressed and render all delegate to
        // it.
        dragTool = new TextureDragTool(this);
        this.owner = owner;
        serial = serialNo;
        // Starts as a standard texture; the palette's lines and groove defaults change this
        // straight after construction.
        kind = -1;
        colour = Color.white;
        tree = new Painter();

        bitmap = new ImageModel();
        bitmapField = new BitmapField(bitmap);
        bitmapField.setColumns(12);
        bitmapField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ignored) {
                // Without an image, the chooser is first pointed at the session directory so it
                // has a starting location.
                if (bitmapOf(Texture.this).getImage() == null) {
                    bitmapOf(Texture.this).loadImage(Arabeske.settings.getFile().getAbsolutePath());
                }
                if (bitmapOf(Texture.this).chooseImage()) {
                    // The snapshot trees would otherwise keep showing the old bitmap after a new
                    // image is chosen.
                    Texture.this.update();
                    Arabeske.canvas.redraw();
                }
            }
        });

        active = false;
        empty = true;
        enabled = true;
        bitmapEnabled = false;
    }

    public JPanel getPanel() {
        if (panel == null) {
            panel = new TexturePanel(this);
        }
        return panel;
    }

    public int getMode() {
        // Fixed for every texture, whatever its kind or index.
        return 0x33;
    }

    public String toString() {
        // A fresh texture has no saved state yet, so it lists with an empty name.
        if (fresh) {
            return "";
        }
        // Disabled textures are shown wrapped in parentheses, for example "(name [3] (250,-500))".
        String name = isEnabled() ? "" : "(";
        name += I18n.loadBundle().getString("Pollock-String");
        switch (kind) {
            case -1:
                // The origin is shown in thousandths, truncated toward zero: originX 0.2507 gives
                // 250.
                name += " [" + index + "] (" + (int) (1000 * originX) +
                    "," + (int) (1000 * originY) + ")";
                break;

            case 0:
                name += I18n.loadBundle().getString("Pollock-String-Background");
                break;

            case 1:
                name += I18n.loadBundle().getString("Pollock-String-Lines");
                break;

            case 2:
                name += I18n.loadBundle().getString("Pollock-String-Groove");
                break;
        }
        if (!isEnabled()) {
            name += ")";
        }
        return name;
    }

    public int getId() {
        return serial;
    }

    public void deselect() {
        active = false;
    }

    protected void setOriginX(double originX) {
        this.originX = originX;
        markChanged();
    }

    protected void setOriginY(double originY) {
        this.originY = originY;
        markChanged();
    }

    protected void setColour(Color colour) {
        this.colour = colour;
        markChanged();
    }

    /**
     * Does nothing at all while there is no session, so setters called during construction leave
     * the texture fresh. Once a session exists, any change marks the session modified, notifies
     * observers and clears fresh.
     */
    private void markChanged() {
        if (Arabeske.settings != null) {
            Arabeske.settings.changed = true;
            setChanged();
            notifyObservers();
            fresh = false;
        }
    }

    protected double getOriginX() {
        return originX;
    }

    protected double getOriginY() {
        return originY;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        markChanged();
    }

    public void setSelected(boolean active) {
        this.active = active;
        // Deactivating a texture that was never edited after its creating click discards it
        // entirely.
        if (!active) {
            if (fresh) {
                remove();
            }
        }

        // On activation, the origin jumps to the geometry last hit by probe(), which also clears
        // fresh through markChanged().
        if (active && hit != null) {
            setOriginX(hit.x);
            setOriginY(hit.y);
        }
    }

    /**
     * Sets the index that getEffectiveKind() returns for standard textures.
     */
    protected void setIndex(int index) {
        this.index = index;
        markChanged();
    }

    /**
     * Background, lines and groove report their kind; any other kind reports its index, which is
     * kept at 3 or above, so the two ranges never collide.
     */
    public int getEffectiveKind() {
        switch (kind) {
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return index;

        }

    }

    protected void setKind(int kind) {
        if (this.kind != kind) {
            this.kind = kind;
            markChanged();
        }
    }

    protected int getKind() {
        return kind;
    }

    protected void setDegeneration(int degeneration) {
        if (this.degeneration != degeneration) {
            this.degeneration = degeneration;
            markChanged();
        }
    }

    public Color getColour() {
        return colour;
    }

    public Image getImage() {
        // While the bitmap is disabled, a loaded image is ignored; createPaint then returns null.
        if (bitmapEnabled) {
            return bitmap.getImage();
        } else {
            return null;
        }
    }

    public void refreshBitmap() {
        if (Arabeske.isApplet()) {
            return;
        }
        bitmap.reload();
        update();
    }

    public TexturePaint createPaint(Rectangle bound) {
        // Fetched before the enabled check; a disabled texture returns null either way.
        Image image = getImage();
        if (!isEnabled()) {
            return null;
        }
        if (image == null) {
            return null;
        }

        // The first bound seen fixes the paint; later calls reuse it until paintCache is reset.
        if (paintCache == null) {
            int width = bound.width;
            int height = bound.height;
            int scaledWidth = (int)Arabeske.roundTo(width, image.getWidth(null));
            int scaledHeight = (int)Arabeske.roundTo(height, image.getHeight(null));
            // A zero multiple falls back to a single image size, so the BufferedImage below never
            // gets a zero dimension.
            if (scaledWidth == 0) {
                scaledWidth = image.getWidth(null);
            }
            if (scaledHeight == 0) {
                scaledHeight = image.getHeight(null);
            }

            //setup original size image
            BufferedImage original = new BufferedImage(image.getWidth(null),
                image.getHeight(null), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2original = original.createGraphics();

            //setup inflated image
            BufferedImage inflated = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2inflated = inflated.createGraphics();

            //draw original
            g2original.drawImage(image, null, null);
            Rectangle originalRect = new Rectangle(0, 0,
                image.getWidth(null), image.getHeight(null));

            //draw inflated
            g2inflated.setPaint(new TexturePaint(original, originalRect));
            g2inflated.fillRect(0, 0, scaledWidth, scaledHeight);

            //setup deflated image
            BufferedImage deflated = new BufferedImage(width + bound.x,
                height + bound.y, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2deflated = deflated.createGraphics();

            //setup transform, set antialiasing, and draw inflated
            AffineTransform trXform = AffineTransform.getScaleInstance(
                (double)width / (double)scaledWidth,
                (double)height / (double)scaledHeight);
            AffineTransform bXform = AffineTransform.getTranslateInstance(bound.x, bound.y);
            // Translation is applied after scaling, so the offset stays in device pixels and is
            // not scaled.
            bXform.concatenate(trXform);

            g2deflated.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2deflated.drawImage(inflated, bXform, null);
            Rectangle deflatedRect = new Rectangle(0, 0,
                    width + bound.x, height + bound.y);

            paintCache = new TexturePaint(deflated, deflatedRect);
        }

        return paintCache;
    }

    /**
     * Resets texture state and removes this texture
     * from the global and the palette's texture lists.
     *
     * @return always true.
     */
    public boolean remove() {
        // Setting the origin through setOriginX and setOriginY fires markChanged, so this clears
        // fresh while a session exists.
        empty = true;
        active = false;
        enabled = false;
        bitmapEnabled = false;
        setOriginX(0);
        setOriginY(0);
        Arabeske.linkList.removeElement(this);
        owner.textures.removeElement(this);
        // Panels of the palette's remaining textures refresh against this texture; this one's own
        // panel is then dropped and rebuilt on the next getPanel().
        owner.propagateTo(this);
        panel = null;
        return true;
    }

    //references

    public Painter getPainter() {
        return tree;
    }

    public SegmentSet getSegments() {
        return EmptySegmentSet.getInstance();
    }

    //geometries

    /**
     * Probes into the texture's tree with the given
     * location and returns its distance from the
     * origin. Additionally, the hit object is stored.
     * @param aX the x coordinate of the pixel to probe.
     * @param aY the y coordinate of the pixel to probe.
     * @return the distance of the point from the origin.
     */
    protected double probe(double aX, double aY) {
        if (empty) {
            // A large sentinel distance, so an empty texture never wins a nearest-texture
            // comparison.
            return 1E20;
        }

        // The result is kept in hit even when it is null, and setEnabled() later reads it.
        hit = tree.nearestPoint(aX, aY);
        if (hit == null) {
            return 1E20;
        }
        return hit.distanceTo(aX, aY);
    }

    /**
     * Returns the distance from a pixel to
     * the first living descendant of this texture.
     *
     * @param aX the pixel's x coordinate.
     * @param aY the pixel's y coordinate.
     * @return the distance.
     */
    public double distanceTo(double aX, double aY) {
        if (empty) {
            return 1E20;
        } else {
            return probe(aX, aY);
        }
    }

    /**
     * Mouse moved while the texture is being placed (mode 50): the new drop follows it.
     * @param aX the mouse's x coordinate.
     * @param aY the mouse's y coordinate.
     */
    public boolean mouseMoved(double aX, double aY) {
        return dragTool.move(aX, aY);
    }

    /**
     * Mouse released: ends a drag of the drop.
     * @param aX the mouse's x coordinate.
     * @param aY the mouse's y coordinate.
     */
    public boolean mouseReleased(double aX, double aY) {
        return dragTool.release(aX, aY);
    }

    /**
     * Mouse dragged while the drop is grabbed (mode 52): the drop follows it.
     * @param aX the mouse's x coordinate.
     * @param aY the mouse's y coordinate.
     */
    public boolean mouseDragged(double aX, double aY) {
        return dragTool.drag(aX, aY);
    }

    /**
     * Mouse pressed: places the new drop or grabs the placed one near the mouse.
     *
     * @param aX the mouse's x coordinate.
     * @param aY the mouse's y coordinate.
     *
     * @return the event code of the press (1001, 1002 or 1003).
     */
    public int mousePressed(double aX, double aY) {
        return dragTool.press(aX, aY);
    }

    public void render(Canvas canvas, ConfigState state) {
        dragTool.draw(canvas, state);
    }

    protected void updateTree(Canvas canvas) {
        // In blueprint, preview or help mode, the outline snapshot is reused unchanged; the tree is
        // only rebuilt when no snapshot matches the mode.
        if (!((Arabeske.settings.getModeState().isBlueprint() ||
                Arabeske.settings.getModeState().isPreview() ||
                Arabeske.settings.getModeState().isHelp()) &&
                outlineSnapshot != null)) {
            if (Arabeske.settings.getModeState().isFinal() && finalSnapshot != null) {
                tree = finalSnapshot;
            } else if (Arabeske.settings.getModeState().isInterlace() && interlaceSnapshot != null) {
                tree = interlaceSnapshot;
            } else {
                Drop geom =
                        new Drop(serial, originX, originY);
                geom.texture = this;

                // A rebuilt tree makes the cached paint stale.
                paintCache = null;

                // A new tree, as the old one may be a stored snapshot.
                tree = new Painter();

                // A fresh texture contributes its own geometry only in blueprint or preview mode.
                if (!fresh || Arabeske.settings.getModeState().isBlueprint() ||
                        Arabeske.settings.getModeState().isPreview()) {

                    if (kind == -1) {
                        tree.addPoint(geom);
                    }
                }

                // A disabled texture keeps only its base geometry, with no symmetry applied.
                if (enabled) {
                    // 0 applies the full group, 1 applies the group without symmetry, and 2
                    // applies translations only; any other value applies nothing.
                    switch (degeneration) {
                        case 0:
                            // standard
                            Arabeske.settings.symmetryGroup.apply(tree);
                            break;
                        case 1:
                            // no-sym
                            Arabeske.settings.symmetryGroup.withoutSymmetry().apply(tree);
                            break;
                        case 2:
                            // trans-only
                            Arabeske.settings.symmetryGroup.translationsOnly().apply(tree);
                            break;
                    }
                }

                // Clones are stored, so later changes to the live tree leave the snapshots intact.
                if (Arabeske.settings.getModeState().isBlueprint() ||
                        Arabeske.settings.getModeState().isPreview() || Arabeske.settings.getModeState().isHelp()) {
                    outlineSnapshot = (Painter)tree.clone();
                }

                if (Arabeske.settings.getModeState().isFinal()) {
                    finalSnapshot = (Painter)tree.clone();
                }
                if (Arabeske.settings.getModeState().isInterlace()) {
                    interlaceSnapshot = (Painter)tree.clone();
                }
            }
        } else {
            tree = outlineSnapshot;
        }

    }

    public void update() {
        // Marks all session trees for rebuilding and drops every mode snapshot, so the next
        // updateTree() starts from scratch.
        Arabeske.settings.upToDate = false;
        interlaceSnapshot = null;
        finalSnapshot = null;
        outlineSnapshot = null;
    }

    public boolean hasBezier() {
        return false;
    }

    /**
     * Describes this object. This is used for styles.
     *
     */
    public StringBuffer describe() {
        StringBuffer text = new StringBuffer("");
        // Fresh or empty textures produce nothing, so they are not written to styles.
        if (empty || fresh) {
            return text;
        }
        text.append("    (Texture\n");

        if (!isEnabled()) {
            text.append("        (Disabled)\n");
        }

        // Coordinates are written in thousandths, rounded; accepts() divides by 1000 when
        // reading them back.
        text.append("        (X " + Math.round(1000 * getOriginX()) + ")\n");
        text.append("        (Y " + Math.round(1000 * getOriginY()) + ")\n");

        // Alpha is masked off, so the colour is written as up to six hex digits with no leading
        // zeros.
        text.append("        (Colour " + Integer.toHexString(colour.getRGB() & 0xFFFFFF) + ")\n");
        text.append("        (Index " + index + ")\n");

        text.append("        (Type ");
        switch (kind) {
            case -1:
                text.append("Standard");
                break;
            case 0:
                text.append("Background");
                break;
            case 1:
                text.append("Lines");
                break;
            case 2:
                text.append("Groove");
                break;
        }
        text.append(")\n");

        text.append("        (Degeneration ");
        switch (degeneration) {
            case 0:
                text.append("Standard");
                break;
            case 1:
                text.append("No-Sym");
                break;
            case 2:
                text.append("Trans-Only");
                break;
        }
        text.append(")\n");

        // The path is omitted when empty; Bitmap-Disabled is written separately, so a path can be
        // saved for a disabled bitmap.
        if (!bitmap.getPath().equals("")) {
            text.append("        (Bitmap-Path " + 
                SExpression.toHex(bitmap.getPath()) + ")\n");
        }

        if (!bitmapEnabled) {
            text.append("        (Bitmap-Disabled)\n");
        }

        text.append("    )\n");
        return text;
    }

    public boolean hasBitmap() {
        return bitmapEnabled;
    }

    public void setBitmapEnabled(boolean bitmapEnabled) {
        this.bitmapEnabled = bitmapEnabled;
        markChanged();
    }

    protected BitmapField getBitmapField() {
        return bitmapField;
    }

    protected void propagateTo(Texture source) {
        if (panel != null) {
            panel.refresh(source);
        }
    }

    protected ImageModel getBitmap() {
        return bitmap;
    }

    protected int getDegeneration() {
        return degeneration;
    }

    protected TexturePalette getOwner() {
        return owner;
    }

    // accessors

    static ImageModel bitmapOf(Texture texture) {
        return texture.bitmap;
    }

}
