package net.talleto.arabeske.undo;

/**
 * The {@code UndoAction} is the abstract base class of {@code UndoAction}s.
 * Deriving a new action means connecting it so the {@code UndoManager} and
 * implementing a {@code perform()} and {@code revert()} method.
 *
 */
public abstract class UndoAction {

    /**
     * Constructor providing the label for the Undo/Redo history.
     *
     * @param label the label for the history view.
     */
    public UndoAction(String label) {
        // The label is fixed for the action's lifetime, since getLabel is final and there is no
        // setter. perform and revert do nothing by default, so a subclass overrides only what it
        // needs.
        this.label = label;
    }

    /**
     * Determines the action to be performed.
     */
    public void perform() {
    }

    /**
     * Determines the action to be performed when an undo action is requested.
     */
    public void revert() {
    }

    /**
     * Gets the label of this action.
     *
     * @return the label of this action.
     */
    public final String getLabel() {
        return label;
    }

    /** The label for the undo history. */

    private String label;

}
