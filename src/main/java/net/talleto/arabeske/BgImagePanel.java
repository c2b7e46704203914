/*
 * Builds the background image editor for a BackgroundImage model and keeps the controls and the
 * model in step. Listeners turn user edits into undo actions, and an observer on the model writes
 * changed values back into the controls. The shared updating flag is set while that observer runs,
 * so listeners that check it ignore the events the write-back causes. Cached corners and the
 * cached slider position let the observer touch only the controls whose value changed.
 */
package net.talleto.arabeske;

import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import net.talleto.arabeske.i18n.I18n;
import net.talleto.arabeske.util.ImageModel;
import net.talleto.arabeske.util.PathChooser;

/**
 * Panel for editing a BackgroundImage: an enabled checkbox, the image path, a gamma slider and the two
 * corner coordinates. User edits go through the undo manager, and an observer pushes model changes
 * back into the controls.
 */
public class BgImagePanel extends JPanel {

    private JCheckBox enabledBox = null;
    private BgImageCoordField c1xField, c1yField, c2xField, c2yField;
    /**
     * Last known corner values, written by the observer and by the corner fields through the
     * static setters. They start at 0, so the first observer pass rewrites any field whose model
     * corner is nonzero.
     */
    private int c1x, c1y, c2x, c2y;
    /**
     * Slider position last pushed by the observer, held on the 0..100 slider scale rather than as
     * a gamma; it also starts at 0.
     */
    private int gamma;
    private JSlider gammaSlider = null;
    private PathChooser imageEditor = null;

    private ImageModel target;
    private final BackgroundImage model;

    /**
     * Set only while the model observer writes into the controls; listeners return early while it
     * is set.
     */
    private boolean updating = false;

    public BgImagePanel(BackgroundImage model) {
        this.model = model;
        buildUi();
        this.model.addObserver(new Observer() {
            public void update(Observable observable, Object arg) {
                updating = true;
                                if (model.isEnabled() != enabledBox.isSelected()) enabledBox.setSelected(model.isEnabled());
                if (c1x != model.getCorner1X()) c1xField.setIntValue(c1x = model.getCorner1X());
                if (c1y != model.getCorner1Y()) c1yField.setIntValue(c1y = model.getCorner1Y());
                if (c2x != model.getCorner2X()) c2xField.setIntValue(c2x = model.getCorner2X());
                if (c2y != model.getCorner2Y()) c2yField.setIntValue(c2y = model.getCorner2Y());

                // slider position (0..100) maps onto a gamma of up to 3
                if (Math.abs((gamma + 1) / 101.0 * 3 - model.getGamma()) > 1e-7) {
                    // The cast truncates toward zero: a gamma of 1.5 gives 1.5/3*101-1 = 49.5,
                    // stored as 49. The test above maps the cached 49 back to 50/101*3, about
                    // 1.485.
                    gamma = (int) (model.getGamma() / 3.0 * 101 - 1);
                    gammaSlider.setValue(gamma);
                }
                updating = false;
            }
        });
    }

    private void buildUi() {
        setBorder(new TitledBorder(I18n.loadBundle().getString("BgImage-PanelTitle")));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        {
            JPanel tmp = new JPanel();
            tmp.add(new JLabel(I18n.loadBundle().getString("BgImage-Enabled")));
            enabledBox = new JCheckBox();
            enabledBox.addActionListener(new EnabledCheckBoxListener(this));
            tmp.add(enabledBox);
            // Runs after the listener is attached, but JCheckBox.setSelected fires no action
            // event, so this initial value creates no undo entry.
            enabledBox.setSelected(model.isEnabled());
            add(tmp);
        }

        {
            target = model.getImageHolder();
            imageEditor = new PathChooser(target);
            add(imageEditor.getPanel());
        }

        {
            JPanel tmp = new JPanel();
            tmp.add(new JLabel("Gamma"));
            gammaSlider = new JSlider(0, 100, 50);
            gammaSlider.setSize(150, gammaSlider.getHeight());
            gammaSlider.setMajorTickSpacing(50);
            // Moves the slider from 50 to the model's gamma before the change listener is
            // attached, so this initial move is not recorded as an edit.
            gammaSlider.setValue((int) (model.getGamma() / 3.0 * 101 - 1));
            gammaSlider.addChangeListener(new GammaSliderListener(this));
            tmp.add(gammaSlider);
            add(tmp);
        }

        {
            JPanel tmp = new JPanel();
            tmp.add(new JLabel(I18n.loadBundle().getString("BgImage-C1X")));
            tmp.add(c1xField = new Corner1XField(this, model.getCorner1X()));
            tmp.add(new JLabel(" Y=  "));
            tmp.add(c1yField = new Corner1YField(this, model.getCorner1Y()));
            add(tmp);
        }

        {
            JPanel tmp = new JPanel();
            tmp.add(new JLabel(I18n.loadBundle().getString("BgImage-C2X")));
            tmp.add(c2xField = new Corner2XField(this, model.getCorner2X()));
            tmp.add(new JLabel(" Y=  "));
            tmp.add(c2yField = new Corner2YField(this, model.getCorner2Y()));
            add(tmp);
        }

        // A successful browse resets both corners from the new image's size directly on the model,
        // without the undo manager. For example, a 640x480 image puts corner 1 at (320, 240) and
        // corner 2 at (640, 0).
        imageEditor.setBrowseListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                if (updating)
                    return;
                if (imageEditor.browse()) {
                    model.setCorner1X(target.getImage().getWidth(null) / 2);
                    model.setCorner1Y(target.getImage().getHeight(null) / 2);
                    model.setCorner2X(target.getImage().getWidth(null));
                    model.setCorner2Y(0);
                    Arabeske.settings.upToDate = false;
                    model.update();
                    Arabeske.canvas.redraw();
                }
            }
        });

    }

    /**
     * These static accessors give the listener and field classes of this package access to the
     * panel's private state.
     */
    static boolean isUpdating(BgImagePanel panel) {
        return panel.updating;
    }

    static BackgroundImage getModel(BgImagePanel panel) {
        return panel.model;
    }

    static JCheckBox getEnabledBox(BgImagePanel panel) {
        return panel.enabledBox;
    }

    static JSlider getGammaSlider(BgImagePanel panel) {
        return panel.gammaSlider;
    }

    static int setC1x(BgImagePanel panel, int value) {
        panel.c1x = value;
        return value;
    }

    static int setC1y(BgImagePanel panel, int value) {
        panel.c1y = value;
        return value;
    }

    static int setC2x(BgImagePanel panel, int value) {
        panel.c2x = value;
        return value;
    }

    static int setC2y(BgImagePanel panel, int value) {
        panel.c2y = value;
        return value;
    }

};
