package net.talleto.arabeske.util;

import java.io.FileNotFoundException;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;

/**
 * This class handles {@code FileNotFoundException}s by showing a localized
 * exception message dialog.
 * Other exceptions are passed on to the next handler.
 */
class FileNotFoundHandler extends ExceptionHandlerLink {

    FileNotFoundHandler(ExceptionHandler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void handle(String context, Exception e) throws Exception {

        try {
            // As the last link, passOn here rethrows e itself. Only a FileNotFoundException is
            // caught; everything else unwinds back to IOExceptionHandler.
            passOn(context, e);
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(null,
                                          I18n.loadBundle().getString("Exception-HTML-FileNotFound1") + context + I18n.loadBundle().getString("Exception-HTML-FileNotFound2") + ex.getMessage() + I18n.loadBundle().getString("Exception-HTML-FileNotFound3"),
                                          I18n.loadBundle().getString("Exception-Title-FileNotFound"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The parent of all {@code ExceptionHandlers}. */

    private final ExceptionHandler handler;

}
