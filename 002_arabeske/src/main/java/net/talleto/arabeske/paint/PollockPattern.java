package net.talleto.arabeske.paint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.BitmapHolder;
import net.talleto.arabeske.Drawable;
import net.talleto.arabeske.Handle;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigPanel;
import net.talleto.arabeske.i18n.I18n;

/**
 * A controlling point of a Pollock pattern, together with its settings panel.
 */
public class PollockPattern implements Drawable {

    /**
     * Passive points report an infinite distance, so hit testing skips them until a press, drag or
     * checkbox change activates them.
     */
    protected boolean passive;
    protected boolean marked;
    private Color color; // Our color
    private int kind; // What group do we belong to?
    private JCheckBox enabledBox;
    private JCheckBox bitmapBox;
    private boolean enabled;
    private boolean bitmapEnabled;
    private JPanel panel;
    private boolean built = false;
    private JTextField xField;
    private JTextField yField;
    private JButton colorButton;
    private int x, y;
    private Painter shape;
    /**
     * Shape caches, one per view-mode family; draw() rebuilds and refills the slot for the current
     * mode only when that slot is null.
     */
    private Painter cachedShadedShape = null;
    private Painter cachedDepthShape = null;
    private Painter cachedFlatShape = null;
    /**
     * Stays true until a coordinate or index is set explicitly; a default point is reset when
     * deselected, and describe() writes nothing for it.
     */
    protected boolean usingDefaults = true;
    private HitPoint hitPoint;
    private int index;
    private JTextField indexField;
    private JPanel typePanel;
    private JComboBox typeBox;
    /**
     * -1 is standard; 0, 1 and 2 are background, lines and groove, which ignore the index and are
     * offered to one member of the group at a time.
     */
    private int type; // special types (lines, grooves, background...)
    private JComboBox symmetryBox;
    private ColorPalette owner; // who "created" us
    private TexturePaint texturePaint = null; // a Paint/Texture drawn from the bitmap
    private BitmapHolder bitmap = null; // the bitmap for this controller
    /**
     * 0 uses the full symmetry group, 1 no symmetry, 2 translations only.
     */
    private int symmetry = 0; // how to degenerate

    /**
     * Lets anonymous subclasses below reach this instance where their own getX/getY would
     * otherwise be called.
     */
    private final PollockPattern self = this; // make an extra reference for anonymous inner classes

    private ItemListener typeListener = new ItemListener() {

	public void itemStateChanged(ItemEvent evt) {

	    // For each type, set the type of this controller.
	    // If we now are a `Standard' controller, enable
	    // the index field. Otherwise, disable it,
	    // because a special-type controller ignores
	    // its index value.

	    if (((JComboBox) evt.getSource()).getSelectedItem()
		    .toString().equals(I18n.loadBundle().getString("Pollock-Type-Standard"))) {
		// The item is matched against the localized label, so these branches must use the same
		// bundle keys as the items added in refreshTypeOptions.
		type = -1;
		indexField.setEnabled(true);
	    }
	    else if (((JComboBox) evt.getSource()).getSelectedItem()
		    .toString().equals(I18n.loadBundle().getString("Pollock-Type-Background"))) {
		type = 0;
		indexField.setEnabled(false);
	    }
	    else if (((JComboBox) evt.getSource()).getSelectedItem()
		    .toString().equals(I18n.loadBundle().getString("Pollock-Type-Lines"))) {
		type = 1;
		indexField.setEnabled(false);
	    }
	    else if (((JComboBox) evt.getSource()).getSelectedItem()
		    .toString().equals(I18n.loadBundle().getString("Pollock-Type-Groove"))) {
		type = 2;
		indexField.setEnabled(false);
	    }
	    // Before a workspace exists there is nothing to update or repaint.
	    if (Arabeske.workspace != null) {
		Arabeske.workspace.updatePattern(self);
		clearCache();
		Arabeske.renderer.repaint();
	    }
	}
    };


    /**
     * Create a new instance with the given group and owner.
     */

