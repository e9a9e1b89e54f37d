package com.ixvano.system;

/**
 * Thrown when a mail cannot be created or handed to the mail agent of the handset.
 */
public class MailException extends Exception {
    /**
     * Creates the exception.
     */
    public MailException() {
        // No message is set; the type alone tells that the mail failed.
        super();
    }
}
