package com.ixvano.io.j2me.scratchpad;

import com.ixvano.io.ConnectionException;
import com.sun.cldc.io.ConnectionBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * This class is a scratchpad's implementation.<br>
 * Even if one connection to ScratchPad is opened to
 * simultaneously access a number of applications to the same area,
 * you must be open the connection for ScratchPad once in one application.
 * Also, we don't output input stream after it has already been closed.<br>
 */
public class Protocol extends ConnectionBase
                      implements StreamConnection {
    /**
     * maximum of scratchpad
     */
    private static final int SCRATCHPAD_MAX_LEN    = 16;
    /**
     * The valid indexes are 0 through 15, matching the 16 slots in each array.
     */
    private static final int SCRATCHPAD_INDEX_BEGIN    = 0;
    private static final int SCRATCHPAD_INDEX_END    = 15;
    // open counts and locks per scratchpad index
    static int[] read_open_count = new int[SCRATCHPAD_MAX_LEN];
    static int[] write_open_count = new int[SCRATCHPAD_MAX_LEN];
    /**
     * Each index has its own lock, so opens and closes on different scratchpads do not block each
     * other.
     */
    static Object[] lock = new Object[SCRATCHPAD_MAX_LEN];
    static {
        for (int i = SCRATCHPAD_INDEX_BEGIN;
           i < SCRATCHPAD_MAX_LEN; ++i) {
            read_open_count[i] = 0;
            write_open_count[i] = 0;
            lock[i] = new Object();
        }
    }

    //flag for the closed stream
    private boolean closed = false;

    // mode
    private int mode;

    /**
     * scratchpad index for native part
     */
    private int index = SCRATCHPAD_INDEX_BEGIN;

    /**
     * offset of scratchpad data for native part
     */
    private int offset = 0;

    /**
     * length of scratchpad data for naive part
     */
    private int length = 0;

    /**
     * mode for getting/setting
     */
    private int option = 0;

    /**
     * Open a follwing Scratchpad connection. port and other parameter
     * is a connectiong specified by a string.<br>
     * @param url     url string like "///ScratchPad
     * number(0-15)[;pos=start position|end[,length=length]]".
     * start position and length are written in decimal
     * @param mode    Connector.READ or
     * Connector.WRITE or Connector.READ_WRITE
     * @param timeout A flag to request timeout exceptions
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void open(final String url,
                     final int mode,
                     final boolean timeout) throws IOException {
        String url_params = "";

        // initialize scratchpad
        initScratchPad();

        // initScratchPad has already run at this point, even when the mode then turns out to be
        // invalid.
        if ((mode != Connector.READ)
            && (mode != Connector.WRITE)
            && (mode != Connector.READ_WRITE)) {
            throw new IllegalArgumentException("Invalid read/write mode");
        }

        closed = false;
        this.mode = mode;

        // change url, and extract index of scratchpad
        try {
            // This also sets index, which the lock below depends on.
            url_params = parseUrlIndex(url);
        } catch (IOException e) {
            throw e;
        }

        // Any open writer blocks every new open, including read-only opens.
        synchronized (lock[index]) {
            // already opened read or write without read_write
            if (write_open_count[index] > 0) {
                throw new ConnectionException(3,
                                              "Scratchpad already opened for output");
            }

            if (mode == Connector.READ) {
                // extract "position" and "length" of scratchpad
                try {
                    parseUrlParam(url_params);
                } catch (IOException e) {
                    throw e;
                }

                // The counts go up only after the parameters pass parsing, so a rejected URL never
                // changes them.
                read_open_count[index]++;
            } else {
                // already opened read
                if (read_open_count[index] > 0) {
                    // A writing connection cannot be opened while any reader holds the index.
                    throw new ConnectionException(3,
                                                  "Scratchpad already opened for input");
                }

                // extract "position" and "length" of scratchpad.
                try {
                    parseUrlParam(url_params);
                } catch (IOException e) {
                    throw e;
                }
                write_open_count[index]++;
            }
        }
    }

    /**
     * Close the connection<br>
     * @throws IOException Thrown if some other kind of I/O error occurs.
     */
    public void close() throws IOException {

        if (closed) {
            return;
        }

        synchronized (lock[index]) {
            if (mode == Connector.READ) {
                // The count this connection added in open is undone here; streams opened from it
                // keep their own counts.
                read_open_count[index]--;
            } else if ((mode == Connector.WRITE)
                       || (mode == Connector.READ_WRITE)) {
                write_open_count[index]--;
            }
        }

        closed = true;
    }

    /**
     * open a InputStream to read data from the peer.
     * @throws IOException Thrown if some other kind of I/O error occurs
     * @return InputStream
     */
    public synchronized InputStream openInputStream() throws IOException {

        if (closed) {
            throw new RuntimeException("Illegal connection object state");
        }

        if (mode == Connector.WRITE) {
            throw new ConnectionException(1,
                                    "Can't input from WRITE connection");
        }

        // tmp set for Input Stream
        InputStream data_input = null;

        synchronized (lock[index]) {
            // The connection's own open already counts as 1, so a count above 1 means another
            // writer exists.
            if ((mode == Connector.READ_WRITE)
                 && (write_open_count[index] > 1)) {
                throw new ConnectionException(1,
                                              "Stream is open for output");
            }

            // permit to open more than one input
            read_open_count[index]++;
        }

        // get scratchpad data
        byte[] scratchpad_data = null;

        try {
            scratchpad_data = getScratchPadData();
        } catch (IOException e) {
            // decrement "read_open_count"
            synchronized (lock[index]) {
                // The count is rolled back so a failed read does not leave the index looking open
                // for reading.
                read_open_count[index]--;
            }

            throw new IOException("Reading ScratchPad past end");
        }

        // when the size of stream is zero
        if (scratchpad_data == null) {
            scratchpad_data = new byte[0];
        }

        // generate input stream
        data_input = new ByteArrayInputStream(scratchpad_data);
        return new ScratchpadInputStream(data_input, index);
    }

    /**
     * open a OutputStream to send request data.
     * @throws IOException Thrown if some other kind of I/O error occurs
     * @return OutputStream
     */
    public synchronized OutputStream openOutputStream() throws IOException {

        if (closed) {
            throw new RuntimeException("Illegal connection object state");
        }

        if (mode == Connector.READ) {
            throw new ConnectionException(1,
                                          "Can't output to READ connection");
        }

        synchronized (lock[index]) {
            if (mode == Connector.READ_WRITE) {
                // For READ_WRITE, any reader, or a second writer beyond this connection, blocks
                // output.
                if ((read_open_count[index] > 0)
                    || (write_open_count[index] > 1)) {
                    throw new ConnectionException(1,
                                                  "Stream is open for input");
                }
            } else if (write_open_count[index] > 1) {
                // in case of mode == Connector.WRITE
                throw new ConnectionException(3,
                                    "Too many scratchpad connections");
            }
            // This count is removed again by ScratchpadOutputStream.close.
            write_open_count[index]++;
        }

        // get scratchpad data
        byte[] scratchpad_data = null;

        try {
            scratchpad_data = getScratchPadData();
        } catch (IOException e) {
            // decrement "write_open_count"
            synchronized (lock[index]) {
                // The count is rolled back so a failed read does not leave the index looking open
                // for writing.
                write_open_count[index]--;
            }

            throw new IOException("Writing ScratchPad past end");
        }

        // when the size of stream is zero
        if (scratchpad_data == null) {
            scratchpad_data = new byte[0];
        }

        // The stream writes into the buffer it read from the scratchpad, so writes can never
        // exceed that buffer's length.
        return new ScratchpadOutputStream(scratchpad_data,
                                          index,
                                          offset,
                                          length,
                                          option);
    }

    /**
     * change the url, and extract the scratchpad index<br>
     * @param url     url string like "///ScratchPad
     * number(0-15)[;pos=start position|end[,length=length]]".
     * start position and length are written in decimal
     * @throws IOException    Thrown if some other kind of I/O error occurs.
     * @return string of parameter of scratchpad
     */
    private String parseUrlIndex(final String url) throws IOException {

        int scratchpad_index = 0;
        String param = "";

        // reset index
        index = SCRATCHPAD_INDEX_BEGIN;

        if (!url.startsWith("///")) {
            throw new IllegalArgumentException("Illegal url");
        }

        // from "///" to ";", extract number of scratchpad, and index
        // of scratchpad
        try {
            String index_text = "";

            // find the position of ';'.
            int end_index = url.length();
            // If ';' comes at or before position 3, the whole tail is parsed as the number, so
            // "///;pos=1" fails the parse.
            int semicolon_index = url.indexOf(";");
            if (3 < semicolon_index) {
                end_index = semicolon_index;
            }
            index_text = url.substring(3, end_index);
            // parseInt also accepts a leading minus sign; that case is rejected by the range check
            // below.
            scratchpad_index = Integer.parseInt(index_text);

            // store member and others after ';' to "param".
            // extract "position" and "length" of scratchpad
            param = url.substring(end_index);
        } catch (NumberFormatException e) {
            // not a decimal number
            throw new IllegalArgumentException("Illegal url");
        }

        // check index of scratchpad(check format only. don't extract pos and len.)
        if ((scratchpad_index >= SCRATCHPAD_INDEX_BEGIN)
            && (scratchpad_index <= SCRATCHPAD_INDEX_END)) {
            index = scratchpad_index;
        } else {
            throw new IllegalArgumentException("Illegal url");
        }

        return param;
    }

    /**
     * from "pos=start position|end,length=length" within url,
     * extract "pos" and "len",<br> and check the format.
     * @param param of member(pos,len) of ScratchPad within url
     * @throws IOException    Thrown if some other kind of I/O error occurs.
     */
    private void parseUrlParam(final String param) throws IOException {
        int i = 0;
        int param_case = 0;
        int pos = 0;
        int len = 0;
        boolean end = false;

        offset = 0;
        length = 0;
        option = 0;
        // Lowercasing lets "POS=END" and "pos=end" both match.
        String param_local = param.toLowerCase();
        i = 0;

        int pos_index = param_local.indexOf(";pos=");
        int len_index = param_local.indexOf(",length=");

        // 0. means "Connector.open("scratchpad:///0")"
        // 1. means "Connector.open("scratchpad:///0;pos=10000")"
        // 2. means "Connector.open("scratchpad:///0;pos=10000,length=588")"
        if ((pos_index < 0) && (len_index < 0)) {
            i = param_local.length();
            if (i != 0) {
                throw new IllegalArgumentException("Illegal url");
            }
            param_case = 0;
        } else if ((pos_index >= 0) && (len_index < 0)) {
            i = pos_index;
            // ";pos=" must begin the parameter string; anything before it is rejected.
            if (i != 0) {
                throw new IllegalArgumentException("Illegal url");
            }
            param_case = 1;
        } else if ((pos_index >= 0) && (len_index >= 0)) {
            i = pos_index;
            // This keeps ";pos=" ahead of ",length=" in the string.
            if ((i != 0) || (i >= len_index)) {
                throw new IllegalArgumentException("Illegal url");
            }
            param_case = 2;
        } else if ((pos_index < 0) && (len_index >= 0)) {
            throw new IllegalArgumentException("Illegal url");
        }

        // execute judgement of validation for format
        try {
            // extract "pos" and "length" from the parameter
            String pos_param = "";   // position
            String length_param = "";   // length

            switch (param_case) {
            case 1:
                // For example, ";pos=10000" gives "10000", and the offset is 5, the length of
                // ";pos=".
                pos_param = param_local.substring(pos_index + 5);
                break;
            case 2:
                // For example, ",length=588" gives "588", and the offset is 8, the length of
                // ",length=".
                length_param = param_local.substring(len_index + 8);
                pos_param = param_local.substring(pos_index + 5, len_index);
                break;
            default:
                //do nothing
            }

            switch (param_case) {
            case 1:
            case 2:
                if (pos_param.equals("end")) {
                    end = true;
                } else {
                    pos = Integer.parseInt(pos_param);
                }
                break;
            default:
                // no "pos" and "length" given
            }

            switch (param_case) {
            case 2:
                len = Integer.parseInt(length_param);
                break;
            default:
                //do nothing
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Illegal url");
        }

        // get size of scratchpad
        int scratchpad_size = getScratchPadSize0(index);
        if (scratchpad_size < 0) {
            throw new IOException("No SPsize key's value");
        }

        // check parameter
        // the error check when "pos" and "len" are given
        // the error "that pos is minus number and more than file size"
        if (param_case >= 1) {
            if (end) {
                // "end" sets the position to the size, so a write appends; this skips the pos <
                // size check used below.
                pos = scratchpad_size;
            } else {
                // A numeric position must lie inside the area, so on an empty scratchpad any
                // numeric pos fails.
                if ((pos < 0) || (pos >= scratchpad_size)) {
                    throw new IOException("Illegal position");
                }
            }
        }

        if (param_case == 2) {
            // For example, with a size of 100 and pos=90, a length of 10 is accepted and 11 is
            // rejected.
            if ((len < 0) || (pos + len > scratchpad_size)) {
                throw new IOException("Illegal length");
            }
        }

        offset = pos;
        length = len;
        // option records which form was used: 0 means no parameters, 1 means pos only, 2 means pos
        // and length.
        option = param_case;

        return;
    }

    /**<br>
     * @return byte of scratchpad
     * @throws IOException    Thrown if some other kind of I/O error occurs.
     */
    private byte[] getScratchPadData() throws IOException {
        return getScratchPadData0(index, offset, length, option);
    }

    /**<br>
     * @param index of scratchpad
     * @return byte of scratchpad
     * @throws IOException    Thrown if some other kind of I/O error occurs.
     */
    private native byte[] getScratchPadData0(final int index,
                                             final int pos,
                                             final int len,
                                             final int option)
                          throws IOException;

    private native int getScratchPadSize0(final int index);

    private native void initScratchPad();

}
