/*
 * Keeps the textures of one tile in a Vector and shares that Vector globally through
 * Arabeske.textures. Textures enter the list in two ways: the factory toggle button calls
 * createTexture, which adds a fresh texture in placement mode 50, and accepts() builds one from a
 * parsed style node. getColour and getTexture scan the list in order for the first texture of a
 * kind. If none matches, they fall back to built-in colours or to the two default textures, which
 * are held outside the list. Texture.remove takes a texture out of this list and then calls
 * propagateTo, so every built texture panel is refreshed.
 */
package net.talleto.arabeske.paint;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.NullCanvasItem;
import net.talleto.arabeske.Segment;
import net.talleto.arabeske.SelectControl;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.SExpression;

/**
 *
 * A texture palette managing the textures of one tile.
 *
 */
public class TexturePalette implements SelectControl {

    /**
     * The factory button.
     */
    private JToggleButton factoryButton = null;

    /**
     * The configurable tile.
     */
    private int index;

    /**
     * The GUI panel for this palette.
     */
    private JPanel panel;

    /**
     * The list of all textures owned by this palette.
     */
    protected Vector textures;

    /**
     * Warning about multiple load errors
     * was given.
     */    
    private boolean warned = false;

    // default textures for lines and groove

    private Texture linesTexture, grooveTexture;

    // Persist keys

    private static final int keyTexture = SExpression.keywordCode("texture");
    /**
     * Each key is an integer code from SExpression.keywordCode. accepts() compares these codes
     * with a node's type through isType.
     */
    private static final int keyX = SExpression.keywordCode("x");
    private static final int keyY = SExpression.keywordCode("y");
    private static final int keyIndex = SExpression.keywordCode("index");
    private static final int keyColour = SExpression.keywordCode("colour");
    private static final int keyType = SExpression.keywordCode("type");
    private static final int keyStandard = SExpression.keywordCode("standard");
    private static final int keyBackground = SExpression.keywordCode("background");
    private static final int keyLines = SExpression.keywordCode("lines");
    private static final int keyGroove = SExpression.keywordCode("groove");
    private static final int keyDegeneration = SExpression.keywordCode("degeneration");
    private static final int keyNoSym = SExpression.keywordCode("no-sym");
    private static final int keyTransOnly = SExpression.keywordCode("trans-only");
    private static final int keyBitmapPath = SExpression.keywordCode("bitmap-path");
    private static final int keyBitmapDisabled = SExpression.keywordCode("bitmap-disabled");
    private static final int keyDisabled = SExpression.keywordCode("disabled");


    /**
     * Creates a palette for a tile.
     * @param index the zero-based number of the tile
     * this palette is for.
     */
    public TexturePalette(int index) {
        this.index = index;
        textures = new Vector();
        // The global reference always points at the Vector of the most recently constructed
        // palette. Clearing textures in onHide therefore also empties that shared list.
        Arabeske.textures = textures;

        panel = new JPanel();
        panel.add(factoryButton =
                new JToggleButton(I18n.loadBundle().getString("Pollock-FactoryButton")));

        factoryButton.addActionListener(
                new ActionListener() {
                    // These fields capture the palette so the listener can reach it through the
                    // static accessors getButton and addTextureFor.
                    private final TexturePalette palette = TexturePalette.this;
                    private final SelectControl control = TexturePalette.this;

                    public void actionPerformed(ActionEvent ignore) {
                        // Selecting the button makes this palette the selected and active symbol
                        // and starts a new texture. Deselecting clears the selected control point
                        // and symbol, and mode 0 leaves placement.
                        if (getButton(palette).isSelected()) {
                            Arabeske.settings.setSelectedSymbol(control);
                            Arabeske.settings.setActiveSymbol(control);
                            addTextureFor(palette);
                        } else {
                            Arabeske.settings.setSelectedCp(null);
                            Arabeske.settings.setSelectedSymbol(null);
                            Arabeske.canvas.mode = 0;
                            Arabeske.settings.refresh();
                        }
                    }
                }
        );

        // The default lines and groove textures use the fixed serials 1 and 2 and are never added
        // to textures. Only getTexture can return them, as fallbacks; nextFreeIndex, getColour and
        // hasBitmap never see them.
        linesTexture = new Texture(1, this);
        linesTexture.setColour(Color.lightGray);
        linesTexture.setKind(1);

        grooveTexture = new Texture(2, this);
        grooveTexture.setColour(Segment.WHITE);
        grooveTexture.setKind(2);

    }

