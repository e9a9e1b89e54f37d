package com.ixvano.io;

import java.io.IOException;

/**
 * An I/O failure of a connection that carries a status code.
 * <p>
 * The statuses the connections use: 0 unexpected I/O error, 1 illegal state, 2 no resources
 * (or too much data), 3 busy, 5 out of the service area, 7 and 8 OBEX link errors, 10 HTTP
 * response code outside 200 to 299, 11 scratchpad write past the end, 12 OBEX response code
 * outside 0x20 to 0x2F, 14 SSL error.
 */
public class ConnectionException extends IOException {
    /**
     * The status is set once by the constructor, and no method changes it afterwards.
     */
    private int status;

    /**
     * Creates an exception with a status and no message.
     * @param status the status code
     */
    public ConnectionException(int status) {
        // A null message means getMessage() returns null.
        this(status, null);
    }

    /**
     * Creates an exception with a status and a message.
     * @param status the status code
     * @param message the detail message, or null
     */
    public ConnectionException(int status, String message) {
        super(message);
        // The status carries the cause, for example 10 for an HTTP code outside 200 to 299.
        this.status = status;
    }

    /**
     * Returns the status code.
     * @return the status given to the constructor
     */
    public int getStatus() {
        return status;
    }
}
