package net.talleto.arabeske.config;

import static org.junit.Assert.*;

import net.talleto.arabeske.Arabeske;
import net.talleto.arabeske.DocumentTest;
import net.talleto.arabeske.Node;
import net.talleto.arabeske.util.ScaledDecimalField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Edit → Snapshot: restoring a snapshot is one undoable step (needs a display). */
public class SnapshotTest {

    @BeforeClass
    public static void start() throws Exception {
        DocumentTest.startProgram();
    }

    /** Sets the radius of the shown first node through its panel: one undo step. */
    private static void setRadius(double r) {
        Node node = (Node) Arabeske.nodes.firstElement();
        DocumentTest.find(node.getPanel(), ScaledDecimalField.class, k -> true).applyValue(r);
    }

    @Test
    public void restoreIsUndoableAndDropsStepsOnTheReplacedDocument() {
        assertTrue(Arabeske.loadFile(DocumentTest.SAMPLE));
        // Cleared so that the undo list afterwards holds the restore step alone.
        Arabeske.undoManager.clear();
        String taken = Arabeske.serialize();
        // The item is made before the edit, so clicking it must bring back the document exactly as
        // serialized just above.
        SnapshotMenuItem snapshot = new SnapshotMenuItem(new SnapshotMenu());

        setRadius(0.7);
        String later = Arabeske.serialize();
        assertFalse(later.equals(taken));

        snapshot.doClick();
        assertEquals(taken, Arabeske.serialize());
        // A restore marks the document as changed, as any other edit does.
        assertTrue(Arabeske.settings.changed);
        assertEquals(java.util.List.of("Restore snapshot"), Arabeske.undoManager.getUndoLabels());

        Arabeske.undoManager.undo();
        assertEquals(later, Arabeske.serialize());
        Arabeske.undoManager.redo();
        assertEquals(taken, Arabeske.serialize());

        // a step on the restored document goes when the restore is undone
        setRadius(0.9);
        // The first undo takes back the radius change and the second the restore. Only the restore
        // is then left to redo, so the step made on the restored document is dropped.
        Arabeske.undoManager.undo();
        Arabeske.undoManager.undo();
        assertEquals(later, Arabeske.serialize());
        assertEquals(java.util.List.of("Restore snapshot"), Arabeske.undoManager.getRedoLabels());
    }
}
