/*
 * Drives the client side of one OBEX exchange over a native handle held in obex, guarded by a
 * numeric state machine whose order the < and >= checks rely on. A caller opens, then calls
 * connect, picks GET or PUT with setOperation, may set name, type and time headers, and for PUT
 * writes a body into an in-memory buffer through openDataOutputStream. sendRequest pushes the
 * headers and that buffered body to the Obex natives, copies the whole response body and its
 * headers into fields, and exposes the body through openDataInputStream. The two inner streams
 * share state, userInput and userOutput with the outer object, so closing a stream moves the
 * connection state. While state is SENT_REQUEST or CONNECTION_DISCONNECTING, the header, stream
 * and request methods throw when called from a thread other than the one that called open.
 */
package com.ixvano.io.j2me.obex;

import com.ixvano.io.ClientObexConnection;
import com.ixvano.io.ConnectionException;
import com.sun.cldc.io.ConnectionBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

public class ClientProtocol extends ConnectionBase implements ClientObexConnection {
    /**
     * Connector access mode given to open; GET and input need READ or READ_WRITE, while PUT and
     * output need WRITE or READ_WRITE.
     */
    private int mode;
    /**
     * Native handle from Obex.openClientObexHandle, replaced by the value openObexConnection
     * returns and set to 0 by close.
     */
    private int obex;
    /**
     * Stays at its default until setOperation runs, and sendRequest refuses anything but PUT or
     * GET.
     */
    private int operation;
    /**
     * Request headers, where null means the header is not sent; nothing here clears them, so they
     * carry over to later requests.
     */
    private String requestObjectName;
    private String requestObjectType;
    private Long requestObjectTime;
    /**
     * Stays -1 until a response arrives, and is reset to -1 at the start of each sendRequest.
     */
    private int responseCode = -1;
    private int objectLength = -1;
    /**
     * Headers read back from the last response, distinct from the request headers above.
     */
    private String responseObjectName;
    private String responseObjectType;
    private Long responseObjectTime;
    /**
     * Wrappers handed to the caller; each is nulled when its inner stream closes, so the next open
     * call builds a new one.
     */
    private DataInputStream userInput;
    private DataOutputStream userOutput;


    /**
     * Read-only view over one response body; reads are allowed only while the outer state is
     * INPUT_OPENED.
     */
    class PrivateInputStream extends InputStream {
        ByteArrayInputStream tmpInput;

        public PrivateInputStream(byte[] data) {
            tmpInput = new ByteArrayInputStream(data, 0, data.length);
        }

        public int available()
                throws IOException {
            return tmpInput.available();
        }

        public int read()
                throws IOException {
            if (state != INPUT_OPENED) {
                throw new IOException("Illegal stream state");
            }
            return tmpInput.read();
        }

        /**
         * A second close is a no-op; closing from any state other than INPUT_OPENED or
         * INPUT_CLOSED throws, for example after a new request has set state to SENT_REQUEST.
         */
        public void close()
                throws IOException {
            if (state == INPUT_CLOSED) {
                return;
            } else if (state == INPUT_OPENED) {
                tmpInput.close();
                // Dropping userInput makes openDataInputStream wrap the current netInput next time
                // instead of reusing this wrapper.
                userInput = null;
                state = INPUT_CLOSED;
                return;
            } else {
                throw new IOException("Illegal stream state");
            }
        }
    }


    /**
     * Body of the most recent response, replaced on every sendRequest.
     */
    private PrivateInputStream netInput;

    /**
     * Collects a request body in memory; nothing reaches the device until sendRequest reads it
     * through toByteArray.
     */
    class PrivateOutputStream extends OutputStream {
        private ByteArrayOutputStream tmpUserOutput;
        private int bytesWritten;
        /**
         * Cap of 102,400 bytes across all writes to one buffer.
         */
        private final int MAX_BUF_SIZE = 100 * 1024;

        public PrivateOutputStream() {
            tmpUserOutput = new ByteArrayOutputStream();
            bytesWritten = 0;
        }

