/*
 * Edits the link's end Y for its panel. Edits go to the undo manager as a MoveToYAction that
 * carries both the new and the old value.
 */
package net.talleto.arabeske;

class ToYField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getEndY();
		Arabeske.undoManager.execute(new MoveToYAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getEndY();
	}

	public ToYField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(ToYField field) {
		return field.panel;
	}
}
