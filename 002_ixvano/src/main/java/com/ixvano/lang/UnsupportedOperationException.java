package com.ixvano.lang;

/**
 * Thrown when an operation is not supported by this handset or by the object it is called on.
 */
public class UnsupportedOperationException extends RuntimeException {
    /**
     * Creates the exception without a message.
     */
    public UnsupportedOperationException() {
        // This is unchecked and shares its simple name with
        // java.lang.UnsupportedOperationException; qualify one when using both.
        super();
    }

    /**
     * Creates the exception with a message.
     * @param message Detail message.
     */
    public UnsupportedOperationException(String message) {
        super(message);
    }
}
