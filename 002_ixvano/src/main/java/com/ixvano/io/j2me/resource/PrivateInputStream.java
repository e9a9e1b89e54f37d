package com.ixvano.io.j2me.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one resource of the application's JAR, named without leading slashes, as opened by a
 * resource: connection.
 */
class PrivateInputStream extends InputStream {
    /**
     * The stream over the resource data; null once closed.
     */
    private InputStream in;

    /**
     * Opens the named resource.
     * @param name the resource name, without leading slashes
     * @throws IOException if the resource cannot be found
     */
    PrivateInputStream(String name) throws IOException {
        // A null name is reported as IOException, like a missing resource, rather than as
        // NullPointerException.
        if (name == null) {
            throw new IOException("No resource");
        }
        in = PrivateInputStream.class.getResourceAsStream("/" + name);
        // getResourceAsStream returns null when nothing matches the name.
        if (in == null) {
            throw new IOException("Resource not found: " + name);
        }
    }

    public int read() throws IOException {
        return stream().read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return stream().read(b, off, len);
    }

    public long skip(long n) throws IOException {
        return stream().skip(n);
    }

    public int available() throws IOException {
        return stream().available();
    }

    /**
     * A second close does nothing.
     */
    public void close() throws IOException {
        if (in != null) {
            // The field is cleared before close(), so the stream counts as closed even if close()
            // throws.
            InputStream s = in;
            in = null;
            s.close();
        }
    }

    private InputStream stream() throws IOException {
        // Every read, skip or available call after close throws.
        if (in == null) {
            throw new IOException("Stream closed");
        }
        return in;
    }
}
