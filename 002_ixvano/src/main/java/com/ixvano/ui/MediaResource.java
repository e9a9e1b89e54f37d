package com.ixvano.ui;

import com.ixvano.io.ConnectionException;

/**
 * A media resource: use loads it into a native resource, unuse releases that, and dispose
 * ends the object for good.
 */
public interface MediaResource {
    /**
     * Makes the resource usable, loading its data.
     *
     * @exception ConnectionException if the data cannot be read
     */
    void use() throws ConnectionException;

    /**
     * Releases the native resource; use may be called again.
     */
    void unuse();

    /**
     * Releases the resource for good.
     */
    void dispose();
}
