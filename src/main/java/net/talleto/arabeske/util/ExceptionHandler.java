package net.talleto.arabeske.util;

/**
 * This is the entry to a chain of responsibility for handling exceptions.
 * Each link of the chain handles a certain type of {@code Exception} and
 * passes on the others. The default exception handling results in a simple
 * info dialog printing the exception's description.
 */
public class ExceptionHandler {

    /**
     * Should be called whenever an {@code Exception} occurs.
     * @param context a String describing the context of the exception (e.g. "Saving {@code Design}").
     * @param e an {@code Exception} to be handled.
     */
    public void handle(String context, Exception e) {
        // The chain is static and built lazily on first use, so all ExceptionHandler instances
        // share one chain.
        if (chain == null)
            initChain();
        try {
            // Whatever the chain rethrows is dropped here, so handle never passes an Exception
            // back to its caller.
            chain.handle(context, e);
        } catch (Exception ex) {
            // we can't handle this.
        }
    }

    /** Initializes the chain of responsibility. */
    private void initChain() {

        // Each link passes on first and handles on the way back, so the last link appended gets
        // the first chance. FileNotFoundHandler must come after IOExceptionHandler, since
        // FileNotFoundException is an IOException.
        chain = new DefaultExceptionHandler(this);
        chain.append(new IOExceptionHandler(this));
        chain.append(new FileNotFoundHandler(this));
    }

    /** This chains together exception handlers. */

    private static ExceptionHandlerLink chain = null;

}
