package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for a link's ToY value, holding both values so undo and redo can be applied
 * repeatedly.
 */
class DoubleSettingUndoH extends UndoAction {
    private final LinkPanel.ToYField
        owner;
    private final double
        newValue,
        oldValue;

    DoubleSettingUndoH(LinkPanel.ToYField owner, String text, double newValue, double oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void
    redo() {
        // The link is looked up through the owner's panel on each call, so the step acts on the
        // link that panel currently holds.
        LinkPanel.getLink(LinkPanel.ToYField.getPanel(owner)).setToY(newValue);
    }

    public void
    undo() {
        LinkPanel.getLink(LinkPanel.ToYField.getPanel(owner)).setToY(oldValue);
    }

}
