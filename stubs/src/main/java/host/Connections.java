/*
 * Host stand-in (stubs/): the connections the phone serves. Not part of the program.
 */
package host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import org.microemu.microedition.io.ConnectorAdapter;

import com.sun.cldc.io.ConnectionBase;

/**
 * Opens {@code com.ixvano.io.j2me.<scheme>.Protocol} for a URL, handing it the URL without its
 * scheme, and serves the {@code events:} connection itself.
 */
public class Connections extends ConnectorAdapter {

    public Connection open(String url, int mode, boolean timeouts) throws IOException {
        int colon = url.indexOf(':');
        if (colon <= 0) {
            throw new IllegalArgumentException("No scheme: " + url);
        }
        String scheme = url.substring(0, colon);
        String rest = url.substring(colon + 1);
        if (scheme.equals("events")) {
            return Events.connection();
        }
        if (scheme.equals("camera")) { // the pictures the camera took
            return host.device.CameraImpl.connection(rest);
        }
        Object protocol;
        try {
            protocol = Class.forName("com.ixvano.io.j2me." + scheme + ".Protocol").newInstance();
        } catch (ClassNotFoundException e) {
            throw new ConnectionNotFoundException("No protocol for " + scheme);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        return ((ConnectionBase) protocol).openPrim(rest, mode, timeouts);
    }

    /* The stream opens open the connection for reading or for writing only, not both. */

    public InputStream openInputStream(String url) throws IOException {
        return ((InputConnection) open(url, Connector.READ, false)).openInputStream();
    }

    public DataInputStream openDataInputStream(String url) throws IOException {
        return ((InputConnection) open(url, Connector.READ, false)).openDataInputStream();
    }

    public OutputStream openOutputStream(String url) throws IOException {
        return ((OutputConnection) open(url, Connector.WRITE, false)).openOutputStream();
    }

    public DataOutputStream openDataOutputStream(String url) throws IOException {
        return ((OutputConnection) open(url, Connector.WRITE, false)).openDataOutputStream();
    }
}
