package com.ixvano.util;

/**
 * Thrown when data given to a {@link JarInflater} is not a valid JAR.
 */
public class JarFormatException extends Exception {
    /**
     * Creates the exception.
     * @param message the detail message
     */
    public JarFormatException(String message) {
        // The message is the only detail; no cause is kept.
        super(message);
    }
}
