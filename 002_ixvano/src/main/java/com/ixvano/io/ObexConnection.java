package com.ixvano.io;

/**
 * The header and length accessors shared by both ends of an OBEX connection.
 */
public interface ObexConnection {
    /** The OBEX PUT operation (0x82). */
    int PUT = 0x82;

    /** The OBEX GET operation (0x83). */
    int GET = 0x83;

    /**
     * Returns the length of the received body.
     * @return the length in bytes
     */
    int getContentLength();

    /**
     * Sets the NAME header to send.
     * @param name the name
     */
    void setName(String name);

    /**
     * Returns the received NAME header.
     * @return the name, or null
     */
    String getName();

    /**
     * Sets the TYPE header to send.
     * @param type the MIME type
     */
    void setType(String type);

    /**
     * Returns the received TYPE header.
     * @return the MIME type, or null
     */
    String getType();

    /**
     * Sets the TIME header to send.
     * @param time the time in milliseconds
     */
    void setTime(long time);

    /**
     * Returns the received TIME header.
     * @return the time in milliseconds, or 0 if there was none
     */
    long getTime();
}
