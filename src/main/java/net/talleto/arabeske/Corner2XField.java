/*
 * Corner 2 x input of the background panel. A typed value is cached on the panel and handed to the
 * undo manager as a MoveCorner2XAction holding the new value and the previous model value.
 */
package net.talleto.arabeske;

class Corner2XField extends net.talleto.arabeske.BgImageCoordField {
    private final net.talleto.arabeske.BgImagePanel panel;

    public void applyInt(final int newValue) {
        // Returns early while the panel observer writes model values in, so those writes are not
        // recorded as moves.
        if (net.talleto.arabeske.BgImagePanel.isUpdating(panel)) {
            return;
        }
        if (net.talleto.arabeske.Arabeske.canvas.mode != 0) {
            net.talleto.arabeske.Arabeske.canvas.mode = 40;
        }
        final int oldValue = net.talleto.arabeske.BgImagePanel.getModel(panel).getCorner2X();
        net.talleto.arabeske.BgImagePanel.setC2x(panel, newValue);
        net.talleto.arabeske.Arabeske.undoManager.execute(new net.talleto.arabeske.MoveCorner2XAction(this, "Move background", newValue, oldValue));
    }

    /**
     * Reports the model's corner rather than the text in the field.
     */
    public int getIntValue() {
        return net.talleto.arabeske.BgImagePanel.getModel(panel).getCorner2X();
    }

    public Corner2XField(final net.talleto.arabeske.BgImagePanel panel, final int value) {
        super(panel, value);
        this.panel = panel;
    }

    static net.talleto.arabeske.BgImagePanel getPanel(final net.talleto.arabeske.Corner2XField field) {
        return field.panel;
    }
}
