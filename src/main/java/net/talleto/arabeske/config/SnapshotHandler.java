package net.talleto.arabeske.config;

/**
 * Holds a snapshot of the document (the text of Arabeske.serialize()) that a
 * RestoreSnapshotAction restores.
 */
interface SnapshotHandler {

	/** @return the serialized document held by this handler. */
	String getSnapshot();
}
