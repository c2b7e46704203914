package net.talleto.arabeske.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.talleto.arabeske.Arabeske;

/** Passes a restore snapshot command holding the
 *  current state to the undo stack.
 */
class RestoreSnapshotAction implements ActionListener {
	
	private final SnapshotHandler owner;
	
	RestoreSnapshotAction( SnapshotHandler owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {

		// Captures the serialized state when clicked, drops the steps on the document that the
		// restore replaces and wraps it in a SnapshotCommand with this action as its source.
		String currentState = Arabeske.serialize();
		Arabeske.undoManager.clear();
		Arabeske.undoManager.execute(new SnapshotCommand(this, "Restore snapshot", currentState));
		
	}

	static SnapshotHandler getOwner(RestoreSnapshotAction action) {
		return action.owner;
	}
}
