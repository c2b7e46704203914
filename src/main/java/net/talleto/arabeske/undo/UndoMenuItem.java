package net.talleto.arabeske.undo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenuItem;

/**
 * A {@code UndoMenuItem} contains an event dispatcher and listener to observe
 * a {@code UndoManager}.
 *
 */
public abstract class UndoMenuItem extends JMenuItem {

    /**
     * The item starts disabled with an "Empty" tooltip, because the observer only updates it on
     * the manager's next change.
     */
    public UndoMenuItem(UndoManager manager, String label) {
        super(label);
        setEnabled(false);
        setToolTipText("Empty");
        this.manager = manager;
        manager.addObserver(new Observer() {
            @Override
            public void update(Observable observed, Object argument) {
                // This runs on every manager change. Example tooltips: 1 entry gives "1 command"
                // and 3 entries give "3 commands".
                setEnabled(isAvailable(getManager(UndoMenuItem.this)));
                List list = getHistory(getManager(UndoMenuItem.this));
                if (list.size() > 0) {
                    setToolTipText("" + list.size() + " command" + (list.size() > 1 ? "s" : ""));
                } else {
                    setToolTipText("Empty");
                }
            }
        });
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Availability is checked again at click time, so a stale enabled state never
                // calls perform on an empty stack.
                if (isAvailable(getManager(UndoMenuItem.this)))
                    perform(getManager(UndoMenuItem.this));
            }});
    }

    /**
    * Gets the list of labels on the undo/redo stack of a {@code UndoManager}.
    *
    * @param undoManager the registered UndoManager instance.
    * @return the list of labels.
    */
    abstract protected List getHistory(UndoManager undoManager);

    /**
     * Checks if there is an action to be undone/redone in an UndoManager.
     * @param undoManager the registered UndoManager instance.
     * @return {@code true} if an action can be undone/redone.
     */
    abstract protected boolean isAvailable(UndoManager undoManager);

    /**
     * Undoes/Redoes the top element of the undo/redo stack of a {@code UndoManager}.
     * @param undoManager the registered UndoManager instance.
     */
    abstract protected void perform(UndoManager undoManager);

    /**
     * Gets the registered {@code UndoManager}.
     *
     * @param menuItem the UndoMenuItem.
     * @return the {@code UndoManager} instance.
     */
    static UndoManager getManager(UndoMenuItem menuItem) {
        return menuItem.manager;
    }

    /** The registered UndoManager. */

    private final UndoManager manager;


}
