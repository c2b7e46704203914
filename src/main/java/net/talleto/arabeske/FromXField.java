/*
 * Edits the link's start X for its panel. Edits go to the undo manager as a MoveFromXAction that
 * carries both the new and the old value.
 */
package net.talleto.arabeske;

class FromXField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getStartX();
		Arabeske.undoManager.execute(new MoveFromXAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getStartX();
	}

	public FromXField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(FromXField field) {
		return field.panel;
	}
}
