/*
 * Wraps an in-memory stream of scratchpad bytes; closing it gives back one read slot for its
 * scratchpad index in Protocol's shared counters, under that index's lock, and reads fail once it
 * is closed.
 */
package com.ixvano.io.j2me.scratchpad;

import java.io.IOException;
import java.io.InputStream;

class ScratchpadInputStream extends InputStream {
    private InputStream input;
    //index of scratchpad
    private int index = 0;

    //flag for the closed stream
    private boolean closed = false;

    // construct
    public ScratchpadInputStream(final InputStream input,
                                 final int index) {
        this.input = input;
        this.index = index;
    }

    public int available() throws IOException {
        return input.available();
    }

    public int read() throws IOException {
        if (closed) {
            throw new IOException("Illegal stream state");
        }
        return input.read();
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        synchronized (Protocol.lock[index]) {
            // Checked again under the lock so that two threads closing at once lower
            // read_open_count only once.
            if (closed) {
                return;
            }
            closed = true;
            Protocol.read_open_count[index]--;
        }

        input.close();
    }
}
