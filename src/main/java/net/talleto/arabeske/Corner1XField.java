/*
 * Corner 1 x input of the background panel. Each typed value becomes an undoable
 * MoveCorner1XAction, and the value the field reports is read from the model rather than from its
 * text.
 */
package net.talleto.arabeske;

class Corner1XField extends net.talleto.arabeske.BgImageCoordField {
    private final net.talleto.arabeske.BgImagePanel panel;

    public void applyInt(final int newValue) {
        // Values written by the panel's own observer are ignored, so syncing from the model adds
        // no undo entries.
        if (net.talleto.arabeske.BgImagePanel.isUpdating(panel)) {
            return;
        }
        if (net.talleto.arabeske.Arabeske.canvas.mode != 0) {
            net.talleto.arabeske.Arabeske.canvas.mode = 40;
        }
        // Read before the cache changes, so the action's revert gets the model's prior position.
        final int oldValue = net.talleto.arabeske.BgImagePanel.getModel(panel).getCorner1X();
        net.talleto.arabeske.BgImagePanel.setC1x(panel, newValue);
        net.talleto.arabeske.Arabeske.undoManager.execute(new net.talleto.arabeske.MoveCorner1XAction(this, "Move background", newValue, oldValue));
    }

    public int getIntValue() {
        return net.talleto.arabeske.BgImagePanel.getModel(panel).getCorner1X();
    }

    public Corner1XField(final net.talleto.arabeske.BgImagePanel panel, int value) {
        super(panel, value);
        this.panel = panel;
    }

    static net.talleto.arabeske.BgImagePanel getPanel(final net.talleto.arabeske.Corner1XField field) {
        return field.panel;
    }
}
