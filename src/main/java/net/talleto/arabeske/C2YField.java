/*
 * Edits the link's getBezierY1 value for its panel. Edits go to the undo manager as a
 * MoveC2YAction that carries both the new and the old value.
 */
package net.talleto.arabeske;

class C2YField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getBezierY1();
		Arabeske.undoManager.execute(new MoveC2YAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getBezierY1();
	}

	public C2YField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(C2YField field) {
		return field.panel;
	}
}
