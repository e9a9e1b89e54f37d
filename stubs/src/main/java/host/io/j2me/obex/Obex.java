/*
 * Host stand-in (stubs/): the phone's infrared OBEX port, played by a loopback peer inside the
 * host. Not part of the program.
 */
package host.io.j2me.obex;

import java.util.HashMap;
import java.util.Map;

import host.Host;

/**
 * The natives of {@code com.ixvano.io.j2me.obex.Obex}. Each handle is one end of a link: a client
 * that connects is linked to a server waiting in accept, so the PUT or GET a client sends is the
 * request that server receives, and the server's response is what the client reads back. All
 * state is guarded by the program's Obex class itself, whose synchronized natives lock it, so a
 * call that waits for the peer releases that lock while it waits.
 */
public class Obex {

    /** Header ids: 1 name (String), 2 type (String), 3 time (Long). */
    private static final Class<?>[] HEADER_TYPES = {null, String.class, String.class, Long.class};

    /** Error results the program maps to exceptions. */
    private static final int ILLEGAL_ARGUMENT = -1;
    private static final int INTERRUPTED = -3;
    private static final int DISCONNECTED = -12;
    private static final int LINK_ERROR = -13;
    private static final int ILLEGAL_STATE = -14;
    private static final int PORT_OCCUPIED = -23;

    /** A request (code = operation) or a response (code = response code) with its headers. */
    private static class Message {
        final int code;
        final Object[] headers;
        final byte[] body;

        Message(int code, Object[] headers, byte[] buf, int start, int len) {
            this.code = code;
            this.headers = headers;
            this.body = new byte[len];
            System.arraycopy(buf, start, body, 0, len);
        }
    }

    /** One end of a link. */
    private static class End {
        final boolean server;
        End peer;
        boolean accepting;
        boolean closed;
        Object[] headers = new Object[HEADER_TYPES.length];
        Message inbox;
        Message received;

        End(boolean server) {
            this.server = server;
        }
    }

    private static final Map<Integer, End> ends = new HashMap<Integer, End>();
    private static int nextHandle = 1;

    /** The program's Obex class, the monitor of every call here. */
    private static Object lock() {
        return Host.type("com.ixvano.io.j2me.obex.Obex");
    }

    private static End end(int obex) {
        return ends.get(obex);
    }

    public static int initialize0() {
        return 0;
    }

    public static int openServerObexHandle() {
        return open(true);
    }

    public static int openClientObexHandle() {
        return open(false);
    }

    private static int open(boolean server) {
        synchronized (lock()) {
            int h = nextHandle++;
            ends.put(h, new End(server));
            return h;
        }
    }

    /** Waits until a client links to this server end. */
    public static int acceptObexConnection0(int obex) {
        Object lock = lock();
        synchronized (lock) {
            End e = end(obex);
            if (e == null || !e.server || e.peer != null) {
                return ILLEGAL_STATE;
            }
            e.accepting = true;
            lock.notifyAll();
            try {
                while (e.peer == null && !e.closed) {
                    lock.wait();
                }
            } catch (InterruptedException x) {
                return INTERRUPTED;
            } finally {
                e.accepting = false;
            }
            return e.closed ? INTERRUPTED : obex;
        }
    }

