/*
 * Lets the user move either of two corner points of a background image, and draws that image under
 * the pattern. press picks a corner and records its old value, drag follows the pointer, and
 * release maps the point back to image pixels and records an undoable corner change. Canvas mode
 * carries the state between these calls: 40 idle, 41 for corner 1, 42 for corner 2. paint rebuilds
 * the filtered image and its transforms only when needed, and moveBackground relies on the
 * viewTransform that the rebuild leaves.
 */
package net.talleto.arabeske;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.FilteredImageSource;
import java.util.Observable;
import java.util.Observer;

import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.undo.UndoAction;

public class BackgroundDragTool {
    private BackgroundImage model = null;
    private AffineTransform imageTransform = null;
    private Rectangle bounds = null;
    private double zoom = 0.0;
    private Image image = null;

    /**
     * Set by the model observer and by size or zoom changes in paint; cleared at the end of
     * rebuildImage.
     */
    private boolean dirty = true;

    /* State */
    private double dragX, dragY;
    /**
     * Maps image pixels into pattern space, with corner 1 at the origin and corner 2 at the base
     * length; null until the first rebuild.
     */
    private AffineTransform viewTransform = null;

    private int anchorX, anchorY;

    /**
     * Movement during a drag is not tracked here; the corner changes only once, in release.
     */
    public boolean move(double x, double y) {
	return false;
    }

    /**
     * Only accepts a drag while a corner is picked (mode 41 or 42), as set by press.
     */
    public boolean drag(double x, double y) {
	if (Arabeske.canvas.mode != 41 && Arabeske.canvas.mode != 42)
	    return false;

	dragX = x;
	dragY = y;
	return true;
    }

    public boolean release(double x, double y) {
	if (Arabeske.canvas.mode != 41 && Arabeske.canvas.mode != 42)
	    return false;

	// The mode must still be 41 or 42 here, since moveBackground picks the corner by it; it
	// returns to 40 only afterwards.
	moveBackground(x, y);

	Arabeske.canvas.mode = 40;
	Arabeske.settings.refresh();
	Arabeske.settings.upToDate = false;
	return true;
    }

    private void moveBackground(double x, double y) {
	if (viewTransform == null)
	    return;

	// y is negated to enter the y-down space of viewTransform, which the screen transform after it
	// only scales and shifts; the inverse then gives image pixels.
	Point2D point = new Point2D.Double(x, -y);
	Point2D destPoint;

	try {
	    destPoint = viewTransform.inverseTransform(point, null);
	} catch (NoninvertibleTransformException e) {
	    return;
	}

	// The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
	final int toX = (int) destPoint.getX();
	final int toY = (int) destPoint.getY();
	// The anchor was captured in press, so undo restores the corner as it was before the drag.
	final int fromX = anchorX;
	final int fromY = anchorY;

	if (Arabeske.canvas.mode == 41)
	    Arabeske.undoManager.execute(new UndoAction("Move background") {
		    public void perform() {
			model.setCorner1X(toX);
			model.setCorner1Y(toY);
		    }

		    public void revert() {
			model.setCorner1X(fromX);
			model.setCorner1Y(fromY);
		    }
		});
	else
	    Arabeske.undoManager.execute(new UndoAction("Move background") {
		    public void perform() {
			model.setCorner2X(toX);
			model.setCorner2Y(toY);
		    }

		    public void revert() {
			model.setCorner2X(fromX);
			model.setCorner2Y(fromY);
		    }
		});
    }

