/*
 * Tests the undo manager with steps that write `+name` to a log when performed and `-name` when
 * reverted, so the log shows which step ran in which direction. The cases cover undo then redo,
 * the redo list being cleared by a new action, and several steps under one merge key acting as a
 * single undo entry.
 */
package net.talleto.arabeske.undo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UndoManagerTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty log.
     */
    private final List<String> log = new ArrayList<String>();

    private UndoAction step(final String name) {
        return new UndoAction(name) {
            public void perform() { log.add("+" + name); }
            public void revert() { log.add("-" + name); }
        };
    }

    @Test
    public void undoThenRedo() {
        UndoManager manager = new UndoManager();
        manager.execute(step("a"));
        manager.undo();
        assertFalse(manager.canUndo());
        manager.redo();
        // `execute` performs the step at once, which gives the first `+a` before the undo and redo
        // add theirs.
        assertEquals(List.of("+a", "-a", "+a"), log);
        assertEquals(List.of("a"), manager.getUndoLabels());
        assertFalse(manager.canRedo());
    }

    @Test
    public void newActionClearsRedo() {
        UndoManager manager = new UndoManager();
        manager.execute(step("a"));
        manager.undo();
        manager.execute(step("b"));
        assertFalse(manager.canRedo());
        // Executing `b` after the undo dropped `a` from the redo list, so only `b` is left to
        // undo.
        assertEquals(List.of("b"), manager.getUndoLabels());
    }

    @Test
    public void mergedStepsUndoAsOne() {
        UndoManager manager = new UndoManager();
        Object key = new Object();
        manager.executeMerged(key, step("a"));
        manager.executeMerged(key, step("b"));
        manager.executeMerged(key, step("c"));
        assertEquals(List.of("a"), manager.getUndoLabels());
        // Clears what the three merged executes logged, so only the undo and redo entries remain.
        log.clear();
        manager.undo();
        manager.redo();
        // The merged entry keeps the first step's label, reverts only `a` and redoes only `c`.
        assertEquals(List.of("-a", "+c"), log);
    }
}
