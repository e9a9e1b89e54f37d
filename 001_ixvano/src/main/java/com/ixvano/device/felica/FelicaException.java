package com.ixvano.device.felica;

/**
 * Exception thrown when a FeliCa operation fails. It carries the place where the error occurred
 * (the operation, such as 1 open, 3 polling or 7 PIN setting) and the error type (such as 8 PIN
 * error, 9 IDm mismatch or 4096 I/O failure of the device).
 */
public class FelicaException extends Exception {
    /** Place where the error occurred. */
    private int id;
    /** Error type. */
    private int type;

    /**
     * Creates the exception without a message.
     * @param id Place where the error occurred.
     * @param type Error type.
     */
    public FelicaException(int id, int type) {
        // A null message means getMessage() returns null.
        this(id, type, null);
    }

    /**
     * Creates the exception with a message.
     * @param id Place where the error occurred.
     * @param type Error type.
     * @param message Detail message, or null.
     */
    public FelicaException(int id, int type, String message) {
        super(message);
        // The id and type are kept apart from the message, so callers can test them without
        // parsing text.
        this.id = id;
        this.type = type;
    }

    /**
     * Creates the exception for a parameter that the card cannot accept. The message has the
     * form Felica.createMsg builds, naming the 1-based parameter, followed by the byte position
     * inside that parameter's data, for example
     * "Operation failed due to 2 th parameter at position 8".
     * @param id Place where the error occurred.
     * @param type Error type.
     * @param index 1-based number of the parameter (block) that failed.
     * @param position Byte position inside the block data.
     */
    public FelicaException(int id, int type, int index, int position) {
        // Every index gets "th", so index 1 gives "1 th parameter". Index 2 and position 8 give
        // "Operation failed due to 2 th parameter at position 8".
        this(id, type, "Operation failed due to " + index + " th parameter at position " + position);
    }

    /**
     * Returns the place where the error occurred.
     * @return Place ID.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the error type.
     * @return Error type.
     */
    public int getType() {
        return type;
    }
}
