package net.talleto.arabeske;

import net.talleto.arabeske.undo.UndoAction;

/**
 * Undo step for a link's X1 value, holding both values so undo and redo can be applied repeatedly.
 */
class DoubleSettingUndoG extends UndoAction {
    private final LinkPanel.X1Field
        owner;
    private final double
        newValue,
        oldValue;

    DoubleSettingUndoG(LinkPanel.X1Field owner, String text, double newValue, double oldValue) {
        super(text);
        this.owner = owner;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void
    redo() {
        // The link is looked up through the owner's panel on each call, so the step acts on the
        // link that panel currently holds.
        LinkPanel.getLink(LinkPanel.X1Field.getPanel(owner)).setX1(newValue);
    }

    public void
    undo() {
        LinkPanel.getLink(LinkPanel.X1Field.getPanel(owner)).setX1(oldValue);
    }

}