    public JPanel createPanel() {
        return panel;
    }

    public void onHide() {
        // Resetting warned means the next load asks about missing bitmaps again.
        textures.clear();
        warned = false;
    }

    public void setEnabled(boolean enable) {
        factoryButton.setEnabled(enable);
    }

    public void setSelected(boolean select) {
        factoryButton.setSelected(select);
    }

    public boolean syncState() {
        return true;
    }

    public void onShow() {
    }

    public void onActivate() {
        Arabeske.settings.setSelectedSymbol(this);
    }

    /**
     * Resets to initial position for a new texture.
     */
    public void reset() {
        Arabeske.canvas.mode = 50;

        createTexture();
    }

    /**
     * Creates a new texture and adds it to the palette.
     */
    private void createTexture() {
        // Serials are offset by tile, by 10000 per tile. For example, next free id 7 on tile 2
        // gives serial 20007.
        int serial = Arabeske.nextFreeId() + 
                index * 10000;
        Texture texture = new Texture(serial, this);
        // Registers the top id of this tile's block; for tile 2 that is 29999.
        NullCanvasItem.register((index + 1) * 10000 - 1);

        // fresh is set after setEnabled and setIndex, because markChanged clears it.
        texture.active = true;
        texture.setEnabled(true);
        texture.setIndex(nextFreeIndex());
        texture.fresh = true;
        // The texture goes into the global linkList as well as textures, and remove() takes it out
        // of both.
        Arabeske.linkList.insertSorted(texture);

        // The new texture becomes the selected control point, and mode 50 makes the canvas place
        // it.
        Arabeske.settings.setSelectedCp(texture);
        Arabeske.canvas.mode = 50;
        textures.add(texture);
        Arabeske.settings.refresh();
    }

    /**
     * Returns the smallest index from 3 to 255 that no texture's effective kind uses. Background,
     * lines and groove textures report 0 to 2, so they never take up one of these slots. For
     * example, effective kinds 3 and 5 in the list give 4. If all 253 indices are taken, 3 is
     * returned even though it is already in use.
     */
    private int nextFreeIndex() {
        // 0 - 2 are background, lines, groove
        for (int i = 3; i < 256; i++) {
            boolean free = true;
            for (int k = 0; k < textures.size(); k++) {
                Texture candidate = (Texture)textures.elementAt(k);
                if (candidate.getEffectiveKind() == i) {
                    free = false;
                }
            }
            if (free) {
                return i;
            }
        }
        return 3;
    }

    /**
     * Refreshes all images in the textures.
     */
    public void refreshAll() {
        // refreshBitmap returns without reloading when running as an applet.
        for (int i = 0; i < textures.size(); i++) {
            ((Texture)textures.elementAt(i)).refreshBitmap();
        }
    }

    /**
     * Returns the colour for a kind. This either returns the
     * colour of an enabled texture of that kind or a standard
     * colour if there was none.
     * @param kind 0 (background), 1 (lines) or 2 (groove)
     * @return the colour or null if the kind was not correct.
     */
    public Color getColour(int kind) {
        // Only enabled textures count, and the first match in list order wins. Kinds other than 0
        // to 2 reach the switch with no matching case, so null is returned. For example, kind 1
        // with no enabled lines texture gives lightGray.
        Color colour = null;
        if (kind == 0 ||
                kind == 1 || kind == 2) {
            for (int i = 0; i < textures.size(); i++) {
                Texture texture = (Texture)textures.elementAt(i);
                if (texture.isEnabled() && texture.getEffectiveKind() == kind) {
                    colour = texture.getColour();
                    break;
                }
            }
        }
        if (colour != null) {
            return colour;
        }

        switch (kind) {
            case 0:
                colour = Color.black;
                break;

            case 1:
                colour = Color.lightGray;
                break;

            case 2:
                colour = Segment.WHITE;
                break;

        }

        return colour;
    }

