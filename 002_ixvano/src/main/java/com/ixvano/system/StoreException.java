package com.ixvano.system;

/**
 * Exception signaled because of a failure in at management. Three possible failure causes can be
 * stated for this exception.
 */

public class StoreException extends Exception {
    /** Status code that cannot be acknowledged */
    public static final int UNDEFINED = 0;
    /** Status code that there is no room in the store the storage */
    public static final int STORE_FULL = 1;
    /** Status code that cannot be found in the Store */
    public static final int NOT_FOUND = 2;

    /**
     * Stored as given; values outside the three constants are not rejected.
     */
    private int status;

    /**
     * Create a StoreException object. Generate it as the acknowledged exception with the status
     * code UNDEFINED.
     */
    public StoreException() {
        this(UNDEFINED);
    }

    /**
     * Creates a StoreException object.
     * 
     * @param status
     *            Status code indicating the details of exception occurred.
     */
    public StoreException(int status) {
        // An empty message is used instead of null.
        this(status, "");
    }

    /**
     * Creates a StoreException object.
     * 
     * @param status
     *            Status code indicating the details of exception occurred.
     * @param s
     *            Information on the same exception.
     */
    public StoreException(int status, String s) {
        super(s);
        this.status = status;
    }

    /**
     * Gets the exception status code.
     * 
     * @return The status code indicating the details of exception occurred.
     * @value UNDEFINED Status code indicating the status could not be represented.
     * @value STORE_FULL Status code indicating the storage is full.
     * @value NOT_FOUND Status code indicating data was not found in the storage.
     */
    public int getStatus() {
        return status;
    }
}
