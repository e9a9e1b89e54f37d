/*
 * Entry point for the connection framework: open picks a client or a server implementation from
 * the connection name and forwards every later call to it. Matching ignores case, so "/IRClient"
 * selects the client side, and any other name fails with IllegalArgumentException. Role-specific
 * calls cast conn, so a server-only call such as accept on a client connection throws
 * ClassCastException, and any call made before open throws NullPointerException.
 */
package com.ixvano.io.j2me.obex;

import com.ixvano.io.ClientObexConnection;
import com.ixvano.io.ObexConnection;
import com.ixvano.io.ServerObexConnection;
import com.sun.cldc.io.ConnectionBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class Protocol extends ConnectionBase implements ServerObexConnection, ClientObexConnection {
    /**
     * Set once in open; every later call is delegated to it.
     */
    private ObexConnection conn;
    public void open(String url, int mode, boolean timeouts) throws IOException {
        int type = connectionType(url);
        if(type != 0 && type != 1) {
            throw new IllegalArgumentException("Illegal Url");
        }
        if(type == 0) {
            this.conn = new ClientProtocol();
        } else if(type == 1) {
            this.conn = new ServerProtocol();
        }
        ((ConnectionBase) this.conn).open(url, mode, timeouts);
    }

    // 0: client, 1: server, -1: unknown
    private static int connectionType(String url) {
        // toLowerCase makes the match case-insensitive; a null url throws NullPointerException.
        if("/irclient".equals(url.toLowerCase())) {
            return 0;
        } else if("/irserver".equals(url.toLowerCase())) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Lets a caller check a name without creating a connection, using the same rule as open.
     */
    public static void checkUrl(String url) {
        if(connectionType(url) < 0) {
            throw new IllegalArgumentException("Illegal Url");
        }
    }

    public void connect() throws IOException {
        ((ClientProtocol)this.conn).connect();
    }

    public void accept() throws IOException {
        ((ServerProtocol)this.conn).accept();
    }

    public void sendRequest() throws IOException {
        ((ClientProtocol)this.conn).sendRequest();
    }

    public void receiveRequest() throws IOException {
        ((ServerProtocol)this.conn).receiveRequest();
    }

    public void sendResponse(int responseCode) throws IOException {
        ((ServerProtocol)this.conn).sendResponse(responseCode);
    }

    public int getResponseCode() {
        return ((ClientProtocol)this.conn).getResponseCode();
    }

    /**
     * Closes whichever implementation open created.
     */
    public void close() throws IOException {
        ((Connection)this.conn).close();
    }

    public void setOperation(int op) {
        ((ClientProtocol)this.conn).setOperation(op);
    }

    public int getOperation() {
        return ((ServerProtocol)this.conn).getOperation();
    }

    /**
     * Methods shared through ObexConnection need no cast and work for either role.
     */
    public int getContentLength() {
        return this.conn.getContentLength();
    }

    public void setName(String name) {
        this.conn.setName(name);
    }

    public String getName() {
        return this.conn.getName();
    }

    public void setType(String type) {
        this.conn.setType(type);
    }

    public String getType() {
        return this.conn.getType();
    }

    public void setTime(long time) {
        this.conn.setTime(time);
    }

    public long getTime() {
        return this.conn.getTime();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return ((OutputConnection)this.conn).openDataOutputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return ((OutputConnection)this.conn).openOutputStream();
    }

    public DataInputStream openDataInputStream() throws IOException {
        return ((InputConnection)this.conn).openDataInputStream();
    }

    public InputStream openInputStream() throws IOException {
        return ((InputConnection)this.conn).openInputStream();
    }
}