    /**
     * Returns the texture for a kind. 
     * @param kind 0 (background), 1 (lines) or 2 (groove)
     * @return the texture or null if there is none.
     */
    public Texture getTexture(int kind) {
        // Unlike getColour, this ignores the enabled flag. Kind 0 with no matching texture returns
        // null, because there is no default background texture.
        Texture texture = null;
        if (kind == 0 ||
                kind == 1 || kind == 2) {
            for (int i = 0; i < textures.size(); i++) {
                Texture candidate = (Texture)textures.elementAt(i);
                if (candidate.getEffectiveKind() == kind) {
                    texture = candidate;
                    break;
                }
            }
        }
        if (texture != null) {
            return texture;
        }

        switch (kind) {
            case 1:
                texture = linesTexture;
                break;

            case 2:
                texture = grooveTexture;
                break;
        }

        return texture;
    }

    public boolean hasBitmap() {
        // getImage returns null unless the bitmap is enabled, so a texture counts only when both
        // the texture and its bitmap are enabled.
        for (int i = 0; i < textures.size(); i++) {
            Texture texture = (Texture)textures.elementAt(i);
            if (texture.isEnabled() &&
                    texture.getImage() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Texture.remove calls this after the removal. Each texture refreshes its panel with the
     * source only if that panel has already been built.
     */
    public void propagateTo(Texture source) {
        for (int i = 0; i < textures.size(); i++) {
            Texture t = (Texture)textures.elementAt(i);
            t.propagateTo(source);
        }
    }

    /**
     * Reads a texture from a parsed style node.
     */
    public boolean accepts(SExpression node) {
        // A node of any other type is refused with false before any texture is created.
        if (!node.isType(keyTexture)) {
            return false;
        }

        Texture texture = null;
        if (texture == null) {
            // Serial and id block follow the same scheme as createTexture.
            int serial = Arabeske.nextFreeId() +
                    index * 10000;
            texture = new Texture(serial, this);
            Arabeske.linkList.insertSorted(texture);
            NullCanvasItem.register((index + 1) * 10000 - 1);
        }

        // setEnabled and setIndex go through markChanged, which can clear fresh. Both empty and
        // fresh are then set false explicitly, so describe() writes the texture and probe answers
        // real distances.
        texture.setEnabled(true);
        texture.setIndex(nextFreeIndex());
        texture.empty = false;
        texture.fresh = false;

        Arabeske.settings.changed = true;

        // The attributes form a list: each cell's left is an attribute node, and that node's right
        // holds its value. Attributes are applied in file order, so a later one overrides an
        // earlier one.
        SExpression aNode = node.getRight();
        SExpression current;
        SExpression value;
        String bitmapPath;

        while (aNode != null) {
            // The loop stops at the end marker, an empty cell.
            if (aNode.isEmpty()) {
                break;
            }
            current = aNode.getLeft();
            aNode = aNode.getRight();

            value = current.getRight();

            if (current.isType(keyX)) {
                // describe() writes coordinates in thousandths, so "(X 250)" becomes an origin x
                // of 0.25.
                texture.setOriginX(Integer.parseInt(
                        value.getText()) / 1000.);
            } else if (current.isType(keyY)) {
                texture.setOriginY(Integer.parseInt(
                        value.getText()) / 1000.);
            } else if (current.isType(keyIndex)) {
                int index = Integer.parseInt(value.getText());
                // An index outside 3 to 255 is ignored, and the texture keeps the one from
                // nextFreeIndex.
                if (index > 2 && index < 256) {
                    texture.setIndex(index);
                }
            } else if (current.isType(keyColour)) {
                // The colour is read as hex RGB without alpha, and new Color(int) makes it opaque.
                // For example, "ff0000" gives red.
                int colour = Integer.parseInt(value.getText(), 16);

                texture.setColour(new Color(colour));
            } else if (current.isType(keyType)) {
                // An unrecognised type value leaves the kind unchanged; the same holds for
                // degeneration below.
                if (value.isType(keyStandard)) {
                    texture.setKind(-1);
                } else if (value.isType(keyBackground)) {
                    texture.setKind(0);
                } else if (value.isType(keyLines)) {
                    texture.setKind(1);
                } else if (value.isType(keyGroove)) {
                    texture.setKind(2);
                }
            } else if (current.isType(keyDegeneration)) {
                if (value.isType(keyStandard)) {
                    texture.setDegeneration(0);
                } else if (value.isType(keyNoSym)) {
                    texture.setDegeneration(1);
                } else if (value.isType(keyTransOnly)) {
                    texture.setDegeneration(2);
                }
            } else if (current.isType(keyBitmapPath)) {
                // Files older than 1.1.8 store raw paths; newer ones store paths encoded by
                // SExpression.toHex.
                if (Arabeske.settings.getFileVersion().compareTo("1.1.8") < 0) {
                    bitmapPath = value.getText();
                } else {
                    bitmapPath = SExpression.fromHex(value.getText());
                }

                texture.getBitmap().loadImage(bitmapPath);
                // The bitmap is enabled even if loading fails. A later Bitmap-Disabled attribute
                // turns it off again.
                texture.setBitmapEnabled(true);

                if (texture.getBitmap().getImage() == null) {
                    if (!warned) {
                        // The result is the position of the chosen option: 0 skips this bitmap, 1
                        // skips all, 2 asks for another file, 3 aborts. Closing the dialog gives
                        // -1, which falls to the default case.
                        switch (askBitmapError(bitmapPath)) {
                            case 1: // skip all
                                warned = true;
                                break;
                            case 2: // show open dialog and load
                                String oldPath = texture.getBitmap().getPath();
                                // This is the same step the bitmap field's own action takes before
                                // choosing an image: the bitmap is loaded from the settings file's
                                // path, then browse() runs.
                                texture.getBitmap().loadImage(Arabeske.settings.getFile().getAbsolutePath());
                                if (!texture.getBitmapField().browse()) {
                                    // fall back to old path
                                    texture.getBitmap().loadImage(oldPath);
                                }
                                break;
                            case 3: // abort loading
                                // Aborting ends parsing with false, and the remaining attributes
                                // are not read.
                                return false;
                            default: // skip this one
                                break;
                        }
                    }
                }
            } else if (current.isType(keyBitmapDisabled)) {
                texture.setBitmapEnabled(false);
            } else if (current.isType(keyDisabled)) {
                texture.setEnabled(false);
            }
        }

        // The texture joins the palette only after every attribute has been applied.
        textures.add(texture);

        return true;
    }

    private int askBitmapError(String bitmapPath) {
        Object[] options = {
            I18n.loadBundle().getString("Pollock-Bitmap-ErrorSkipOne"),
            I18n.loadBundle().getString("Pollock-Bitmap-ErrorSkipAll"),
            I18n.loadBundle().getString("Pollock-Bitmap-ErrorAlternate"),
            I18n.loadBundle().getString("Pollock-Bitmap-ErrorAbort")};

        // When an options array is given, Swing shows those buttons instead of the yes/no pair,
        // and the default is the first option, skip one.
        return JOptionPane.showOptionDialog(null,
            I18n.loadBundle().getString("Pollock-Bitmap-ErrorMsg") +
                bitmapPath +
                I18n.loadBundle().getString("Pollock-Bitmap-ErrorProceed"),
            I18n.loadBundle().getString("Pollock-Bitmap-ErrorTitle"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null, // don't use custom Icon 
            options,
            options[0]);
    }

    // accessors

    static JToggleButton getButton(TexturePalette palette) {
        return palette.factoryButton;
    }

    static void addTextureFor(TexturePalette palette) {
        palette.createTexture();
    }

}
