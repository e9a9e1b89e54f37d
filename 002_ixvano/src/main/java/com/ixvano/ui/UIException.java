package com.ixvano.ui;

/**
 * Thrown when a UI or media operation fails. The status tells why: 0 undefined, 1 illegal
 * state (already disposed, already started, bad nesting), 2 no resources, 3 busy (another
 * dialog or editor is in use), 4 unsupported format.
 */
public class UIException extends RuntimeException {
    /**
     * The object is not in a state that allows the operation.
     */
    public static final int ILLEGAL_STATE = 1;

    /**
     * Expected to be one of the codes listed above; the constructors take any int unchecked.
     */
    private final int status;

    /**
     * Constructs an exception with the given status and no message.
     *
     * @param status the status
     */
    public UIException(int status) {
        // With a null message, getMessage returns null and only the status tells the cause.
        this(status, null);
    }

    /**
     * Constructs an exception with the given status and message.
     *
     * @param status the status
     * @param message the detail message
     */
    public UIException(int status, String message) {
        super(message);
        this.status = status;
    }

    /**
     * Returns the status given at construction.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }
}