    /**
     * Returns 1002 when the tool is not idle, and 1001 once a corner is taken.
     */
    public int press(double x, double y) {
	if (Arabeske.canvas.mode != 40)
	    return 1002;

	dragX = x;
	dragY = y;

	// Corner 1 wins when the press is nearer the origin than the base line's far end; with base
	// length 1 and angle 0 the far end is (1, 0), so (0.3, 0) takes corner 1 and the tie at (0.5,
	// 0) takes corner 2.
	if (Point.distance(x, y, 0.0, 0.0) <
	    Point.distance(x, y,
			   Arabeske.settings.symmetryGroup.getBaseLength() * Math.cos(Arabeske.settings.symmetryGroup.getBaseAngle()),
			   Arabeske.settings.symmetryGroup.getBaseLength() * Math.sin(Arabeske.settings.symmetryGroup.getBaseAngle()))) {
	    Arabeske.canvas.mode = 41;
	    anchorX = model.getCorner1X();
	    anchorY = model.getCorner1Y();
	} else {
	    Arabeske.canvas.mode = 42;
	    anchorX = model.getCorner2X();
	    anchorY = model.getCorner2Y();
	}

	return 1001;
    }

    public double hitDistance(double x, double y) {
	return 1.0E20;
    }

    /**
     * Draws nothing unless in edit, draw or place mode, an image is loaded and the model is
     * enabled.
     */
    public void paint(Canvas canvas, ConfigState config) {
	if (!config.getModeState().isBlueprint()
	    && !config.getModeState().isPreview()
	    && !config.getModeState().isHelp())
	    return;

	if (model.getImageHolder().getImage() == null)
	    return;

	if (!model.isEnabled())
	    return;

	if (bounds == null
	    || bounds.height != canvas.bounds.height
	    || bounds.width != canvas.bounds.width) {
	    bounds = new Rectangle(canvas.bounds);
	    dirty = true;
	}

	if (zoom != canvas.getZoom()) {
	    zoom = canvas.getZoom();
	    dirty = true;
	}

	// image and imageTransform stay null until the first rebuild, so it must run before drawImage.
	if (dirty)
	    rebuildImage(canvas, config);

	((Graphics2D) canvas.graphics).drawImage(image, imageTransform, null);

	// The red handle follows the pointer, joined by a line to a white ring at the base line's far
	// end, both turned by the line's angle from the base direction.
	if (canvas.mode == 41) {
	    double start_x = dragX;
	    double start_y = dragY;
	    double end_x = config.symmetryGroup.getBaseLength() * Math.cos(config.symmetryGroup.getBaseAngle());
	    double end_y = config.symmetryGroup.getBaseLength() * Math.sin(config.symmetryGroup.getBaseAngle());

	    drawLine(canvas, start_x, start_y, end_x, end_y);
	    drawHandle(canvas, start_x, start_y,
		       computeAngle(start_x, start_y, end_x, end_y, config), true,
		       config);
	    drawRing(canvas, end_x, end_y,
		     computeAngle(start_x, start_y, end_x, end_y, config), false,
		     config);
	}

	if (canvas.mode == 42) {
	    double start_x = dragX;
	    double start_y = dragY;

	    drawLine(canvas, 0.0, 0.0, start_x, start_y);
	    drawHandle(canvas, 0.0, 0.0,
		       computeAngle(0.0, 0.0, start_x, start_y, config), false,
		       config);
	    drawRing(canvas, start_x, start_y,
		     computeAngle(0.0, 0.0, start_x, start_y, config), true,
		     config);
	}
    }

