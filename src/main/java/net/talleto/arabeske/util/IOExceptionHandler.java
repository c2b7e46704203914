package net.talleto.arabeske.util;

import java.io.IOException;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;

/**
 * This {@code ExceptionHandlerLink} is a link in the chain between {@code DefaultExceptionHandler}
 * and {@code FileNotFoundHandler} as the element responsible for handling IOExceptions.
 * Other exceptions are passed on to the next handler in the chain.
 * A customized MessageBox for IOException handling is implemented.
 */
class IOExceptionHandler extends ExceptionHandlerLink {

    IOExceptionHandler(ExceptionHandler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void handle(String context, Exception e) throws Exception {

        try {
            // FileNotFoundExceptions are handled further down and do not come back. Any other
            // IOException is shown here, and non-IO exceptions unwind to the default handler.
            passOn(context, e);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(null,
                                          I18n.loadBundle().getString("Exception-HTML-IO1") + context + I18n.loadBundle().getString("Exception-HTML-IO2") + ex.getMessage() + I18n.loadBundle().getString("Exception-HTML-IO3"),
                                          I18n.loadBundle().getString("Exception-Title-IO"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The parent of all {@code ExceptionHandlers}. */

    private final ExceptionHandler handler;

}
