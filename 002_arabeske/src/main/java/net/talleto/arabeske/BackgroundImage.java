/*
 * Holds a background bitmap that is laid onto the drawing through two control points given in
 * image pixels, and builds the Swing panel that edits them. Text fields, the gamma slider, image
 * loads and mouse drags all go through the setC1X-style setters, which mirror the value into its
 * field, flag the configuration as modified and set the dirty flag. paint rebuilds the transform
 * and a gamma-filtered copy of the bitmap only when dirty, or when the canvas size or zoom
 * changed, then draws that cached copy. A press picks which point a release moves, and moving
 * inverts the cached transform, so paint must have run once before drags have any effect.
 */
package net.talleto.arabeske;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.FilteredImageSource;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talleto.arabeske.config.ConfigPanel;
import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.TokenTree;

public class BackgroundImage implements Drawable {
    
    private int index;
    
    // Image-related stuff.
    protected BitmapHolder imageLoader = null;
    /**
     * Image pixel that updateTransform translates to the drawing origin.
     */
    private Point2D.Double c1Point = null;
    /**
     * The distance and direction from c1 to this point set the scale and rotation in
     * updateTransform.
     */
    private Point2D.Double c2Point = null;
    /**
     * Stays 1.0 until setGamma is first called; the slider's initial 50 does not call it.
     */
    private double gamma = 1.0;
    
    // Last mouse position.
    private double mouseX;
    /**
     * Position recorded by a press with tool 40 or a drag with tool 41 or 42; paint draws the
     * guide lines from it.
     */
    private double mouseY;
    
    // The GUI component.
    private JPanel panel = null;
    protected JCheckBox enabledBox = null;
    private JTextField c1XField;
    private JTextField c1YField;
    private JTextField c2XField;
    private JTextField c2YField;
    private JSlider gammaSlider = null;

    // Cached transform to be used in on-screen display.
    private AffineTransform transform = null;
    /**
     * Gamma-filtered copy of the bitmap, rebuilt by updateTransform and drawn by paint.
     */
    private Image image = null;
    private boolean dirty = true;
    /**
     * Maps image pixels straight to screen pixels; transform alone stops at drawing units.
     */
    private AffineTransform imageTransform = null;
    private Rectangle cachedBounds = null;
    /**
     * Starts at 0.0, so the first paint under any nonzero zoom also marks the cache dirty.
     */
    private double lastScale = 0.0;
    
    /**
     * With withLoadImage false no initial load happens and both control points stay at (0,0) until
     * an image arrives through the button.
     */
    protected BackgroundImage(int anIndex, boolean withLoadImage) {
    
        this.index = anIndex;
        c1Point = new Point2D.Double(0, 0);
        c2Point = new Point2D.Double(0, 0);
        
        imageLoader = new BitmapHolder();
        
        /* Create the panel. */
        panel = new JPanel();
        panel.setBorder(new TitledBorder(
                I18n.loadBundle().getString("BgImage-PanelTitle")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Whether or not the image tool is enabled.
        JPanel done = new JPanel();
        done.add(new JLabel(I18n.loadBundle().getString("BgImage-Enabled")));
        enabledBox = new JCheckBox();
        enabledBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Arabeske.config.upToDate = false;
                Arabeske.toolPanel.redraw();
            }
        });
        done.add(enabledBox);
        // Selected from the start, so paint draws the image as soon as one is loaded.
        enabledBox.setSelected(true);
        panel.add(done);

        // File choosing button.
        panel.add(imageLoader.getButton());

