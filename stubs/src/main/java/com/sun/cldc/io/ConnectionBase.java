/*
 * Host stand-in (stubs/): the connection base class of the phone's connection framework, with
 * only the members the program's Protocol classes use. Not part of the program.
 */
package com.sun.cldc.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

/**
 * Base of every {@code Protocol} class: {@link #openPrim} opens the connection through
 * {@link #open} and returns it; the data streams wrap the plain ones.
 */
public abstract class ConnectionBase implements Connection {

    public abstract void open(String name, int mode, boolean timeouts) throws IOException;

    public Connection openPrim(String name, int mode, boolean timeouts) throws IOException {
        open(name, mode, timeouts);
        return this;
    }

    public InputStream openInputStream() throws IOException {
        throw new IOException("Not an input connection");
    }

    public OutputStream openOutputStream() throws IOException {
        throw new IOException("Not an output connection");
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }
}