        public void write(int b)
                throws IOException {
            if (state != OUTPUT_OPENED) {
                throw new IOException("Illegal stream state");
            }
            if (bytesWritten + 1 > MAX_BUF_SIZE) {
                throw new IOException("Too much data");
            }
            bytesWritten++;
            tmpUserOutput.write(b);
        }

        public void write(byte[] buf, int off, int len)
                throws IOException {
            if (state != OUTPUT_OPENED) {
                throw new IOException("Illegal stream state");
            }
            // Checked before writing, so a refused write adds nothing: at 102,000 bytes a 500-byte
            // write fails (102,500 > 102,400), but a 400-byte one fits exactly.
            if (bytesWritten + len > MAX_BUF_SIZE) {
                throw new IOException("Too much data");
            }
            bytesWritten += len;
            tmpUserOutput.write(buf, off, len);
        }

        public byte[] toByteArray() {
            return tmpUserOutput.toByteArray();
        }

        /**
         * Closing keeps the buffered bytes, because netOutput still points here and the next
         * sendRequest sends them; dropping userOutput makes a later openDataOutputStream start a
         * fresh, empty buffer.
         */
        public void close()
                throws IOException {
            if (state == OUTPUT_CLOSED) {
                return;
            } else if (state == OUTPUT_OPENED) {
                tmpUserOutput.flush();
                userOutput = null;
                state = OUTPUT_CLOSED;
                return;
            } else {
                throw new IOException("Illegal stream state");
            }
        }
    }

    /**
     * Pending request body; null means the next request carries an empty body.
     */
    private PrivateOutputStream netOutput;

    static {
        // Calling this forces the Obex class to load, which runs its native initialization once
        // before any ClientProtocol is built.
        Obex.initialize();
    }

    /**
     * The constants below are consecutive from 0, and their order matters because checks such as
     * state < CONNECTED and state >= SENT_REQUEST compare them numerically.
     */
    private int state;
    private static final int INITIAL = 0;
    private static final int CONNECTION_OPENED = INITIAL + 1;
    private static final int CONNECTED = CONNECTION_OPENED + 1;
    private static final int SENT_REQUEST = CONNECTED + 1;
    private static final int INPUT_OPENED = SENT_REQUEST + 1;
    private static final int INPUT_CLOSED = INPUT_OPENED + 1;
    private static final int OUTPUT_OPENED = INPUT_CLOSED + 1;
    private static final int OUTPUT_CLOSED = OUTPUT_OPENED + 1;
    private static final int CONNECTION_DISCONNECTING = OUTPUT_CLOSED + 1;
    private static final int CONNECTION_CLOSED = CONNECTION_DISCONNECTING + 1;

    /**
     * connecting lets connect proceed at most once. sending is true only after a request got a
     * 0x20-0x2F response; it lets the getters answer in OUTPUT_OPENED or OUTPUT_CLOSED and lets
     * openDataInputStream open in OUTPUT_CLOSED.
     */
    private boolean connecting;
    private boolean sending;

    /**
     * Upper bounds, in characters, for setName and setType.
     */
    private final int MAX_HEADER_NAME_LEN = 63;
    private final int MAX_HEADER_TYPE_LEN = 63;

    /**
     * thread stays null until open records the calling thread.
     */
    public ClientProtocol() {
        thread = null;
    }

    /**
     * Only validates the mode and allocates a client handle; no link is made until connect. The
     * calling thread becomes the owner checked in later states.
     */
    public void open(String name, int mode, boolean timeouts)
            throws IOException {

        if (mode != Connector.READ && mode != Connector.WRITE && mode != Connector.READ_WRITE) {
            throw new IllegalArgumentException("Invalid read/Write mode:" + mode);
        }
        this.mode = mode;
        state = CONNECTION_OPENED;
        obex = Obex.openClientObexHandle();
        connecting = false;
        sending = false;
        thread = Thread.currentThread();
    }