    /**
     * Links this client end to a server waiting in accept, waiting up to the settings'
     * obex.connect.wait milliseconds for one; none means no peer answered on the link.
     */
    public static int openObexConnection0(int obex) {
        Object lock = lock();
        long deadline = System.currentTimeMillis() + Host.getInt("obex.connect.wait", 5000);
        synchronized (lock) {
            End e = end(obex);
            if (e == null || e.server || e.peer != null) {
                return ILLEGAL_STATE;
            }
            while (true) {
                for (End s : ends.values()) {
                    if (s.server && s.accepting && s.peer == null && !s.closed) {
                        s.peer = e;
                        e.peer = s;
                        lock.notifyAll();
                        return obex;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0 || e.closed) {
                    return LINK_ERROR;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException x) {
                    return INTERRUPTED;
                }
            }
        }
    }

    /** Stores a header for the next request or response this end sends. */
    public static int setHeader0(int obex, int id, Object value) {
        synchronized (lock()) {
            End e = end(obex);
            if (e == null) {
                return ILLEGAL_STATE;
            }
            if (id < 1 || id >= HEADER_TYPES.length || !HEADER_TYPES[id].isInstance(value)) {
                return ILLEGAL_ARGUMENT;
            }
            e.headers[id] = value;
            return 0;
        }
    }

    /** A header of the request or response this end last received, or null. */
    public static Object getHeader(int obex, int id) {
        synchronized (lock()) {
            End e = end(obex);
            if (e == null || e.received == null || id < 1 || id >= HEADER_TYPES.length) {
                return null;
            }
            return e.received.headers[id];
        }
    }

    /** Hands a message to the peer; the headers set for it are used up. */
    private static int send(End e, int code, byte[] buf, int start, int len) {
        if (e == null || e.peer == null || e.peer.closed) {
            return DISCONNECTED;
        }
        e.peer.inbox = new Message(code, e.headers, buf, start, len);
        e.headers = new Object[HEADER_TYPES.length];
        lock().notifyAll();
        return 0;
    }

    /**
     * Waits for the peer's next message and returns 0, or DISCONNECTED when the peer or this end
     * closed first.
     */
    private static int take(End e) {
        try {
            while (e.inbox == null && !e.closed && !e.peer.closed) {
                lock().wait();
            }
        } catch (InterruptedException x) {
            return INTERRUPTED;
        }
        if (e.inbox == null) {
            return DISCONNECTED;
        }
        e.received = e.inbox;
        e.inbox = null;
        return 0;
    }

    /** Sends a PUT or GET to the linked server and returns its response code. */
    public static int sendRequest0(int obex, int requestCode, byte[] buf, int start, int len) {
        synchronized (lock()) {
            End e = end(obex);
            if (e != null && e.server) {
                return ILLEGAL_STATE;
            }
            int r = send(e, requestCode, buf, start, len);
            if (r == 0) {
                r = take(e);
            }
            return r < 0 ? r : e.received.code;
        }
    }

    /** Waits for the linked client's next request. */
    public static int receiveRequest0(int obex) {
        synchronized (lock()) {
            End e = end(obex);
            if (e == null || !e.server || e.peer == null) {
                return ILLEGAL_STATE;
            }
            return take(e);
        }
    }

    /** Sends the response to the request received last. */
    public static int sendResponse0(int obex, int responseCode, byte[] buf, int start, int len) {
        synchronized (lock()) {
            End e = end(obex);
            if (e != null && !e.server) {
                return ILLEGAL_STATE;
            }
            return send(e, responseCode, buf, start, len);
        }
    }

    public static int getOperation(int obex) {
        synchronized (lock()) {
            End e = end(obex);
            return e == null || e.received == null ? -1 : e.received.code;
        }
    }

    public static int getRequestSize(int obex) {
        return size(obex);
    }

    public static int getResponseSize(int obex) {
        return size(obex);
    }

    private static int size(int obex) {
        synchronized (lock()) {
            End e = end(obex);
            return e == null || e.received == null ? 0 : e.received.body.length;
        }
    }

    public static int getRequestData(int obex, byte[] buf, int start, int len) {
        return data(obex, buf, start, len);
    }

    public static int getResponseData(int obex, byte[] buf, int start, int len) {
        return data(obex, buf, start, len);
    }

    /** Copies the body received last into buf; returns the count copied. */
    private static int data(int obex, byte[] buf, int start, int len) {
        synchronized (lock()) {
            End e = end(obex);
            if (e == null || e.received == null) {
                return 0;
            }
            int n = Math.min(len, e.received.body.length);
            System.arraycopy(e.received.body, 0, buf, start, n);
            return n;
        }
    }

    public static void disposeRequestData(int obex) {
        dispose(obex);
    }

    public static void disposeResponseData(int obex) {
        dispose(obex);
    }

    private static void dispose(int obex) {
        synchronized (lock()) {
            End e = end(obex);
            if (e != null) {
                e.received = null;
            }
        }
    }

    /** Closes this end; a peer waiting on it sees the link go down. */
    public static int closeObexConnection0(int obex) {
        Object lock = lock();
        synchronized (lock) {
            End e = ends.remove(obex);
            if (e != null) {
                e.closed = true;
                lock.notifyAll();
            }
            return 0;
        }
    }

    /** Whether the port is free; the settings' obex.port.occupied=true holds it elsewhere. */
    public static int useObex0() {
        return Boolean.parseBoolean(Host.get("obex.port.occupied", "false")) ? PORT_OCCUPIED : 0;
    }
}
