package net.talleto.arabeske;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * Selects all text when a field gains focus, and must be attached only to JTextFields.
 */
public class FocusHandler
    implements FocusListener {

    /** Whether or not to select the contents of a focused text 
     *  field. */
    static public boolean selectOnFocus = true;
    
    public void focusGained(FocusEvent e) {
        if(selectOnFocus) {
            ((JTextField)e.getComponent()).selectAll();
        }
    }

    public void focusLost(FocusEvent e) {}
}
