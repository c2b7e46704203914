/*
 * Edits the link's end X for its panel. Edits go to the undo manager as a MoveToXAction that
 * carries both the new and the old value.
 */
package net.talleto.arabeske;

class ToXField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getEndX();
		Arabeske.undoManager.execute(new MoveToXAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getEndX();
	}

	public ToXField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(ToXField field) {
		return field.panel;
	}
}
