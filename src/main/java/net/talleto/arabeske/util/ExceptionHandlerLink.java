package net.talleto.arabeske.util;

/**
 * The {@code ExceptionHandlerLink} class is a link in the chain of exception handlers.
 */

abstract class ExceptionHandlerLink {

    /**
     * Creates the ExceptionHandlerLink.
     *
     * @param handler the {@code ExceptionHandler} parent.
     */
    ExceptionHandlerLink(ExceptionHandler handler) {
        this.handler = handler;
        next = null;
    }

    /**
     * Needs to be implemented in a handler implementation. The exception handled
     * is passed by providing a context informatation string.
     *
     * @param context the String with contextual information.
     * @param e the {@code Exception} that must be handled.
     */
    public abstract void handle(String context, Exception e) throws Exception;

    /**
     * Appends an {@code ExceptionHandlerLink}.
     * @param h the {@code ExceptionHandlerLink} that is added.
     */
    public final void append(ExceptionHandlerLink h) {
        // append walks recursively to the end of the chain, so links are kept in the order they
        // were added.
        if (next == null)
            next = h;
        else
            next.append(h);
    }

    /**
     * Passes on an {@code Exception}. Must be called within a handler's
     * handle() method.
     *
     * @param context
     * @param e the {@code Exception} that is passed on to the next handler.
     */
    public final void passOn(String context, Exception e) throws Exception {
        // At the end of the chain the exception is rethrown. It then unwinds back through each
        // link's catch in reverse order, so the deepest link that catches it wins.
        if (next == null)
            throw e;
        else
            next.handle(context, e);    
    }

    /** The parent of all {@code ExceptionHandlers}. */

    private final ExceptionHandler handler;

    /** References the next handler in the chain. */

    public ExceptionHandlerLink next;
    
}