    /**
     * Allowed only straight after open. The flag is tested and set under the lock, so of two
     * racing calls only one proceeds, and any second call throws, even one made after a failed
     * native connect.
     */
    public void connect()
            throws IOException {

        if (state != CONNECTION_OPENED) {
            throw new RuntimeException("Illegal connection object state");
        }
        synchronized (this) {
            if (connecting) {
                throw new RuntimeException("Illegal connection object state");
            }
            connecting = true;
        }
        // The native call may return a different handle, which replaces the one from open.
        obex = Obex.openObexConnection(obex);
        state = CONNECTED;
    }


    /**
     * Only records the choice, checked against the mode given to open; for example, GET on a
     * Connector.WRITE connection throws IllegalArgumentException. The operation can be changed
     * between requests.
     */
    public void setOperation(int operation)
            throws RuntimeException {

        if (state < CONNECTED || state == CONNECTION_CLOSED) {
            throw new RuntimeException("Illegal connection object state");
        }
        if ((state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) &&
                Thread.currentThread() != thread) {
            throw new RuntimeException("Illegal connection object state");
        }


        int mode = this.mode;

        // 0x83: OBEX GET
        if (operation == GET) {
            if (mode == Connector.READ || mode == Connector.READ_WRITE) {
                this.operation = operation;
            } else {
                throw new IllegalArgumentException("Illegal request method for mode "
                        + mode);
            }
        // 0x82: OBEX PUT
        } else if (operation == PUT) {
            if (mode == Connector.WRITE || mode == Connector.READ_WRITE) {
                this.operation = operation;
            } else {
                throw new IllegalArgumentException("Illegal request method for mode "
                        + mode);
            }
        } else {
            throw new IllegalArgumentException("Operation is not supported");
        }


    }

    /**
     * Performs one round trip synchronously: the headers, then the buffered body, then the whole
     * response read into memory before returning.
     */
    public void sendRequest()
            throws IOException, RuntimeException {

        // Any open stream must be closed first; SENT_REQUEST, INPUT_CLOSED and OUTPUT_CLOSED each
        // allow another request on the same connection.
        if (state < CONNECTED || state == OUTPUT_OPENED ||
                state == INPUT_OPENED || state == CONNECTION_CLOSED) {
            throw new RuntimeException("Illegal connection object State");
        }
        if ((state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) &&
                Thread.currentThread() != thread) {
            throw new RuntimeException("Illegal connection object state");
        }

        if (operation != PUT && operation != GET) {
            sending = false;
            throw new ConnectionException(1, "Operation is not set");
        }

        // A negative result from this native check throws through Obex.handleException before any
        // header is set.
        Obex.useObex();
        if (requestObjectName != null) {
            Obex.setHeader(obex, Obex.NAME, requestObjectName);
        }
        if (requestObjectType != null) {
            Obex.setHeader(obex, Obex.TYPE, requestObjectType);
        }
        if (requestObjectTime != null) {
            Obex.setHeader(obex, Obex.TIME, requestObjectTime);
        }


        // If the native send then throws, code and length read -1 instead of keeping the previous
        // response's values.
        responseCode = -1;
        objectLength = -1;


        byte[] data;

        // If no output stream was opened since the last request, an empty body is sent. A closed
        // output stream still contributes its buffered bytes.
        if (netOutput != null) {
            data = netOutput.toByteArray();
        } else {
            data = new byte[0];
        }

        // The local responseCode shadows the field, which is assigned only after the response body
        // has been stored.
        int responseCode = Obex.sendRequest(obex, operation, data, 0, data.length);
        // The body goes with this request only.
        netOutput = null;

        // The length comes from the native side and is used as-is to size buf, so it is also the
        // number of bytes the input stream can deliver.
        objectLength = Obex.getResponseSize(obex);
        responseObjectName = (String) Obex.getHeader(obex, Obex.NAME);
        responseObjectType = (String) Obex.getHeader(obex, Obex.TYPE);
        responseObjectTime = (Long) Obex.getHeader(obex, Obex.TIME);


        byte[] buf = new byte[objectLength];

        Obex.getResponseData(obex, buf, 0, objectLength);


        if (netInput != null) {
            if (state == INPUT_OPENED) {
                netInput.close();
            }

        }

        // The body is stored before the status check, so even a non-success response can be read
        // through openDataInputStream.
        netInput = new PrivateInputStream(buf);


        // Frees the native copy now that buf holds the body.
        Obex.disposeResponseData(obex);


        // State moves to SENT_REQUEST before the check, so getResponseCode still works after the
        // exception below.
        state = SENT_REQUEST;
        this.responseCode = responseCode;
        // only 0x20-0x2F (success) response codes are accepted
        if (responseCode < 0x20 || responseCode >= 0x30) {
            // For example, a 0x44 response stores 0x44 and then throws ConnectionException(12);
            // sending false keeps OUTPUT_CLOSED from passing the getter and input-stream checks.
            sending = false;
            throw new ConnectionException(12);
        }
        sending = true;
    }