    private void rebuildImage(Canvas canvas, ConfigState config) {
	/* translation */
	AffineTransform t0 = AffineTransform.getTranslateInstance(-model.getCorner1X(),
								  -model.getCorner1Y());

	/* scaling */
	double s1 = config.symmetryGroup.getBaseLength()
	    / Point2D.distance(model.getCorner1X(), model.getCorner1Y(),
			       model.getCorner2X(), model.getCorner2Y());
	// The scale makes the corner distance equal the base length: corners (0, 0) and (300, 400) are
	// 500 pixels apart, so base length 1 gives 0.002.
	AffineTransform t1 = AffineTransform.getScaleInstance(s1, s1);

	/* rotation */
	AffineTransform t2 = AffineTransform.getRotateInstance(Math.atan2(-model.getCorner2Y()+model.getCorner1Y(), model.getCorner2X() - model.getCorner1X())
							       - config.symmetryGroup.getBaseAngle());

	// The rotation is the corner line's angle, with image y taken as up, minus the base angle;
	// concatenating this way applies translate first, then scale, then rotation.
	t2.concatenate(t1);
	t2.concatenate(t0);
	viewTransform = t2;

	/* same as normal view transform */
	AffineTransform t3 = AffineTransform.getScaleInstance(1.0 / config.symmetryGroup.viewHeight(canvas.getZoom()),
							      1.0 / config.symmetryGroup.viewHeight(canvas.getZoom()));
	// t3 and t4 scale one pattern unit to width / viewHeight pixels on both axes, e.g. 200 for
	// width 800 and view height 4; t5 puts the origin at the canvas centre.
	AffineTransform t4 = AffineTransform.getScaleInstance(canvas.bounds.width, canvas.bounds.width);
	AffineTransform t5 = AffineTransform.getTranslateInstance(canvas.bounds.x + canvas.bounds.width / 2.0,
								  canvas.bounds.y + canvas.bounds.height / 2.0);
	t5.concatenate(t4);
	t5.concatenate(t3);

	imageTransform = t5;
	// imageTransform is the same object as t5, so image points pass through viewTransform first,
	// then the screen steps.
	imageTransform.concatenate(viewTransform);

	GammaFilter filter = new GammaFilter(model.getGamma());
	Panel c = new Panel();
	image = c.createImage(new FilteredImageSource(model.getImageHolder().getImage().getSource(), filter));

	MediaTracker tracker = new MediaTracker(c);
	tracker.addImage(image, 0);

	try {
	    // Blocks until the filtered image is fully produced; an interrupted wait is ignored and
	    // dirty is still cleared.
	    tracker.waitForID(0);
	} catch (Exception e) {
	    /* ignored */
	}

	dirty = false;
    }

    private double computeAngle(double x1, double y1, double x2, double y2, ConfigState config) {
	return Math.atan2(y2 - y1, x2 - x1) - config.symmetryGroup.getBaseAngle();
    }

    private void drawLine(Canvas canvas, double x1, double y1, double x2, double y2) {
	canvas.graphics.setColor(Color.white);

	canvas.drawLine(x1, y1, x2, y2);
    }

    /**
     * Long spokes every rotation angle from 0, and spokes 0.7 as long every reflection angle from
     * the base angle; a rotation angle of pi/2 gives four long spokes.
     */
    private void drawHandle(Canvas canvas, double x, double y, double rotation, boolean active, ConfigState config) {
	canvas.graphics.setColor(active ? Color.red : Color.white);

	double length = active ? 0.3 : 0.2;

	for (double t = 0.0; t < 2.0 * Math.PI; t += config.symmetryGroup.getRotationAngle())
	    canvas.drawLine(x, y,
		     x + length * Math.cos(rotation + t),
		     y + length * Math.sin(rotation + t));

	for (double t = config.symmetryGroup.getBaseAngle(); t < 2.0 * Math.PI; t += config.symmetryGroup.getReflectionAngle())
	    canvas.drawLine(x, y,
		     x + length * 0.7 * Math.cos(rotation + t),
		     y + length * 0.7 * Math.sin(rotation + t));
    }

    private void drawRing(Canvas canvas, double x, double y, double rotation, boolean active, ConfigState config) {
	canvas.graphics.setColor(active ? Color.red : Color.white);

	double length = active ? 0.3 : 0.2;

	for (double t = config.symmetryGroup.getSecondaryAngle(); t < 2.0 * Math.PI; t += config.symmetryGroup.getSecondaryAngleStep())
	    canvas.drawLine(x, y,
		     x + length * Math.cos(rotation + t),
		     y + length * Math.sin(rotation + t));
    }

    public BackgroundDragTool(BackgroundImage model) {
	this.model = model;

	// Any model change forces a rebuild on the next paint, marks the settings out of date and
	// repaints.
	this.model.addObserver(new Observer() {
		public void update(Observable o, Object arg) {
		    dirty = true;
		    Arabeske.settings.upToDate = false;
		    Arabeske.canvas.redraw();
		}
	    });
    }
}