    public PollockPattern(int kind, ColorPalette owner) {
	this.owner = owner;
	this.kind = kind;
	type = -1;
	color = Color.white;
	shape = new Painter();

	// Create the bitmap holder; loading a bitmap clears the cache and repaints.
	bitmap = new BitmapHolder();
	// Loading is not attempted until a listener fires; with no image yet, the file chooser starts
	// in the workspace directory.
	bitmap.setMode(12);
	bitmap.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (bitmap.getImage() == null)
		    bitmap.setDirectory(Arabeske.workspace.getDirectory().getAbsolutePath());
		if (bitmap.load()) {
		    clearCache();
		    Arabeske.renderer.repaint();
		}
	    }
	});

	marked = false;
	passive = true;
	enabled = true;
	    // The bitmap exists but is off until the checkbox or setBitmapEnabled turns it on.
	    bitmapEnabled = false;
	}

    /**
     * Return the unique JPanel representing this controller, building it on
     * first use.
     *
     * @return A JPanel with an interactive view of this controller.
     */

    public JPanel getPanel() {
	// The panel is built once and kept; reset() clears built so the next call makes a fresh one.
	if (!built) {
	    panel = new JPanel();
	    panel.setBorder(new TitledBorder(I18n.loadBundle().getString("Pollock-PanelTitle")));
	    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	    JPanel enabledPanel = new JPanel();
	    enabledPanel.add(new JLabel(I18n.loadBundle().getString("Pollock-Enabled")));

	    enabledBox = new JCheckBox();
	    enabledBox.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    enabled = enabledBox.isSelected();
		    // Any explicit toggle activates the point for hit testing.
		    passive = false;
		    clearCache();
		    Arabeske.renderer.repaint();
		}
	    });
	    enabledPanel.add(enabledBox);
	    // Set before being added, but after the listener, which reacts only to user actions, not
	    // to setSelected.
	    enabledBox.setSelected(enabled);
	    panel.add(enabledPanel);

	    ActionListener colorChooser = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    Color newColor = JColorChooser.showDialog(colorButton,
			    I18n.loadBundle().getString("Pollock-ColorDialog"), color);
		    if (newColor != null) // null if the dialog was cancelled
		    {
			setColor(newColor);

			clearCache();
			Arabeske.renderer.repaint();
		    }
		}
	    };

	    ItemListener symmetryListener = new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
		    if (((JComboBox) evt.getSource()).getSelectedItem()
			    .toString().equals(I18n.loadBundle().getString("Pollock-Symmetry-Standard"))) {
			symmetry = 0;
		    }
		    else if (((JComboBox) evt.getSource()).getSelectedItem()
			    .toString().equals(I18n.loadBundle().getString("Pollock-Symmetry-NoSym"))) {
			symmetry = 1;
		    }
		    else if (((JComboBox) evt.getSource()).getSelectedItem()
			    .toString().equals(I18n.loadBundle().getString("Pollock-Symmetry-TransOnly"))) {
			symmetry = 2;
		    }

		    clearCache();
		    Arabeske.renderer.repaint();
		}
	    };


	    // Build the first row (coordinates)

	    JPanel dialog1 = new JPanel();
	    dialog1.add(new JLabel("X=  "));
	    // Fields show the stored thousandths: 250 arrives here as 0.25 and is stored as 250 again.
	    xField = new CoordinateField(this, x) {
		public void setDoubleValue(double d) {
		    setX((int) Math.round(d * 1000));
		}

		public double getDoubleValue() {
		    return self.getX() / 1000d;
		}
	    };
	    dialog1.add(xField);
	    dialog1.add(new JLabel(" Y=  "));
	    yField = new CoordinateField(this, y) {
		public void setDoubleValue(double d) {
		    setY((int) Math.round(d * 1000));
		}

		public double getDoubleValue() {
		    return self.getY() / 1000d;
		}
	    };
	    dialog1.add(yField);
	    panel.add(dialog1);

	    // Build the second row (color button, Pollock index)

	    JPanel dialog3 = new JPanel();
	    colorButton = new JButton(I18n.loadBundle().getString("Pollock-ColorButton"));
	    colorButton.addActionListener(colorChooser);
	    dialog3.add(colorButton);
	    dialog3.add(new JLabel(I18n.loadBundle().getString("Pollock-Index")));
	    // The initial value is the effective index, so a special type shows its fixed 0, 1 or 2
	    // instead of the stored index.
	    indexField = new IndexField(this, getEffectiveIndex());
	    dialog3.add(indexField);
	    panel.add(dialog3);

	    // Build the third row (bitmap button)

	    JPanel bitmapPanel = new JPanel();
	    bitmapBox = new JCheckBox();
	    bitmapBox.setSelected(bitmapEnabled);
	    bitmapBox.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    passive = false;
		    // Only the buffer is invalidated, not the shape caches, since the bitmap affects the
		    // texture and not the shape.
		    Arabeske.workspace.bufferValid = false;
		    Arabeske.renderer.repaint();
		    // The flag is set after the repaint request; the repaint itself runs later on the
		    // event thread and sees the new value.
		    bitmapEnabled = bitmapBox.isSelected();
		}
	    });
	    bitmapPanel.add(bitmapBox);
	    bitmapPanel.add(new JLabel(I18n.loadBundle().getString("Pollock-Bitmap-Button")));
	    bitmapPanel.add(bitmap.getComponent());
	    // Applets cannot load files, so the bitmap row is not shown there.
	    if (!Arabeske.isApplet())
		panel.add(bitmapPanel);

	    // Build the fourth row (type)

	    JPanel dialog4 = new JPanel();
	    dialog4.add(new JLabel(I18n.loadBundle().getString("Pollock-Type")));
	    typePanel = new JPanel();
	    // Does nothing here because built is still false; the real build happens in the second
	    // call below.
	    refreshTypeOptions(null);

	    dialog4.add(typePanel);
	    panel.add(dialog4);

	    // Build the fifth row (symmetry)

	    JPanel dialog5 = new JPanel();
	    dialog5.add(new JLabel(I18n.loadBundle().getString("Pollock-Symmetry")));
	    symmetryBox = new JComboBox();
	    symmetryBox.addItem(I18n.loadBundle().getString("Pollock-Symmetry-Standard"));
	    symmetryBox.addItem(I18n.loadBundle().getString("Pollock-Symmetry-NoSym"));
	    symmetryBox.addItem(I18n.loadBundle().getString("Pollock-Symmetry-TransOnly"));
	    switch (symmetry) {
	    case 0:
		symmetryBox.setSelectedIndex(0);
		break;
	    case 1:
		symmetryBox.setSelectedIndex(1);
		break;
	    case 2:
		symmetryBox.setSelectedIndex(2);
		break;
	    }
	    // The listener is attached after the initial selection so restoring the saved value does
	    // not clear the cache.
	    symmetryBox.addItemListener(symmetryListener);
	    dialog5.add(symmetryBox);
	    panel.add(dialog5);

	    // Set the `built' flag
	    built = true;

	    // Repeated now that built is true, so the button gets its background and a readable text
	    // color.
	    setColor(color);

	    // Fills typePanel now that built is true; the first call returned early.
	    refreshTypeOptions(null);

	}

	return panel;
    }

    /**
     * @return the mode code 51.
     */
	
    public int getModeCode() {
	return 51;
    }

    /**
     * Get the string representation for this frame, to be used in
     * selection lists ComboBoxes and such.
     */

    public String toString() {

	// Nothing is shown while we are in default mode.
	if (usingDefaults)
	    return "";

	String result;

	// A disabled point is shown in brackets, e.g. "(Pollock [5] (250,0))".
	if (isEnabled())
	    result = "";
	else
	    result = "("; // Disabled.
			  // This simply adds brackets to the string.

	result += I18n.loadBundle().getString("Pollock-String");

	switch (type) {
	case -1: {
	    result += " [" + index + "] (" + x + "," + y + ")";
	    break;
	}
	case 1: {
	    result += I18n.loadBundle().getString("Pollock-String-Lines");
	    break;
	}
	case 0: {
	    result += I18n.loadBundle().getString("Pollock-String-Background");
	    break;
	}
	case 2: {
	    result += I18n.loadBundle().getString("Pollock-String-Groove");
	    break;
	}
	}

	if (!isEnabled())
	    result += ")";

	return result;
    }

    public int getKind() {
	return kind;
    }

    public void clearSelection() {
	marked = false;
    }
    
    /**
     * Sets a new x-coordinate in our Pollock Space.
     * 
     * @param x
     *            The new x-value in our Pollock Space.
     */

    protected void setX(int x) {
	this.x = x;

	if (built)
	    xField.setText(String.valueOf(x));

	// Assumes a workspace exists; calling this before one is created throws NullPointerException.
	Arabeske.workspace.modified = true;
	usingDefaults = false;
    }


    /**
     * Same for y-coordinate.
     */

    protected void setY(int y) {
	this.y = y;

	if (built)
	    yField.setText(String.valueOf(y));
	Arabeske.workspace.modified = true;
	usingDefaults = false;
    }

    protected void setColor(Color c) {
	color = c;

	if (built) {
	    colorButton.setBackground(c);
	    // Average channel brightness decides the label color: white (255) gives black text, a mid
	    // grey of 100 gives white.
	    if ((c.getRed() + c.getGreen() + c.getBlue()) / 3 > 127)
		colorButton.setForeground(Color.black);
	    else
		colorButton.setForeground(Color.white);
	}
    }


    protected int getX() {
	return x;
    }


    /**
     * @see #getX()
     */

    protected int getY() {
	return y;
    }

    public boolean isEnabled() {
	return enabled;
    }

    /**
     * This variant of setEnabled does not invoke clearCache.
     * 
     * @param b
     *            The enabled status to set.
     */

    public void setEnabled2(boolean b) {
	// Does not clear the cache; callers that need a redraw must call clearCache themselves.
	enabled = b;
	if (built)
	    enabledBox.setSelected(b);
    }

    /**
     * Sets the selection flag. Deselecting a controller in default mode resets
     * it; selecting it takes over the position of the last hit point.
     */
    public void setSelected(boolean b) {

	marked = b;

	// A point still in default mode is removed from its group when deselected.
	if (!b && usingDefaults)
	    reset();

	// Selecting takes over the last hit point from computeDistance, converted to model units (0.5
	// becomes 500).
	if (b && hitPoint != null) {
	    setX((int) Math.round(hitPoint.x * 1000));
	    setY((int) Math.round(hitPoint.y * 1000));
	}
    }

    /**
     * Set a new index value. This call does not touch our type.
     */

    protected void setIndex(int index) {
	this.index = index;
	if (built)
	    indexField.setText(String.valueOf(index));
	Arabeske.workspace.modified = true;
	usingDefaults = false;
    }

    /**
     * Returns a fixed index value if type != standard.
     */

    public int getEffectiveIndex() {
	switch (type) {
	case -1:
	    return index;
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

    protected void setType(int t) {
	type = t;

	// Until the panel is built the type is only stored.
	if (typeBox == null)
	    return;

	if (built)
	    switch (t) {
	    case -1:
		typeBox.setSelectedItem(I18n.loadBundle().getString("Pollock-Type-Standard"));
		break;
	    case 0:
		typeBox
			.setSelectedItem(I18n.loadBundle().getString("Pollock-Type-Background"));
		break;
	    case 1:
		typeBox.setSelectedItem(I18n.loadBundle().getString("Pollock-Type-Lines"));
		break;
	    case 2:
		typeBox.setSelectedItem(I18n.loadBundle().getString("Pollock-Type-Groove"));
		break;
	    }
    }

    protected void setSymmetry(int sym) {
	this.symmetry = sym;
	if (built)
	    switch (sym) {
	    case 0:
		symmetryBox.setSelectedItem(I18n.loadBundle().getString("Pollock-Symmetry-Standard"));
		break;
	    case 1:
		symmetryBox.setSelectedItem(I18n.loadBundle().getString("Pollock-Symmetry-NoSym"));
		break;
	    case 2:
		symmetryBox
			.setSelectedItem(I18n.loadBundle().getString("Pollock-Symmetry-TransOnly"));
		break;
	    }
    }

    /**
     * Rebuilds the type combo-box, offering only the special types that no
     * other member of the owning group has taken (or that we have ourselves).
     * Nothing is done when `other' is this instance or the panel is not built.
     */

    protected void refreshTypeOptions(PollockPattern other) {
	// Called when a group member changes type; the member that changed needs no rebuild.
	if (other == this) // don't self-remove
	    return;

	if (!built)
	    return;

	if (typeBox != null)
	    typePanel.remove(typeBox);

	typeBox = new JComboBox();
	typeBox.addItem(I18n.loadBundle().getString("Pollock-Type-Standard"));

	boolean availableBackground = true;
	boolean availableLines = true;
	boolean availableGroove = true;

	// To check availability of specials, we go through the list. If a
	// special has already been taken, we won't add the item.

	for (int i = 0; i < owner.patterns.size(); i++)
	{
	    PollockPattern cid = (PollockPattern) owner.patterns.elementAt(i);
	    // Our own type is counted too; the checks below add it back for ourselves.
	    if (cid.type == 0)
		availableBackground = false;
	    if (cid.type == 1)
		availableLines = false;
	    if (cid.type == 2)
		availableGroove = false;
	}

	if (this.type == 0 || availableBackground)
	    typeBox.addItem(I18n.loadBundle().getString("Pollock-Type-Background"));
	if (this.type == 1 || availableLines)
	    typeBox.addItem(I18n.loadBundle().getString("Pollock-Type-Lines"));
	if (this.type == 2 || availableGroove)
	    typeBox.addItem(I18n.loadBundle().getString("Pollock-Type-Groove"));

	// Select our own type in the new box.
	setType(type);

	// Apply the event listener, and put the box on the screen.
	typeBox.addItemListener(typeListener);
	typePanel.add(typeBox);
    }

    public Color getColor() {
	return color;
    }

    public Image getBitmap() {
	if (bitmapEnabled)
	    return bitmap.getImage();
	return null;
    }

    public void chooseBitmap() {
	if (Arabeske.isApplet())
	    return;
	bitmap.choose();
    }

    /**
     * Create a texture paint from the bitmap, scaled to the given window. The
     * paint is created once and cached.
     */

    public TexturePaint createTexturePaint(Rectangle w) {
	Image textureImage = getBitmap();

	// The bitmap is read first, but a disabled point never gets a texture.
	if (!isEnabled())
	    return null;

	if (textureImage == null)
	    return null;

	// The texture is built once per shape rebuild; draw() clears it whenever the shape is rebuilt,
	// so a window size change takes effect only after clearCache.
	if (texturePaint == null) {
	    // First, compute the size of a tile for the bitmap image from
	    // the size of the bitmap and the size of the window.

	    int tileW = (int) Arabeske.snap(w.width, textureImage
		    .getWidth(null));
	    int tileH = (int) Arabeske.snap(w.height, textureImage
		    .getHeight(null));

	    // A snapped size of 0 would make an empty image, so fall back to the bitmap size.
	    if (tileW == 0)
		tileW = textureImage.getWidth(null);

	    if (tileH == 0)
		tileH = textureImage.getHeight(null);

	    BufferedImage bi = new BufferedImage(textureImage
		    .getWidth(null), textureImage.getHeight(
		    null), BufferedImage.TYPE_INT_RGB);
	    Graphics2D big = bi.createGraphics();

	    BufferedImage tile = new BufferedImage(tileW, tileH,
		    BufferedImage.TYPE_INT_RGB);
	    Graphics2D tileg = tile.createGraphics();

	    big.drawImage(textureImage, null, null);

	    TexturePaint tp = new TexturePaint(bi, new Rectangle(0, 0,
		    textureImage.getWidth(null), textureImage
			    .getHeight(null)));

	    // Create a new image, with tileW and tileH as size. Fill it with
	    // our original one.
	    tileg.setPaint(tp);
	    tileg.fillRect(0, 0, tileW, tileH);

	    // Create an image covering the window including its offset.
	    BufferedImage tile2 = new BufferedImage(w.width + w.x, w.height
		    + w.y, BufferedImage.TYPE_INT_RGB);
	    Graphics2D tile2g = tile2.createGraphics();

	    // Scale the tile to the window size and move it to the window's
	    // position.
	    AffineTransform trf = AffineTransform.getScaleInstance(w.width
		    / (double) tileW, w.height / (double) tileH);
	    AffineTransform trf2 = AffineTransform.getTranslateInstance(
		    (double) w.x, (double) w.y);
	    // Scale first, then translate: a tile scaled to the window size is moved to the window's
	    // origin.
	    trf2.concatenate(trf);
	    tile2g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		    RenderingHints.VALUE_ANTIALIAS_ON);
	    tile2g.drawImage(tile, trf2, null);

	    // Create a new TexturePaint with the new data in the tile image.
	    tp = new TexturePaint(tile2, new Rectangle(0, 0, w.width + w.x,
		    w.height + w.y));
	    texturePaint = tp;
	}

	return texturePaint;
    }

    /**
     * Turn this controlling paint into its initial state.
     * Also, remove ourselves from the owning group.
     * @return true, always.
     */

    public boolean reset() {
	// Also unregisters the point from the drawables and its group; built and panel are cleared so
	// getPanel rebuilds later.
	passive = true;
	marked = false;
	enabled = false;
	bitmapEnabled = false;
	// setX and setY set usingDefaults to false and mark the workspace as modified, even during a
	// reset.
	setX(0);
	setY(0);
	Arabeske.drawables.removeElement(this);
	owner.patterns.removeElement(this);
	owner.patternRemoved(this);
	built = false;
	panel = null;
	return true;
    }

    public Painter getShape() {
	return shape;
    }

    /**
     * We have no individual options, hence we return null.
     * @return null.
     */

    public Handle getOptions() {
	return null;
    }

    protected double computeDistance(double sx, double sy) {
	// 1e20 acts as infinity so a passive point never wins a nearest-hit search.
	if (passive)
	    return 1e20;
	// Keeps the hit point for setSelected to copy.
	hitPoint = shape.nearest(sx, sy);
	if (hitPoint == null)
	    return 1e20;
	return hitPoint.distanceTo(sx, sy);
    }

    public double distanceTo(double sx, double sy) {
	if (passive)
	    return 1e20;
	else
	    return computeDistance(sx, sy);
    }

    /**
     * Moves this point to the given position, snapped to the grid, when the
     * renderer is in mode 50.
     * 
     * @return true if the position changed.
     */
    public boolean moveTo(double sx, double sy) {

	if (Arabeske.renderer.mode != 50)
	    return false;
	Arabeske.workspace.bufferValid = false;
	int x = this.x;
	int y = this.y;

	// Coordinates are in thousandths; 0.1234 becomes 123.4 before grid snapping and truncation to
	// int.
	int xx = (int) Arabeske.snap(sx * 1000, Arabeske.workspace.grid);
	int yy = (int) Arabeske.snap(sy * 1000, Arabeske.workspace.grid);
	// Hover moves keep the point in default mode, undoing the flag setX/setY just cleared.
	usingDefaults = true;

	if (xx == x && yy == y) // no real move
	    return false;
	else {
	    setX(xx);
	    setY(yy);
	    // Set again because setX and setY above clear it.
	    usingDefaults = true;
	    return true;
	}
    }

    /**
     * If the renderer is in mode 100001 or 52, switch back to mode 51,
     * clear the cache and refresh the workspace.
     */
    public boolean onRelease(double sx, double sy) {
	// Both release paths return the renderer to mode 51; only the order of refresh and clearCache
	// differs.
	if (Arabeske.renderer.mode == 100001) {
	    Arabeske.renderer.mode = 51;
	    clearCache();
	    Arabeske.workspace.refresh();
	    return true;
	}
	else if (Arabeske.renderer.mode == 52) {
	    Arabeske.renderer.mode = 51;
	    Arabeske.workspace.refresh();
	    clearCache();
	    return true;
	}
	return false;
    }

    public boolean onDrag(double sx, double sy) {
	int xx = (int) Arabeske.snap(sx * 1000, Arabeske.workspace.grid);
	int yy = (int) Arabeske.snap(sy * 1000, Arabeske.workspace.grid);
	int x = this.x;
	int y = this.y;
	// Dragging moves the point only in mode 52, which onPress enters.
	if (Arabeske.renderer.mode == 52) {
	    if (!(x == xx && y == yy)) {
		clearCache();
		setX(xx);
		setY(yy);
		passive = false;
		return true;
	    }
	    else
		return false;
	}
	else
	    return false;
    }

    /**
     * In mode 50, places the point at the pressed position and starts
     * dragging. In mode 51, starts dragging if the press is close to the
     * point, otherwise deselects.
     */
    public int onPress(double sx, double sy) {

	if (Arabeske.renderer.mode == 50) {
	    clearCache();
	    int xx = (int) Arabeske.snap(sx * 1000, Arabeske.workspace.grid);
	    int yy = (int) Arabeske.snap(sy * 1000, Arabeske.workspace.grid);
	    setX(xx);
	    setY(yy);
	    passive = false;
	    // After placing the point, the renderer changes to drag mode so the press can continue as
	    // a drag.
	    Arabeske.renderer.mode = 52;

	    return 1001;
	}

	else if (Arabeske.renderer.mode == 51) {
	    double x = getX() / 1000d;
	    double y = getY() / 1000d;
	    // Grab radius 0.03 in world units; a press farther away deselects everything.
	    if (Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y)) < 0.03d) {
		Arabeske.renderer.mode = 52;
		return 1001;
	    }
	    else
	    {
		Arabeske.deselect();
		Arabeske.renderer.mode = 100000;
		return 1003;
	    }
	}
	else
	    return 1002;
    }

    /**
     * Draw the shape of this controlling paint. The shape is rebuilt unless a
     * shape cached for the current view mode is available.
     * 
     * @param g
     *            The canvas to render onto.
     * @param cfg
     *            The current configuration.
     */

    public void draw(Canvas g, ConfigPanel cfg) {
	Rectangle z = g.bounds;
	double wx = x / 1000d;
	double wy = y / 1000d;

	// Flat, outline and preview modes share one cache; depth and shaded each have their own.
	if ((Arabeske.workspace.getViewMode().isFlat()
		|| Arabeske.workspace.getViewMode().isOutline() || Arabeske.workspace
		.getViewMode().isPreview())
		&& cachedFlatShape != null)
	    shape = cachedFlatShape;
	else if (Arabeske.workspace.getViewMode().isDepth() && cachedDepthShape != null)
	    shape = cachedDepthShape;
	else if (Arabeske.workspace.getViewMode().isShaded() && cachedShadedShape != null)
	    shape = cachedShadedShape;
	else {
	    HitPoint mark = new HitPoint(kind, wx, wy);
	    mark.owner = this;

	    // Clear the cached Texture Paint. This will recompute the texture.

	    texturePaint = null;

	    // shape may be a cached object from another mode; clearing it also clears that clone's
	    // contents.
	    shape.clear();

	    // Only a standard controller adds its own point.
	    if ((!usingDefaults ||
		Arabeske.workspace.getViewMode().isFlat() || Arabeske
		    .workspace.getViewMode().isOutline())
		&& type == -1)
		shape.add(mark);

	    // Degeneration modes:
	    // standard = the full symmetry group,
	    // no-sym = no symmetry transformation on this paint,
	    // trans-only = translations only.

	    if (enabled) {
		switch (symmetry) {
		case 0:
		    Arabeske.workspace.symmetryGroup.addShape(shape);
		    break;
		case 1:
		    Arabeske.workspace.symmetryGroup.withoutSymmetry().addShape(shape);
		    break;
		case 2:
		    Arabeske.workspace.symmetryGroup.translationsOnly().addShape(shape);
		    break;
		}
	    }

	    // Cache the shape for the current view mode.
	    if (Arabeske.workspace.getViewMode().isFlat() || Arabeske.workspace.getViewMode().isOutline() ||
		Arabeske.workspace.getViewMode().isPreview()) {
		cachedFlatShape = (Painter) shape
			.clone();
	    }
	    if (Arabeske.workspace.getViewMode().isDepth())
		cachedDepthShape = (Painter) shape.clone();
	    if (Arabeske.workspace.getViewMode().isShaded())
		cachedShadedShape = (Painter) shape.clone();
	}

	shape.draw(g, cfg);

	// Selected points are marked with a circle, except in the depth and
	// shaded modes.
	if (marked && !Arabeske.workspace.getViewMode().isDepth() &&
		!Arabeske.workspace.getViewMode().isShaded()) {
	    g.graphics.setColor(Color.red);

	    // Converts world coordinates to pixels, with the view center as origin and y pointing up;
	    // the 19-pixel circle is offset by 9 to center it on the point.
	    g.graphics.drawArc(z.x + z.width / 2 + (int) (wx * z.height / cfg.symmetryGroup.getScale())
		    - 9, z.y + z.height / 2
		    - (int) ((z.height / cfg.symmetryGroup.getScale()) * wy) - 9, 19, 19, 0, 360);
	}
    }

    /**
     * Drops all cached shapes and invalidates the workspace buffer.
     */

    public void clearCache() {
	Arabeske.workspace.bufferValid = false;
	cachedShadedShape = null;
	cachedDepthShape = null;
	cachedFlatShape = null;
    }

    /**
     * @return always false.
     */

    public boolean isLocked() {
	return false;
    }

    /**
     * Return a string description of the current instance.
     */
    public StringBuffer describe() {
	StringBuffer b = new StringBuffer("");
	// Default or passive points are not saved.
	if (passive || usingDefaults)
	    return b;

	b.append("    (Texture\n");

	if (!isEnabled())
	    b.append("        (Disabled)\n");

	b.append("        (X " + getX() + ")\n");
	b.append("        (Y " + getY() + ")\n");
	b.append("        (Colour "
		+ Integer.toHexString(color.getRGB() & 0xFFFFFF) + ")\n");
	b.append("        (Index " + index + ")\n");
	b.append("        (Type ");

	switch (type) {
	case -1: {
	    b.append("Standard");
	    break;
	}
	case 0: {
	    b.append("Background");
	    break;
	}

	case 1: {
	    b.append("Lines");
	    break;
	}

	case 2: {
	    b.append("Groove");
	    break;
	}
	}

	b.append(")\n");
	b.append("        (Degeneration ");

	switch (symmetry) {
	case 0:
	    b.append("Standard");
	    break;
	case 1:
	    b.append("No-Sym");
	    break;
	case 2:
	    b.append("Trans-Only");
	    break;
	}

	b.append(")\n");
	// The path is written hex-encoded so it stays a single token.
	if (!bitmap.getPath().equals(""))
	    b.append("        (Bitmap-Path "
		    + net.talleto.arabeske.util.TokenTree.toHex(bitmap.getPath())
		    + ")\n");
	if (!bitmapEnabled)
	    b.append("        (Bitmap-Disabled)\n");
	b.append("    )\n");

	return b;
    }

    /**
     * Set the bitmap enabled flag (whether the texture paint is rendered or not).
     */

    public void setBitmapEnabled(final boolean b) {
	bitmapEnabled = b;
	// Safe before the panel is built, since bitmapBox is null until then.
	if (bitmapBox != null)
	    bitmapBox.setSelected(b);
    }

    protected BitmapHolder getBitmapHolder() {
	return bitmap;
    }

} // End of PollockPattern class.