    /**
     * Readable after any sendRequest that reached the response stage, including one that threw for
     * a non-success code; before the first request it throws. getContentLength, getName, getType
     * and getTime share this guard.
     */
    public int getResponseCode() {
        if ((((state >= SENT_REQUEST) &&
                (state != OUTPUT_OPENED) &&
                (state != OUTPUT_CLOSED)) || (sending == true)) &&
                (state != CONNECTION_CLOSED)) {
            if (state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) {
                if (Thread.currentThread() != thread) {
                    throw new RuntimeException("Illegal connection object state");
                }
            }
            return responseCode;
        } else {
            throw new RuntimeException("Illegal connection object state");
        }
    }

    public int getContentLength() {
        if ((((state >= SENT_REQUEST) &&
                (state != OUTPUT_OPENED) &&
                (state != OUTPUT_CLOSED)) || (sending == true)) &&
                (state != CONNECTION_CLOSED)) {
            if ((state == SENT_REQUEST) || (state == CONNECTION_DISCONNECTING)) {
                if (Thread.currentThread() != thread) {
                    throw new RuntimeException("Illegal connection object state");
                }
            }
            return objectLength;
        } else {
            throw new RuntimeException("Illegal connection object state");
        }
    }

    /**
     * Applies to the next sendRequest. A null name throws NullPointerException at the length
     * check, and 63 characters is the longest accepted.
     */
    public void setName(String name) {
        if (state < CONNECTED || state == CONNECTION_CLOSED) {
            throw new RuntimeException("Illegal connection object state");
        }
        if ((state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) &&
                Thread.currentThread() != thread) {
            throw new RuntimeException("Illegal connection object state");
        }

        if (name.length() > MAX_HEADER_NAME_LEN) {
            throw new IllegalArgumentException("Too long header value");
        }
        requestObjectName = name;

    }

    /**
     * Returns the response's name header, not the value given to setName.
     */
    public String getName() {
        if ((((state >= SENT_REQUEST) &&
                (state != OUTPUT_OPENED) &&
                (state != OUTPUT_CLOSED)) || (sending == true)) &&
                (state != CONNECTION_CLOSED)) {
            if (state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) {
                if (Thread.currentThread() != thread) {
                    throw new RuntimeException("Illegal connection object state");
                }
            }
            return responseObjectName;
        } else {
            throw new RuntimeException("Illegal connection object state");
        }
    }

    /**
     * Same rules as setName: applies to later requests, and 63 characters is the longest accepted.
     */
    public void setType(String type) {
        if (state < CONNECTED || state == CONNECTION_CLOSED) {
            throw new RuntimeException("Illegal connection object state");
        }
        if ((state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) &&
                Thread.currentThread() != thread) {
            throw new RuntimeException("Illegal connection object state");
        }

        if (type.length() > MAX_HEADER_TYPE_LEN) {
            throw new IllegalArgumentException("Too long header value");
        }
        requestObjectType = type;
    }

    public String getType() {
        if ((((state >= SENT_REQUEST) &&
                (state != OUTPUT_OPENED) &&
                (state != OUTPUT_CLOSED)) || (sending == true)) &&
                (state != CONNECTION_CLOSED)) {
            if (state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) {
                if (Thread.currentThread() != thread) {
                    throw new RuntimeException("Illegal connection object state");
                }
            }
            return responseObjectType;
        } else {
            throw new RuntimeException("Illegal connection object state");
        }
    }

