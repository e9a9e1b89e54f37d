package com.ixvano.lang;

/**
 * Thrown when a method is called in a state where it cannot be used, for example in the
 * deactivation state or when no more parameters can be added.
 */
public class IllegalStateException extends RuntimeException {
    /**
     * Creates the exception without a message.
     */
    public IllegalStateException() {
        // This is unchecked and has the same simple name as java.lang.IllegalStateException; code
        // using both must qualify one.
        super();
    }

    /**
     * Creates the exception with a message.
     * @param message Detail message.
     */
    public IllegalStateException(String message) {
        super(message);
    }
}
