package net.talleto.arabeske.config;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.undo.UndoAction;

/**
 * Undoable restore of a snapshot: perform loads the snapshot of the action's owner, revert loads
 * the document as it was before the restore and drops the redo steps on the restored one.
 */
class SnapshotCommand extends UndoAction {

	private final RestoreSnapshotAction source;
	private final String previousState;

	SnapshotCommand(RestoreSnapshotAction source, String label, String currentState) {
		super(label);
		this.source = source;
		// Captured when the command is built, before perform first loads the snapshot.
		this.previousState = currentState;
	}

	public void perform() {
		// The owner's snapshot is read each time perform runs, so a redo loads it again.
		load(RestoreSnapshotAction.getOwner(source).getSnapshot());
	}

	public void revert() {
		load(previousState);
		Arabeske.undoManager.clear();
	}

	/** Loading clears the modified flag, but the restored document differs from the saved file. */
	private static void load(String state) {
		Arabeske.loadFile(state);
		Arabeske.settings.changed = true;
	}
}
