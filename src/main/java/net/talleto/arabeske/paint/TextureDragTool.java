package net.talleto.arabeske.paint;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Observable;
import java.util.Observer;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.canvas.Canvas;
import net.talleto.arabeske.config.ConfigState;
import net.talleto.arabeske.undo.UndoAction;

/**
 * Places and drags a texture origin with the mouse. Arabeske.canvas.mode carries the state between
 * press, move and release.
 */
public class TextureDragTool {
    private final Texture model;

	private double lastX;
	private double lastY;

    public TextureDragTool(Texture texture) {
        model = texture;
        // Any change to the texture drops its caches and repaints the canvas.
        model.addObserver(new Observer() {
            @Override
			public void update(Observable object, Object argument) {
                model.update();
                Arabeske.settings.upToDate = false;
                Arabeske.canvas.redraw();
            }
        });
    }

	/**
	 *  Event forwarded when the mouse is being dragged.
	 *  Only reacts in mode 50; moves the texture origin to the rounded position.
	 *
	 * @param x world-space coordinates where the mouse was dragged to
	 * @param y world-space coordinates where the mouse was dragged to
	 * @return true if the origin was changed and repaint is required
	 */
	public boolean move(double x, double y) {
		if (Arabeske.canvas.mode != 50)
            return false;

		Arabeske.settings.upToDate = false;

		double newX = Arabeske.roundTo(x, Arabeske.settings.gridLinearStep);    // round to mesh
		double newY = Arabeske.roundTo(y, Arabeske.settings.gridLinearStep);

        // This is set before the early return, so the model is marked fresh even when the position
        // does not change.
        model.fresh = true;
        // Positions closer than 1e-5 count as unchanged, so no repaint is requested for them.
        if (Point2D.distance(model.getOriginX(), model.getOriginY(), newX, newY) < 1.e-5)
			return false;

		model.setOriginX(newX);
		model.setOriginY(newY);
        model.fresh = true;
		return true;
	}

	/**
	 * Event forwarded when the mouse is released.
	 *
	 * @param mouseX x coordinate for mouse event in world space
	 * @param mouseY y coordinate for mouse event in world space
	 * @return true if state of the model changed and repaint is required
	 */
	public boolean release(double mouseX, double mouseY) {
		// Mode 100001 returns to mode 51 without recording an undo step.
		if (Arabeske.canvas.mode == 100001) {
			Arabeske.canvas.mode = 51;
			Arabeske.settings.refresh();
			return true;
		}
		// Ends a drag with a single undo step that runs from the origin saved at press time to the
		// final origin, so the positions passed during the drag are not recorded.
		if (Arabeske.canvas.mode == 52) {

			Arabeske.canvas.mode = 51;
			Arabeske.settings.refresh();

			// Add an action for undo handling
			final double originX = model.getOriginX();
			final double originY = model.getOriginY();
			final double previousX = lastX;
			final double previousY = lastY;
			Arabeske.undoManager.execute(new UndoAction("Move texture") {
				private final double oldX = previousX;
				private final double oldY = previousY;
				private final double newX = originX;
				private final double newY = originY;

				@Override
				public void perform() {
					model.setOriginX(newX);
					model.setOriginY(newY);
				}

				@Override
				public void revert() {
					model.setOriginX(oldX);
					model.setOriginY(oldY);
				}
			});

			return true;
		}
		return false;
	}

	/**
	 *   Event forwarded when the mouse is moved.
	 *   Only reacts in mode 52; moves the texture origin to the rounded position.
	 *
	 * @return true if the origin was changed and repaint is required
	 */
	public boolean drag(double mouseX, double mouseY) {
		// These are rounded in every mode but used only in mode 52.
		double newX = Arabeske.roundTo(mouseX, Arabeske.settings.gridLinearStep);    // round to mesh
		double newY = Arabeske.roundTo(mouseY, Arabeske.settings.gridLinearStep);

		if (Arabeske.canvas.mode == 52) {
			if (Point2D.distance(model.getOriginX(), model.getOriginY(), newX, newY) < 1.e-5)
				return false;
			model.update();
			model.setOriginX(newX);
			model.setOriginY(newY);
			model.empty = false;
			return true;
		}
		return false;
	}

	/**
	 * Event to be forwarded to the model when the mouse is pressed.
	 *
	 * @param   mouseX    x coordinate for mouse event in world space
	 * @param   mouseY    y coordinate for mouse event in world space
	 * @return the event code generated (1001, 1002 or 1003)
	 */
	public int press(double mouseX, double mouseY) {
		// The old origin is saved first so that release can undo back to it; the origin then jumps
		// to the rounded press point and dragging starts (mode 52).
		if (Arabeske.canvas.mode == 50) {
			// place the texture origin at the pressed point
			model.update();
			lastX = model.getOriginX();
			lastY = model.getOriginY();
			model.setOriginX(Arabeske.roundTo(mouseX, Arabeske.settings.gridLinearStep));
			model.setOriginY(Arabeske.roundTo(mouseY, Arabeske.settings.gridLinearStep));
			model.empty = false;
			Arabeske.canvas.mode = 52;
			return 1001;
		} else if (Arabeske.canvas.mode == 51) {
			lastX = model.getOriginX();
			lastY = model.getOriginY();
			// A press within 0.03 world units of the origin grabs it. Any other press clears the
			// selection, enters mode 100000 and returns 1003.
			if (Point2D.distance(mouseX, mouseY, model.getOriginX(), model.getOriginY()) < 0.03) {
				// we've grabbed the axis
				Arabeske.canvas.mode = 52;
				return 1001;
			} else {
				Arabeske.clearSelection();
				Arabeske.canvas.mode = 100000;
				return 1003;
			}
		} else {
			// Any other mode changes nothing and returns 1002.
			return 1002;
		}
	}

	/**
	 * Draws the model into the given canvas, given a configuration.
	 */
	public void draw(Canvas canvas, ConfigState config) {
		double originX = model.getOriginX();
        double originY = model.getOriginY();
        model.updateTree(canvas);
        model.getPainter().applyCanvasConfig(canvas, config);
        // Draws a 19 px red circle centred on the origin (-9 offsets the corner), with y flipped
        // for screen space. Example: origin (0.5, 0.25), viewport (0,0,800,600), scale 2 gives
        // corner x 400+150-9=541 and y 300-75-9=216.
        if (model.active &&
                !Arabeske.settings.getModeState().isInterlace() &&
                !Arabeske.settings.getModeState().isFinal()) {
            canvas.graphics.setColor(Color.red);
            canvas.graphics.drawArc(
                    canvas.bounds.x + canvas.bounds.width / 2 + (int)
                    (originX * canvas.bounds.height / config.symmetryGroup.viewHeight(canvas.getZoom())) - 9,
                    canvas.bounds.y + canvas.bounds.height / 2 -
                    (int) (canvas.bounds.height / config.symmetryGroup.viewHeight(canvas.getZoom()) * originY) - 9,
                    19, 19, 0, 360);
        }
	}
}
