/*
 * Edits the link's start Y for its panel. Edits go to the undo manager as a MoveFromYAction that
 * carries both the new and the old value.
 */
package net.talleto.arabeske;

class FromYField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getStartY();
		Arabeske.undoManager.execute(new MoveFromYAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getStartY();
	}

	public FromYField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(FromYField field) {
		return field.panel;
	}
}
