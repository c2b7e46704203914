/*
 * Ends the program when the window is closing and Arabeske.confirmDiscard(true) returns true.
 */
package net.talleto.arabeske;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
    public void windowClosing(WindowEvent event) {
        if (Arabeske.confirmDiscard(true))
            System.exit(0);
    }
}
