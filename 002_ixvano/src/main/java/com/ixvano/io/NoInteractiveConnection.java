package com.ixvano.io;

import java.io.IOException;

/**
 * A connection that can be made without asking the user, as when media data is fetched.
 */
public interface NoInteractiveConnection {
    /**
     * Connects, quietly if asked.
     * @param quiet true to connect without user interaction
     * @throws IOException if the connection fails
     */
    void connect(boolean quiet) throws IOException;
}
