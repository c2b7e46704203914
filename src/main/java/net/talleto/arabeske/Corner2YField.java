/*
 * Corner 2 y input of the background panel. User edits become MoveCorner2YAction entries in the
 * undo manager, carrying the new value and the model's previous one.
 */
package net.talleto.arabeske;

class Corner2YField extends net.talleto.arabeske.BgImageCoordField {
    private final net.talleto.arabeske.BgImagePanel panel;

    public void applyInt(final int newValue) {
        // This is the same guard the other corner fields use: updates driven by the panel are
        // skipped.
        if (panel.isUpdating(panel)) {
            return;
        }
        if (net.talleto.arabeske.Arabeske.canvas.mode != 0) {
            net.talleto.arabeske.Arabeske.canvas.mode = 40;
        }
        // Captured before the cache is updated and before the action reaches the undo manager, so
        // revert restores the earlier position.
        final int oldValue = net.talleto.arabeske.BgImagePanel.getModel(panel).getCorner2Y();
        net.talleto.arabeske.BgImagePanel.setC2y(panel, newValue);
        net.talleto.arabeske.Arabeske.undoManager.execute(new net.talleto.arabeske.MoveCorner2YAction(this, "Move background", newValue, oldValue));
    }

    public int getIntValue() {
        return net.talleto.arabeske.BgImagePanel.getModel(panel).getCorner2Y();
    }

    public Corner2YField(final net.talleto.arabeske.BgImagePanel panel, int value) {
        super(panel, value);
        this.panel = panel;
    }

    static net.talleto.arabeske.BgImagePanel getPanel(final net.talleto.arabeske.Corner2YField field) {
        return field.panel;
    }
}