        /* Build the gamma slider. */
        JPanel bpanel = new JPanel();
        bpanel.add(new JLabel("Gamma"));
        // Range 0 to 100 starting at 50; setGamma turns the value into the gamma exponent.
        gammaSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
        gammaSlider.setSize(150, gammaSlider.getHeight());
        gammaSlider.setMajorTickSpacing(50);
        gammaSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setGamma(gammaSlider.getValue());
                Arabeske.config.upToDate = false;
                Arabeske.toolPanel.redraw();
            }});
        bpanel.add(gammaSlider);
        panel.add(bpanel);

        /* Control point buttons. */
        ActionListener c1xAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Any tool other than 0 is switched to 40 when a field is confirmed. Text that
                // does not parse writes the current coordinate back, e.g. "abc" over c1 x of 12.0
                // shows "12" again.
                if(Arabeske.toolPanel.currentTool != 0) {
                    Arabeske.toolPanel.currentTool = 40;
                }
                try {
                    setC1X(Integer.parseInt(c1XField.getText().toString().trim()));
                } catch (NumberFormatException exception) {
                    setC1X((int) c1Point.x);
                }
                Arabeske.config.upToDate = false;
                Arabeske.toolPanel.redraw();
            }
        };
        ActionListener c1yAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(Arabeske.toolPanel.currentTool != 0) {
                    Arabeske.toolPanel.currentTool = 40;
                }
                try {
                    setC1Y(Integer.parseInt(c1YField.getText().toString().trim()));
                } catch (NumberFormatException exception) {
                    setC1Y((int) c1Point.y);
                }
                Arabeske.config.upToDate = false;
                Arabeske.toolPanel.redraw();
            }
        };
        ActionListener c2xAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(Arabeske.toolPanel.currentTool != 0) {
                    Arabeske.toolPanel.currentTool = 40;
                }
               try {
                    setC2X(Integer.parseInt(c2XField.getText().toString().trim()));
                } catch (NumberFormatException exception) {
                    setC2X((int) c2Point.x);
                }
                Arabeske.config.upToDate = false;
                Arabeske.toolPanel.redraw();
            }
        };
        ActionListener c2yAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(Arabeske.toolPanel.currentTool != 0) {
                    Arabeske.toolPanel.currentTool = 40;
                }
                try {
                    setC2Y(Integer.parseInt(c2YField.getText().toString().trim()));
                } catch (NumberFormatException exception) {
                    setC2Y((int) c2Point.y);
                }
                Arabeske.config.upToDate = false;
                Arabeske.toolPanel.redraw();
            }
        };

        JPanel c1Panel = new JPanel();
        c1Panel.add(new JLabel(I18n.loadBundle().getString("BgImage-C1X")));
        c1XField = new JTextField(String.valueOf((int)c1Point.x), 4);
        c1XField.addActionListener(c1xAction);
        c1XField.addFocusListener(new FocusHandler());
        c1Panel.add(c1XField);
        c1Panel.add(new JLabel(" Y=  "));
        c1YField = new JTextField(String.valueOf((int)c1Point.y), 4);
        c1YField.addActionListener(c1yAction);
        c1YField.addFocusListener(new FocusHandler());
        c1Panel.add(c1YField);
        panel.add(c1Panel);
        
        JPanel c2Panel = new JPanel();
        c2Panel.add(new JLabel(I18n.loadBundle().getString("BgImage-C2X")));
        c2XField = new JTextField(String.valueOf((int)c2Point.x), 4);
        c2XField.addActionListener(c2xAction);
        c2XField.addFocusListener(new FocusHandler());
        c2Panel.add(c2XField);
        c2Panel.add(new JLabel(" Y=  "));
        c2YField = new JTextField(String.valueOf((int)c2Point.y), 4);
        c2YField.addActionListener(c2yAction);
        c2YField.addFocusListener(new FocusHandler());
        c2Panel.add(c2YField);
        panel.add(c2Panel);

        /* Add a listener for image loads. */
        imageLoader.addLoadListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(imageLoader.load()) {
                    setC1X(imageLoader.getImage().getWidth(null)/2);
                    setC1Y(imageLoader.getImage().getHeight(null)/2);
                    setC2X(imageLoader.getImage().getWidth(null));
                    setC2Y(0);
                    Arabeske.config.upToDate = false;
                    markDirty();
                    Arabeske.toolPanel.redraw();
                }
            }
        });


        // Everything after this only runs when the caller asked for an immediate load.
        if(!withLoadImage) return;
        
        imageLoader.load();
        
        // A failed load leaves both control points at (0,0).
        if(imageLoader.getImage() == null) return;
        
        /* Set the u,v points to fit the entire image. */
        setC1X((int)(imageLoader.getImage().getWidth(null)/2.0));
        setC1Y((int)(imageLoader.getImage().getHeight(null)/2.0));
        setC2X(imageLoader.getImage().getWidth(null));
        setC2Y(0);
    }

    protected void setGamma(int value) {
        // Maps slider 0..100 onto (v+1)/101·3: 0 gives about 0.0297, 50 gives 1.5, 100 gives 3.0,
        // so the value is never zero.
        gamma = (value+1)/101.0*3;
        gammaSlider.setValue(value);
        Arabeske.config.modified = true;
        dirty = true;
    }

    /**
     * Setters do not redraw; each caller triggers Arabeske.toolPanel.redraw itself where needed.
     */
    protected void setC1X(int value) {
        c1Point.x = value;
        c1XField.setText(String.valueOf(value));
        Arabeske.config.modified = true;
        dirty = true;
    }

    protected void setC1Y(int value) {
        c1Point.y = value;
        c1YField.setText(String.valueOf(value));
        Arabeske.config.modified = true;
        dirty = true;
        dirty = true;
    }

    protected void setC2X(int value) {
        c2Point.x = value;
        c2XField.setText(String.valueOf(value));
        Arabeske.config.modified = true;
        dirty = true;
    }

    protected void setC2Y(int value) {
        c2Point.y = value;
        c2YField.setText(String.valueOf(value));
        Arabeske.config.modified = true;
        dirty = true;
    }

    protected void markDirty() {
        dirty = true;
    }

    public void reload() {
        // Reload the image.
        imageLoader.reload();
        
        // Mark the cache as dirty to cause it to recompute.
        markDirty();
    }

    public boolean adjustToPoint(double x, double y) {
        return false;
    }

    /**
     * Records the position only while a control point is being dragged (tool 41 or 42), and
     * reports whether it did.
     */
    public boolean onMouseDrag(double x, double y) {
        if(Arabeske.toolPanel.currentTool != 41 &&
           Arabeske.toolPanel.currentTool != 42) {
            return false;
        }
        this.mouseX = x;
        this.mouseY = y;
        return true;
    }

    /**
     * On release the chosen point jumps to the release position, the tool returns to 40, and the
     * configuration is refreshed and marked stale.
     */
    public boolean onMouseUp(double x, double y) {

        if(Arabeske.toolPanel.currentTool != 41 &&
           Arabeske.toolPanel.currentTool != 42) {
            return false;
        }

        this.moveControlPoint(x, y);

        Arabeske.toolPanel.currentTool = 40;

        Arabeske.config.refresh();
        Arabeske.config.upToDate = false;
        return true;
    }

    private void moveControlPoint(double x, double y) {
        /* Move a control point. */
        if(this.transform == null) return;

        // y is negated before inverting, matching the sign flip on the y difference in the
        // rotation angle of updateTransform.
        Point2D.Double local = new Point2D.Double(x, -y);
        Point2D relative = null;
        try {
            relative = this.transform.inverseTransform(local, null);
        } catch (NoninvertibleTransformException e1) {
            return;
        }
        // Inverted coordinates are truncated to whole image pixels.
        if(Arabeske.toolPanel.currentTool == 41) { // moving c1
            this.setC1X((int)relative.getX());
            this.setC1Y((int)relative.getY());
        } else { // Moving c2.
            this.setC2X((int)relative.getX());
            this.setC2Y((int)relative.getY());
        }
    }

    public int onMouseDown(double x, double y) {
        // With tool 40 a press picks c1 (41) when nearer the origin than the tip of the unit
        // vector, else c2 (42): with unit length 1 and angle 0 the tip is (1,0), and a press at
        // (0.4,0) is 0.4 from the origin against 0.6 from the tip, so c1 is picked. Returns 1001
        // when tool 40 was active, 1002 otherwise.
        if(Arabeske.toolPanel.currentTool == 40) {

            this.mouseX = x;
            this.mouseY = y;

            /* Change the tool. */
            if(Point.distance(x, y, 0.0, 0.0) <
               Point.distance(x, y, 
                              Arabeske.config.symmetryGroup.unitLength()*
                              Math.cos(Arabeske.config.symmetryGroup.unitAngle()),
                              Arabeske.config.symmetryGroup.unitLength()*
                              Math.sin(Arabeske.config.symmetryGroup.unitAngle()))) {
                Arabeske.toolPanel.currentTool = 41;
            } else {
                Arabeske.toolPanel.currentTool = 42;
            }
            
            return 1001;
        }
        return 1002;
    }

    public double distanceTo(double x, double y) {
        return 1e20;
    }

    public JPanel buildPanel() {
        return this.panel;
    }

    public Handle getPath() { return null; }

    public net.talleto.arabeske.paint.Painter getHandle() {
        return null;
    }

    /**
     * Draws nothing unless the mode is 'b', 'p' or 'h', an image is loaded and the enabled box is
     * ticked.
     */
    public void paint(net.talleto.arabeske.canvas.Canvas c, ConfigPanel conf) {
        // Only draw the image in the 'b', 'p' and 'h' modes.
        if(!(conf.getMode() == 'b' || 
             conf.getMode() == 'p' ||
             conf.getMode() == 'h')) {
            return;
        }

        /* If we haven't loaded our image yet, do nothing. */
        if(this.imageLoader.getImage() == null) return;

        /* If this image isn't selected, do nothing. */
        if(!enabledBox.isSelected()) return;
        
        // Check if the cached dimensions have changed.
        if(this.cachedBounds == null ||
           this.cachedBounds.height != c.bounds.height ||
           this.cachedBounds.width != c.bounds.width) {
            // Copies the bounds so later changes to c.bounds still register as a difference on the
            // next paint.
            this.cachedBounds = new Rectangle(c.bounds);
            this.dirty = true;
        }

        if(this.lastScale != Arabeske.config.zoom) {
            this.lastScale = Arabeske.config.zoom;
            this.dirty = true;
        }

        // If we're dirty, recompute the transform.
        if(this.dirty) updateTransform(c, conf);

        ((Graphics2D)c.graphics).drawImage(image, imageTransform, null);
        
        // Mode 41 draws a line from the mouse to the unit tip, a large red handle at the mouse and
        // a small white arc at the tip; mode 42 draws from the origin to the mouse, a small white
        // handle at the origin and a large red arc at the mouse.
        if(c.mode == 41) {
            double x = this.mouseX;
            double y = this.mouseY;
            double ux = conf.symmetryGroup.unitLength()*
                Math.cos(conf.symmetryGroup.unitAngle());
            double uy = conf.symmetryGroup.unitLength()*
                Math.sin(conf.symmetryGroup.unitAngle());
            drawLine(c, x, y, ux, uy);
            drawHandle(c, x, y, computeAngle(x,y,ux,uy,conf), true, conf);
            drawArc(c, ux, uy, computeAngle(x,y,ux,uy,conf), false, conf);
        }
        if(c.mode == 42) {
            double x = this.mouseX;
            double y = this.mouseY;
            drawLine(c, 0.0, 0.0, x, y);
            drawHandle(c, 0.0, 0.0, computeAngle(0.0,0.0,x,y,conf),false, conf);
            drawArc(c, x, y, computeAngle(0.0,0.0,x,y,conf), true, conf);
        }
    }

    private double computeAngle(double x1, double y1, double x2, double y2, ConfigPanel conf) {
        // Direction of the segment from (x1,y1) to (x2,y2), measured from the symmetry group's
        // unit angle.
        return Math.atan2(y2-y1,x2-x1) - conf.symmetryGroup.unitAngle();
    }

    private void drawLine(net.talleto.arabeske.canvas.Canvas c, double x1, double y1, double x2, double y2) {
        c.graphics.setColor(Color.white);
        c.drawLine(x1,y1,x2,y2);
    }

    /**
     * Spokes of length 0.3 when big, else 0.2, every spokeStep radians, then inner spokes at 70%
     * of that length from unitAngle every innerSpokeStep; both steps must be positive for the
     * loops to end.
     */
    private void drawHandle(net.talleto.arabeske.canvas.Canvas c, double x, double y, double angle, boolean big, ConfigPanel conf) {
        c.graphics.setColor(big ? Color.red : Color.white);
        double r = big ? 0.3 : 0.2;
        for(double d=0.0; d<2*Math.PI; d+= conf.symmetryGroup.spokeStep()) {
            c.drawLine(x,y,x+r*Math.cos(angle+d),y+r*Math.sin(angle+d));
        }
        for(double d=conf.symmetryGroup.unitAngle(); d<2*Math.PI; d+= conf.symmetryGroup.innerSpokeStep()) {
            c.drawLine(x,y,x+r*.70*Math.cos(angle+d),y+r*.70*Math.sin(angle+d));
        }
    }

    /**
     * Spokes of length 0.3 when up, else 0.2, from arcStart in steps of arcStep up to 2π; arcStep
     * must be positive for the loop to end.
     */
    private void drawArc(net.talleto.arabeske.canvas.Canvas c, double x, double y, double angle, boolean up, ConfigPanel conf) {
        c.graphics.setColor(up ? Color.red : Color.white);
        double r = up ? 0.3 : 0.2;
        for(double d=conf.symmetryGroup.arcStart(); d<2*Math.PI; d+= conf.symmetryGroup.arcStep()) {
            c.drawLine(x,y,x+r*Math.cos(angle+d),y+r*Math.sin(angle+d));
        }
    }

    public int getIndex() { return this.index; }

    public boolean isBezierEnabled() {
        return false;
    }

    /**
     * A disabled image's list name is wrapped in parentheses.
     */
    public String toString() {
        String name = 
            enabledBox.isSelected() ? 
            "" : "(";
        name += I18n.loadBundle().getString("BgImage-ListName");
        name += enabledBox.isSelected() ? 
            "" : ")";
        return name;
    }

    /**
     * The image path is hex-encoded through TokenTree.toHex, gamma is written as a double and the
     * four coordinates are truncated to int.
     */
    public StringBuffer toSexp() {
        StringBuffer sb = new StringBuffer("");

        sb.append("    (Background-Image\n");
        sb.append("        (Path " + 
                  TokenTree.toHex(this.imageLoader.getPath())
                  + ")\n");
        sb.append("        (Gamma " + gamma + ")\n");
        sb.append("        (C1-x " + (int)c1Point.x + ")\n");
        sb.append("        (C1-y " + (int)c1Point.y + ")\n");
        sb.append("        (C2-x " + (int)c2Point.x + ")\n");
        sb.append("        (C2-y " + (int)c2Point.y + ")\n");
        sb.append("    )\n");

        return sb;
    }

    public void setActive(boolean val) {
    }

    /**
     * Clears BgImageTool.current and drops this object from Arabeske.objects; reports success in
     * every case.
     */
    public boolean remove() {
        BgImageTool.current = null;
        Arabeske.objects.removeElement(this);
        return true;
    }

    public void deactivate() {}

    public void clearCache() {
    }

    public int getKind() { return 40; }

    /**
     * transform is R·S·T: a point first moves so c1 sits at the origin, then scales so |c2−c1|
     * equals unitLength, then rotates by atan2(c1.y−c2.y, c2.x−c1.x) minus unitAngle. With
     * c1=(200,150), c2=(400,0) and unit length 1 the scale is 1/250 and the angle is about 0.6435
     * minus unitAngle.
     */
    private void updateTransform(net.talleto.arabeske.canvas.Canvas c, ConfigPanel conf) {
        AffineTransform translate = 
            AffineTransform.getTranslateInstance(-c1Point.x, -c1Point.y);
        double scale = conf.symmetryGroup.unitLength()/
            Math.sqrt((c1Point.x-c2Point.x)*(c1Point.x-c2Point.x) +
                      (c1Point.y-c2Point.y)*(c1Point.y-c2Point.y));
        AffineTransform s =
            AffineTransform.getScaleInstance(scale, scale);
        transform =
            AffineTransform.getRotateInstance(
                Math.atan2(-c2Point.y+c1Point.y,c2Point.x-c1Point.x)
                - conf.symmetryGroup.unitAngle());
        transform.concatenate(s);
        transform.concatenate(translate);

        // Screen mapping is centre translation · canvas width · 1/viewSize, so a drawing unit
        // covers width/viewSize pixels, e.g. 800/4 = 200 pixels with the point (0,0) at the canvas
        // centre.
        AffineTransform inverse = 
            AffineTransform.getScaleInstance(1.0/conf.symmetryGroup.viewSize(),
                                             1.0/conf.symmetryGroup.viewSize());
        // Scale by the width of the canvas.
        AffineTransform quartertransform =
            AffineTransform.getScaleInstance(c.bounds.width,
                                             c.bounds.width);
        AffineTransform toscreenspace =
            AffineTransform.getTranslateInstance((double)c.bounds.x+
                                                 (double)c.bounds.width/2.0,
                                                 (double)c.bounds.y+
                                                 (double)c.bounds.height/2.0);
        toscreenspace.concatenate(quartertransform);
        toscreenspace.concatenate(inverse);

        // imageTransform is the same object as toscreenspace, so appending transform applies it
        // first to each image pixel.
        imageTransform = toscreenspace;
        imageTransform.concatenate(transform);

        // A new filter is built on each rebuild so the current gamma is used.
        GammaFilter imageFilter = new GammaFilter(this, gamma);

        // Finally, apply the gamma correction and render.
        Panel p = new Panel();
        // A throwaway AWT Panel creates the filtered image, and a MediaTracker blocks until it is
        // produced, so drawImage never sees a half-built copy; any exception from waiting is
        // ignored.
        image =
            p.createImage(new FilteredImageSource(imageLoader.getImage().getSource(),
                                                  imageFilter));
        MediaTracker me =
            new MediaTracker(p);
        me.addImage(image, 0);
        try {
            me.waitForID(0);
        } catch (Exception e) {}
        
        // Cleared only after the image and transform are both rebuilt.
        dirty = false;
    }
}
