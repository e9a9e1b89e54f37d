package com.ixvano.io.j2me.obex;

import com.ixvano.io.ConnectionException;
import com.ixvano.io.ServerObexConnection;
import com.sun.cldc.io.ConnectionBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * This class is a obex server object's implementation.<br>
 */
public class ServerProtocol extends ConnectionBase
                            implements ServerObexConnection {
    /**
     * The handle is replaced by the one acceptObexConnection returns, and close sets it to 0.
     */
    private int obex;                   // native obex handle
    private int mode;                   // obex mode
    private int state;                  // connection state

    private PrivateInputStream netInput;     // data input stream from NW
    private PrivateOutputStream netOutput;    // data outputstream to NW
    private DataOutputStream userOutput;        // output stream object for user
    private DataInputStream userInput;          // input stream object for user
    /**
     * This stays -1 until a request body has been read; after that it holds the body's byte count,
     * which may be 0.
     */
    private int objectLength = -1;              // length of recieved data
    private int operation = -1;                 // operation type
    private String requestObjectName;           // name (request)
    private String requestObjectType;           // mime type (request)
    private Long requestObjectTime;          // time (request)
    private String responseObjectName;          // name (response)
    private String responseObjectType;          // mime type (response)
    private Long responseObjectTime;         // time (response)
    /**
     * This is set under the lock on this object, so only one caller can enter accept on a given
     * connection.
     */
    private boolean accepting;          // accept in processing
    // connection state
    private static final int INITIAL = 0;           // initial state
    private static final int CONNECTION_OPENED = 1; // connection is opened
    // connection is accepted
    private static final int ACCEPTED = 2;
    // request is recieved
    private static final int RECEIVED_REQUEST = 3;
    // input stream is opened
    private static final int INPUT_OPENED = 4;
    // input stream is closed
    private static final int INPUT_CLOSED = 5;
    // output stream is opened
    private static final int OUTPUT_OPENED = 6;
    // output stream is closed
    private static final int OUTPUT_CLOSED = 7;
    // connection is closed
    private static final int CONNECTION_CLOSED = 8;


    /**
     * open does not check this limit; setName and setType enforce it when a header value is set.
     */
    private final int MAX_HEADER_NAME_LEN = 63;
    private final int MAX_HEADER_TYPE_LEN = 63;

    static {
        // The native OBEX layer is initialized once, when the class loads, before any connection
        // is opened.
        Obex.initialize();
    }

    /**
     * This class is a inputstream object's implementation.<br>
     */
    static class PrivateInputStream extends InputStream {
        /**
         * a tmp input stream connected with byte array
         */
        ByteArrayInputStream tmpInput;

        /**
         * the connection owning this stream
         */
        private final ServerProtocol network;

        /**
         * This is a constructor of server inputstream<br>
         * @param network a <CODE>ServerProtocol</CODE>
         * object
         * @param data a <CODE>byte</CODE> array
         * of request data
         */
        public PrivateInputStream(final ServerProtocol network,
                                  final byte[] data) {
            this.network = network;
            // The stream only ever reads the whole request body that receiveRequest copied in; it
            // never touches the network.
            tmpInput = new ByteArrayInputStream(data, 0, data.length);
        }

        /**
         * get avairable data's size from input stream<br>
         * @return int - available data's size
         * @throws IOException if an I/O error occurs
         */
        public int available() throws IOException {
            return tmpInput.available();
        }
        /**
         * read a byte from input stream<br>
         * @return int - read byte
         * @throws java.io.IOException if an I/O error occurs
         */
        public int read() throws IOException {
            // Reads are allowed only while the connection is in INPUT_OPENED, so a closed stream
            // or one opened from another state fails here.
            if (network.state != INPUT_OPENED) {
                throw new IOException("Illegal stream State");
            }
            return tmpInput.read();
        }
        /**
         * close inputstream
         * @throws java.io.IOException if an I/O error occurs
         */
        public void close() throws IOException {
            // A second close is a no-op, but closing from any state other than INPUT_OPENED
            // throws.
            if (network.state == INPUT_CLOSED) {
                return;
            }
            if (network.state != INPUT_OPENED) {
                throw new IOException("Illegal stream State");
            }
            tmpInput.close();
            // Clearing userInput makes the next openDataInputStream build a fresh wrapper.
            network.userInput = null;
            network.state = INPUT_CLOSED;
            return;
        }
    }
    /**
     * This class is a outputstream object's implementation.<br>
     */
    static class PrivateOutputStream extends OutputStream {
       /**
         * a tmp output stream connected with byte array
         */
        private ByteArrayOutputStream tmpUserOutput; // byte output stream
        /**
         * maximum buffer size of this output stream
         */
        private final int MAX_BUF_SIZE = 100 * 1024;

        /**
         * written bytes of this output stream
         */
        private int bytesWritten;

        /**
         * the connection owning this stream
         */
        private final ServerProtocol network;

        /**
         * This is a constructor of server outputstream<br>
         * @param network a <CODE>ServerProtocol</CODE>
         */
        public PrivateOutputStream(final ServerProtocol network) {
            this.network = network;
            this.tmpUserOutput = new ByteArrayOutputStream();
            this.bytesWritten = 0;
        }

        /**
         * write the specified byte to this output stream<br>
         * @param b the <CODE>byte</CODE>.
         * @throws IOException if an I/O error occurs
         */
        public void write(final int b) throws IOException {
            if (network.state != OUTPUT_OPENED) {
                throw new IOException("Illegal stream state");
            }
            // The 100 KB cap covers the whole response body across every write call, not a single
            // call.
            if (bytesWritten + 1 > MAX_BUF_SIZE) {
                throw new IOException("Too much data");
            }
            bytesWritten++;
            tmpUserOutput.write(b);
        }
        /**
         * write the specified byte array data to this output stream<br>
         * @param buf the <CODE>buf</CODE>.
         * @param off the <CODE>off</CODE>.
         * @param len the <CODE>len</CODE>.
         * @throws IOException if an I/O error occurs
         */
        public void write(final byte[] buf, final int off,
                          final int len) throws IOException {
            if (network.state != OUTPUT_OPENED) {
                throw new IOException("Illegal stream state");
            }
            // For example, with 102,000 bytes already written, a write of 500 more fails because
            // 102,500 exceeds 102,400.
            if (bytesWritten + len > MAX_BUF_SIZE) {
                throw new IOException("Too much data");
            }
            bytesWritten += len;
            tmpUserOutput.write(buf, off, len);
        }
        /**
         * data buffer of this outputstream
         * @return byte[] - data of this outputstream
         */
        public byte[] toByteArray() {
            return tmpUserOutput.toByteArray();
        }

        /**
         * close this outputstream<br>
         * closed output streams cannot be reopened.<br>
         * @throws IOException if an I/O error occurs
         */
        public void close() throws IOException {
            if (network.state == OUTPUT_CLOSED) {
                return;
            }
            if (network.state != OUTPUT_OPENED) {
                throw new IOException("Illegal stream State");
            }
            // Close keeps the bytes; sendResponse reads them later through toByteArray.
            tmpUserOutput.flush();
            network.userOutput = null;
            network.state = OUTPUT_CLOSED;
            return;
        }
    }

    /**
     * This is a constructor of ServerProtocol.<br>
     */
    public ServerProtocol() {
    }

    /**
    * Open a ServerObexConnection to a OBEX client request using the String
    *  name. The String obtained by Connector.open is the same.
     * @param name The URL for the connection.
     * @param mode Connector.READ or
     * Connector.WRITE or Connector.READ_WRITE
     * @param timeouts A flag to request timeout exceptions
     * @throws IllegalArgumentException Thrown if the arguments are malformed.
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void open(final String name,
                     final int mode,
                     final boolean timeouts) throws IOException {
        if ((mode != Connector.READ)
            && (mode != Connector.WRITE)
            && (mode != Connector.READ_WRITE)) {
            throw new IllegalArgumentException(
                         "Invalid read/Write mode:" + mode);
        }
        this.mode = mode;
        // The handle is opened after the mode check passes, so an invalid mode leaves no native
        // handle open.
        this.state = CONNECTION_OPENED;
        this.obex = Obex.openServerObexHandle();
        accepting = false;
    }

    /**
    * Accept the requested OBEX connection.
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void accept() throws IOException {
        // The state check happens outside the lock; only the accepting flag is tested and set
        // under it.
        if (state != CONNECTION_OPENED) {
            throw new RuntimeException("Illegal connection object state");
        }
        synchronized (this) {
            if (accepting) {
                throw new RuntimeException("Illegal connection object state");
            }
            accepting = true;
        }
        // This call blocks until a client connects; state moves to ACCEPTED only after it returns.
        obex = Obex.acceptObexConnection(obex);
        state = ACCEPTED;
        return;
    }

    /**
    * Receive requested from the OBEX client.
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void receiveRequest() throws IOException {
        if (state != ACCEPTED) {
            throw new RuntimeException("Illegal connection object state");
        }
        // initialize request information
        operation = -1;
        // The request fields are cleared first, so a native failure below leaves them empty rather
        // than holding the previous request's values.
        objectLength = -1;
        requestObjectTime = null;
        requestObjectName = null;
        requestObjectType = null;
        Obex.receiveRequest(obex);
        int requestSize = Obex.getRequestSize(obex);
        operation = Obex.getOperation(obex);
        // get request parameter (1: name, 2: type, 3: time)
        requestObjectName = (String)Obex.getHeader(obex, Obex.NAME);
        requestObjectType = (String)Obex.getHeader(obex, Obex.TYPE);
        // Header id 3 carries the time as a Long; it stays null when the request has no time
        // header.
        requestObjectTime = (Long)Obex.getHeader(obex, Obex.TIME);
        // get request body
        byte[] data = new byte[requestSize];
        Obex.getRequestData(obex, data, 0, data.length);
        objectLength = data.length;
        // get input stream
        netInput = new PrivateInputStream(this, data);
        // The native buffer is released only after the body has been copied into the input stream.
        Obex.disposeRequestData(obex);
        // change connection state
        state = RECEIVED_REQUEST;
    }

    /**
    * get operation type
     * @return int operation type
    */
    public int getOperation() {
        if ((state < RECEIVED_REQUEST) || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        return operation;
    }

    /**
    * Send the specified response code.
     * @param responseCode 16 or more
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void sendResponse(final int responseCode) throws IOException {
        // A response may not be sent while a stream is still open; the caller must close it first.
        if ((state < ACCEPTED)
            || (state == INPUT_OPENED)
            || (state == OUTPUT_OPENED)
            || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        // netInput is cleared once a response is sent, so a second response without a new
        // receiveRequest fails here.
        if ((state < RECEIVED_REQUEST) || (netInput == null)) {
            throw new ConnectionException(1, "No Request");
        }
        // check parameter
        if ((responseCode < 16)
            || ((responseCode >= 17) && (responseCode <= 31))
            || ((responseCode >= 39) && (responseCode <= 47))
            || ((responseCode >= 54) && (responseCode <= 63))
            || ((responseCode >= 86) && (responseCode <= 95))
            || (responseCode > 97)) {
            throw new IllegalArgumentException(
                           "Response code is not supported");
        }
        // Response headers set in earlier exchanges are never cleared, so they carry over into
        // later responses.
        Obex.useObex();
        // set connection state
        netInput = null;
        // set response value
        if (responseObjectName != null) {
            // name
            Obex.setHeader(obex, Obex.NAME, responseObjectName);
        }
        if (responseObjectType != null) {
            // mime type
            Obex.setHeader(obex, Obex.TYPE, responseObjectType);
        }
        if (responseObjectTime != null) {
            // time
            Obex.setHeader(obex, Obex.TIME, responseObjectTime);
        }
        // check operation (only 130 and 131 are supported)
        if ((operation != PUT) && (operation != GET)) {
            // exception(not supported operation)
            throw new IllegalArgumentException(
                           "Operation is not supported");
        }
        // set data
        byte[] data;
        // When no output stream was opened since the last response, the response body is empty.
        if (netOutput != null) {
            data = netOutput.toByteArray();
        } else {
            data = new byte[0];
        }
        Obex.sendResponse(obex, responseCode, data, 0, data.length);
        // The body goes with this response only.
        netOutput = null;
        // Returning to ACCEPTED allows the next receiveRequest on the same connection.
        state = ACCEPTED;
        return;
    }

    /**
    * Close the connection.
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void close() throws IOException {
        // Closing twice does nothing, but only state, mode and the handle are reset here.
        if (state == CONNECTION_CLOSED) {
            return;
        }
        Obex.closeObexConnection(obex);
        mode = 0;
        obex = 0;
        state = CONNECTION_CLOSED;
        return;
    }

    /**
    * get data size from connection
     * @return int    data size.<br>
    */
    public int getContentLength() {
        if ((state < RECEIVED_REQUEST)
                || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        return objectLength;
    }

    /**
    * Set Name of object.
     * @param name UNICODE string of object name
     */
    public void setName(final String name) {
        if ((state < RECEIVED_REQUEST) || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        // A null name throws NullPointerException here, not IllegalArgumentException.
        if (name.length() > MAX_HEADER_NAME_LEN) {
            throw new IllegalArgumentException(
                           "Too long header value");
        }
        responseObjectName = name;
        return;
    }

    /**
    * Get Name of object.
     * @return String   acquired name of object<br>
     * <I>null</I> if object name is not present in request.
     */
    public String getName() {
        if ((state < RECEIVED_REQUEST) || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        return requestObjectName;
    }

    /**
     * set type of object.
     * @param type String
    */
    public void setType(final String type) {
        if ((state < RECEIVED_REQUEST) || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        // A null type throws NullPointerException here, not IllegalArgumentException.
        if (type.length() > MAX_HEADER_TYPE_LEN) {
            throw new IllegalArgumentException(
                           "Too long header value");
        }
        responseObjectType = type;
        return;
    }

    /**
    * Get type of object.
     * @return String type of object.
     * <I>null</I> if object type is not present in request.
    */
    public String getType() {
        if ((state < RECEIVED_REQUEST) || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        return requestObjectType;
    }

    /**
    * Set time stamp of object.
     * @param time long    UTC time to store as object<br>
    */
    public void setTime(final long time) {
        if ((state < RECEIVED_REQUEST) || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        // set time parameter
        responseObjectTime = new Long(time);
        return;
    }

    /**
    * Get time stamp of object.
     * @return long     UTC time acquired from object<br>
     * 0 if object time is not present in request.
    */
    public long getTime() {
        if ((state < RECEIVED_REQUEST) || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        // A missing time header is reported as 0, which cannot be told apart from an actual time
        // of 0.
        long time = 0;
        if (requestObjectTime != null) {
            time = requestObjectTime.longValue();
        }
        return time;
    }

    /**
    * open a DataOutputStream to send object data.
     * When you refer again, you'll get the reference to the opened stream<br>
     * @throws ConnectionException Thrown if the connection is not writable
     * @throws IOException Thrown if some other kind of I/O error occurs
     * @return DataOutputStream
     */
    public DataOutputStream openDataOutputStream()
                            throws ConnectionException, IOException {
        // After an output stream is closed (OUTPUT_CLOSED), it may be opened again, and this
        // creates a new buffer that replaces the earlier data.
        if ((state < RECEIVED_REQUEST)
            || (state == INPUT_OPENED)
            || (state == OUTPUT_OPENED)
            || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        // neither Connector.WRITE nor Connector.READ_WRITE
        if ((mode != Connector.WRITE) && (mode != Connector.READ_WRITE)) {
            throw new ConnectionException(1,
                                          "Can't out put to READ connection");
        }
        // already open
        if (userOutput != null) {
            return userOutput;
        }
        netOutput =  new PrivateOutputStream(this);
        userOutput =  new DataOutputStream(netOutput);
        state = OUTPUT_OPENED;
        return userOutput;
    }

    /**
    * open a OutputStream to send request data.
     * When you refer again, you'll get the reference
     * to the opened stream<br>
     * @throws IOException Thrown if some other kind of I/O error occurs
     * @return OutputStream
     */
    public OutputStream openOutputStream() throws IOException {
        return openDataOutputStream();
    }

    /**
    * open a DataInputStream to receive data. When you refer again,
     * you'll get the reference to the opened stream<br>
     * @throws IOException Thrown if some other kind of I/O error occurs
     * @return DataInputStream
     */
    public DataInputStream openDataInputStream() throws IOException {
        if ((state < RECEIVED_REQUEST)
            || (state == INPUT_OPENED)
            || (state == OUTPUT_OPENED)
            || (state == CONNECTION_CLOSED)) {
            throw new RuntimeException("Illegal connection object state");
        }
        // neither Connector.READ nor Connector.READ_WRITE
        if ((mode != Connector.READ) && (mode != Connector.READ_WRITE)) {
            throw new ConnectionException(1,
                                          "Can't Input from WRITE connection");
        }
        // State is set before the wrapper is reused or created, so an existing wrapper is also put
        // back into a readable state.
        state = INPUT_OPENED;
        if (userInput != null) {
            return userInput;
        }
        // The wrapper reads the body stored by the last receiveRequest; once sendResponse clears
        // netInput, a wrapper built afterwards has no body to read.
        userInput =  new DataInputStream(netInput);
        return userInput;
    }

    /**
    * open a InputStream to receive data.
     * When you refer again, you'll get the reference to the opened stream<br>
     * @throws IOException Thrown if some other kind of I/O error occurs
     * @return InputStream
     */
    public InputStream openInputStream() throws IOException {
        return openDataInputStream();
    }
}
