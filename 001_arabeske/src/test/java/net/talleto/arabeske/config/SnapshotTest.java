package net.talleto.arabeske.config;

import static org.junit.Assert.*;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;

import org.junit.BeforeClass;
import org.junit.Test;

/** Edit → Snapshot: restoring a snapshot is one undoable step (needs a display). */
public class SnapshotTest {

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    @Test
    public void restoreIsUndoable() {
        assertTrue(Arabeske.loadFile(DocumentTest.SAMPLE));
        String taken = Arabeske.serialize();
        SnapshotMenuItem snapshot = new SnapshotMenuItem(new SnapshotMenu());

        assertTrue(Arabeske.loadFile(
            "(Arabeske (Configuration (Symmetry p6) (Thickness 30) (Engrave 50)))"));
        Arabeske.undoManager.clear();
        String later = Arabeske.serialize();
        assertFalse(later.equals(taken));

        snapshot.doClick();
        assertEquals(taken, Arabeske.serialize());
        assertTrue(Arabeske.settings.changed);
        assertEquals(java.util.List.of("Restore snapshot"), Arabeske.undoManager.getUndoLabels());

        Arabeske.undoManager.undo();
        assertEquals(later, Arabeske.serialize());
        Arabeske.undoManager.redo();
        assertEquals(taken, Arabeske.serialize());
    }
}
