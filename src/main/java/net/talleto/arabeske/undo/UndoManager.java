package net.talleto.arabeske.undo;

import java.util.List;
import java.util.Observable;
import java.util.Stack;
import java.util.Vector;

/**
 * The {@code UndoManager} manages a stack of undo actions and a stack of redo actions.
 * Observers are notified whenever one of the stacks changes.
 *
 */
public class UndoManager extends Observable {

    /**
     * Determines, whether the last {@code UndoAction} on the undo stack can be undone.
     * @return {@code true} if the undo stack is not empty.
     */
    public boolean canUndo() {
        return undoStack.size() != 0;
    }

    /**
     * Determines, whether the last {@code UndoAction} on the redo stack can be redone.
     * @return {@code true} if the the redo stack is not empty.
     */
    public boolean canRedo() {
        return redoStack.size() != 0;
    }

    /**
     * Retrieves the list of labels of all undo stack elements, beginning with the oldest.
     * @return the list of labels on the undo stack.
     */
    public List<String> getUndoLabels() {
        List<String> list = new Vector<String>();
        
        // Index 0 is the bottom of the stack, so labels come out oldest first and the most recent
        // action is last.
        for (int i = 0; i < undoStack.size(); i++)
            list.add(((UndoAction)undoStack.elementAt(i)).getLabel());
        return list;
    }

    /**
     * Retrieves the list of labels of all redo stack elements, beginning with the oldest.
     * @return the list of labels on the redo stack.
     */
    public List<String> getRedoLabels() {
        List<String> list = new Vector<String>();
        
        for (int i = 0; i < redoStack.size(); i++)
            list.add(((UndoAction)redoStack.elementAt(i)).getLabel());
        
        return list;
    }

    /** Undoes one {@code UndoAction}. */
    public void undo() {
        if (!canUndo())
            return;
        
        UndoAction action = (UndoAction)undoStack.pop();
        
        action.revert();
        // Any undo ends the current merge group, so a later executeMerged call with the same key
        // starts a new undo entry instead of replacing one.
        grouping = false;
        // The reverted action moves to the redo stack so that redo can perform it again. Observers
        // are notified only after both stacks are updated.
        redoStack.push(action);
        setChanged();
        notifyObservers();
    }

    /** Redoes one {@code UndoAction}. */
    public void redo() {
        if (!canRedo())
            return;
        
        UndoAction action = (UndoAction)redoStack.pop();
        
        action.perform();
        grouping = false;
        undoStack.push(action);
        setChanged();
        notifyObservers();
    }

    /** Clears the manager and removes all {@code UndoAction}s. */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        grouping = false;
        setChanged();
        notifyObservers();
    }

    /** Executes an UndoAction, pushing it on the undo stack.
      * @param action the {@code UndoAction} to be performed. */
    public void execute(UndoAction action) {
        // A newly recorded action clears the redo stack, because the actions on it were undone
        // from a state that no longer exists. When recording is off, the action still runs but
        // both stacks stay untouched.
        if (recording) {
            redoStack.clear();
            undoStack.push(action);
            setChanged();
            notifyObservers();
        }
        action.perform();
        grouping = false;
    }

    /**
     * Executes an {@code UndoAction}, pushing it on the undo stack.
     * Consecutive calls to this method with the same key are merged into either one, resulting in a single undo action.
     * @param key the merge-key.
     * @param action the {@code UndoAction} to be performed. */
    public void executeMerged(Object key, final UndoAction action) {
        // A merge group is a run of consecutive calls with the same key. The first call pushes a
        // composite entry. Each later call pops that composite and pushes a new one that reverts
        // through the first action and performs only the latest. Example: drag steps A, B and C
        // with key k give one entry labelled like A, where undo calls A.revert() and redo calls
        // C.perform().
        final UndoAction firstAction;
        final UndoAction lastAction;
        boolean replace = true;
        
        if (recording) {
            redoStack.clear();
            // Keys are compared by reference, so two equal but distinct key objects start separate
            // groups.
            if (groupKey != key) {
                groupKey = key;
                grouping = false;
            }
            if (!grouping) {
                replace = false;
                grouping = true;
                groupFirst = action;
            }
            groupLast = action;
        }
        firstAction = groupFirst;
        lastAction = groupLast;
        // Popping here relies on nothing having been pushed since the group started; execute,
        // undo, redo and clear all reset grouping.
        if (replace)
            undoStack.pop();
        undoStack.push(new UndoAction(firstAction.getLabel()) {
            public void perform() {
                lastAction.perform();
            }

            public void revert() {
                firstAction.revert();
            }
        });
        setChanged();
        notifyObservers();
        // Observers are notified before the action itself runs.
        action.perform();
    }

    
    /**
     * Whether executed actions are recorded on the undo stack.
     */

    private boolean recording = true;

    /**
     * The undo stack.
     */

    private Stack undoStack = new Stack();

    /**
     * The redo stack.
     */

    private Stack redoStack = new Stack();

    /**
     * A flag to determine whether successively executed actions are merged into one
     * composite action when {@code executeMerged} is used.
     * @see #executeMerged
     */

    private boolean grouping = false;

    /**
     * The key of the current merge group.
     * @see #executeMerged
     */

    private Object groupKey = null;

    /**
     * The first action of the current merge group.
     * @see #executeMerged
     */

    private UndoAction groupFirst;

    /**
     * The most recent action of the current merge group.
     * @see #executeMerged
     */

    private UndoAction groupLast;


}