    /**
     * Boxed so that a null field can mean no time header.
     */
    public void setTime(long time) {
        if (state < CONNECTED || state == CONNECTION_CLOSED) {
            throw new RuntimeException("Illegal connection object state");
        }
        if ((state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) &&
                Thread.currentThread() != thread) {
            throw new RuntimeException("Illegal connection object state");
        }
        requestObjectTime = new Long(time);
    }

    public long getTime() {
        if ((((state >= SENT_REQUEST) &&
                (state != OUTPUT_OPENED) &&
                (state != OUTPUT_CLOSED)) || (sending == true)) &&
                (state != CONNECTION_CLOSED)) {
            if (state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) {
                if (Thread.currentThread() != thread) {
                    throw new RuntimeException("Illegal connection object state");
                }
            }
            // When no response time was stored, 0 is returned.
            if (responseObjectTime != null) {
                return responseObjectTime.longValue();
            } else {
                return 0;
            }
        } else {
            throw new RuntimeException("Illegal connection object state");
        }
    }

    /**
     * Allowed from CONNECTED and after a finished request, but not while either stream is open.
     * Opening again after a close starts a new empty buffer, discarding bytes that were written
     * and closed but not yet sent.
     */
    public DataOutputStream openDataOutputStream()
            throws ConnectionException, IOException {
        if (state < CONNECTED || state == INPUT_OPENED || state == OUTPUT_OPENED
                || state == CONNECTION_CLOSED) {
            throw new RuntimeException("Illegal connection object state");
        }
        if ((state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) &&
                Thread.currentThread() != thread) {
            throw new RuntimeException("Illegal connection object state");
        }

        if (mode != Connector.WRITE && mode != Connector.READ_WRITE) {
            throw new ConnectionException(1, "Can't out put to READ connection");
        }
        state = OUTPUT_OPENED;
        if (userOutput == null) {
            netOutput = new PrivateOutputStream();
            userOutput = new DataOutputStream(netOutput);
        }
        return userOutput;
    }

    /**
     * Returns the same object that openDataOutputStream returns.
     */
    public OutputStream openOutputStream()
            throws IOException {
        return openDataOutputStream();
    }

    /**
     * Needs a response; in OUTPUT_CLOSED it opens only if the last request succeeded. Each
     * response's stream must be opened anew after the earlier one is closed, because closing
     * clears userInput and sendRequest replaces netInput.
     */
    public DataInputStream openDataInputStream()
            throws IOException {
        if ((((state < SENT_REQUEST) || (state == OUTPUT_CLOSED)) && (sending == false)) ||
                (state == OUTPUT_OPENED) ||
                (state == INPUT_OPENED) ||
                (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        if ((state == SENT_REQUEST || state == CONNECTION_DISCONNECTING) &&
                Thread.currentThread() != thread) {
            throw new RuntimeException("Illegal connection object state");
        }

        // The mode is checked only after the state checks pass.
        if (mode != Connector.READ && mode != Connector.READ_WRITE) {
            throw new ConnectionException(1, "Can't Input from WRITE connection");
        } else {
            state = INPUT_OPENED;
        }
        if (userInput == null) {
            userInput = new DataInputStream(netInput);
        }
        return userInput;
    }

    public InputStream openInputStream()
            throws IOException {
        return openDataInputStream();
    }

    /**
     * Only the first call reaches the native close; later calls, or calls made during
     * disconnection, return at once. If the native close throws, state stays
     * CONNECTION_DISCONNECTING, so later calls return without closing again.
     */
    public void close()
            throws IOException {
        synchronized (this) {
            if (state == CONNECTION_DISCONNECTING || state == CONNECTION_CLOSED) {
                return;
            } else {
                state = CONNECTION_DISCONNECTING;
            }
            Obex.closeObexConnection(obex);
        }
        // 0 matches none of Connector.READ, WRITE or READ_WRITE.
        this.mode = INITIAL;
        obex = 0;
        state = CONNECTION_CLOSED;
    }

    /**
     * Thread that called open, compared against the caller in the same-thread checks.
     */
    private Thread thread;


}
