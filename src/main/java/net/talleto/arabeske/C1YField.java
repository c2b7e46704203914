/*
 * Edits the link's getBezierY0 value for its panel. Edits go to the undo manager as a
 * MoveC1YAction that carries both the new and the old value.
 */
package net.talleto.arabeske;

class C1YField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getBezierY0();
		Arabeske.undoManager.execute(new MoveC1YAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getBezierY0();
	}

	public C1YField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(C1YField field) {
		return field.panel;
	}
}
