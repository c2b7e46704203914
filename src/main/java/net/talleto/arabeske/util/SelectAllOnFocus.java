/*
 * Focus listener that selects all text of its JTextField when it gains focus, unless the shared
 * static selectOnFocus flag is false.
 */
package net.talleto.arabeske.util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class SelectAllOnFocus implements FocusListener {

    public static boolean selectOnFocus = true;

    public void focusGained(FocusEvent e) {
        if(selectOnFocus) {
            ((JTextField)e.getComponent()).selectAll();
        }
    }

    public void focusLost(FocusEvent e) {
    }

}
