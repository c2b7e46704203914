/*
 * Edits the link's getBezierX0 value for its panel. Edits go to the undo manager as a
 * MoveC1XAction that carries both the new and the old value.
 */
package net.talleto.arabeske;

class C1XField extends LinkField {
	private final LinkPanel panel;

	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getBezierX0();
		Arabeske.undoManager.execute(new MoveC1XAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getBezierX0();
	}

	public C1XField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(C1XField field) {
		return field.panel;
	}
}
