/*
 * Edits the link's getBezierX1 value for its panel. Edits go to the undo manager as a
 * MoveC2XAction that carries both the new and the old value.
 */
package net.talleto.arabeske;

class C2XField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getBezierX1();
		Arabeske.undoManager.execute(new MoveC2XAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getBezierX1();
	}

	public C2XField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(C2XField field) {
		return field.panel;
	}
}
