package net.talleto.arabeske;

class C1YField extends LinkField {
	private final LinkPanel panel;

	/**
	 * Goes through the undo manager with the prior value captured first, so the move can be
	 * undone.
	 */
	public void applyValue(double newValue) {
		double oldValue = LinkPanel.getLink(panel).getC1Y();
		Arabeske.undoManager.execute(new MoveC1YAction(this, "Move link", newValue, oldValue));
	}

	public double getValue() {
		return LinkPanel.getLink(panel).getC1Y();
	}

	public C1YField(LinkPanel panel, double value) {
		super(panel, value);
		this.panel = panel;
	}

	static LinkPanel getOwner(C1YField field) {
		return field.panel;
	}
}
