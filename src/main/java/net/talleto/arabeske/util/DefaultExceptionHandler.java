package net.talleto.arabeske.util;

import javax.swing.JOptionPane;

import net.talleto.arabeske.i18n.I18n;

/**
 * This is the default exception handler. It is the head of the chain, so it is
 * the last one to get hold of an exception and does not pass on any exception
 * unhandled. If an exception has not been handled further down the chain, a
 * simple exception info dialog is being displayed showing the exception's
 * description.
 */
class DefaultExceptionHandler extends ExceptionHandlerLink {

    DefaultExceptionHandler(ExceptionHandler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void handle(String context, Exception e) throws Exception {

        try {
            // This is the head of the chain and catches every Exception, so nothing escapes it.
            // The dialog uses ex.toString(), which includes the exception's class name, wrapped by
            // three bundle strings.
            passOn(context, e);
        } catch (Exception ex) {
            // the default handler pops something up
            JOptionPane.showMessageDialog(null,
                                          I18n.loadBundle().getString("Exception-HTML-Default1") + context + I18n.loadBundle().getString("Exception-HTML-Default2") + ex.toString() + I18n.loadBundle().getString("Exception-HTML-Default3"),
                                          context + I18n.loadBundle().getString("Exception-Title-Default"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The parent of all {@code ExceptionHandlers}. */

    private final ExceptionHandler handler;

}
