package com.ixvano.device.location;

/**
 * Exception thrown when LocationProvider cannot obtain a location. Its status tells why:
 * 0 means undefined or invalid data from the device; 1 to 4 are the positioning failures that
 * the device reports.
 */
public class LocationException extends Exception {
    /** Status code. */
    private int status;

    /**
     * Creates the exception without a message.
     * @param status Status code.
     */
    public LocationException(int status) {
        // A null message means getMessage() returns null.
        this(status, null);
    }

    /**
     * Creates the exception with a message.
     * @param status Status code.
     * @param message Detail message, or null.
     */
    public LocationException(int status, String message) {
        super(message);
        // The status is the only way to tell the failure kinds apart: 0 is undefined or invalid
        // data, 1 to 4 are device failures.
        this.status = status;
    }

    /**
     * Returns the status code.
     * @return Status code given to the constructor.
     */
    public int getStatus() {
        return status;
    }
}
