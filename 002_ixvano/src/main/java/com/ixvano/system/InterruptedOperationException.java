package com.ixvano.system;

/**
 * Thrown when the user cancels an operation that waits on the phone's own screens, such as
 * choosing an entry or sending a mail.
 */
public class InterruptedOperationException extends Exception {
    /**
     * Creates the exception.
     */
    public InterruptedOperationException() {
        // No message is set; the type alone tells that the user cancelled.
        super();
    }
}
