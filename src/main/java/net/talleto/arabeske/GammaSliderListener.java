/*
 * Turns moves of the background gamma slider into undo actions, and ignores moves the panel makes
 * itself while syncing from the model.
 */
package net.talleto.arabeske;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talleto.arabeske.undo.UndoAction;

class GammaSliderListener implements ChangeListener {

    private final BgImagePanel panel;

    GammaSliderListener(BgImagePanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent event) {
        if (BgImagePanel.isUpdating(panel))
            return;

        // The old value is the model's gamma mapped onto the slider scale and truncated: a gamma
        // of 1.5 gives 49.5, stored as 49.
        final int gamma = (int) (BgImagePanel.getModel(panel).getGamma() / 3.0 * 101 - 1);
        final int sliderValue = BgImagePanel.getGammaSlider(panel).getValue();

        // Both values are captured at event time into the action's final fields, so later perform
        // or revert calls do not read the slider again.
        Arabeske.undoManager.executeMerged(this, new UndoAction("Change background gamma") {
            private final int newValue = sliderValue;
            private final int oldValue = gamma;
            private final GammaSliderListener listener = GammaSliderListener.this;

            public void perform() {
                BgImagePanel.getModel(getPanel(listener)).setGamma(newValue);
            }

            public void revert() {
                BgImagePanel.getModel(getPanel(listener)).setGamma(oldValue);
            }

        });

    }

    static BgImagePanel getPanel(GammaSliderListener listener) {
        return listener.panel;
    }

}
