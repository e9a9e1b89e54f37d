package com.ixvano.io.j2me.scratchpad;

import com.ixvano.io.ConnectionException;

import java.io.IOException;
import java.io.OutputStream;

class ScratchpadOutputStream extends OutputStream {
    // data buffer
    private byte buf[];

    // next written data position within "buf"
    private int count;

    // index of scratchpad.
    private int index = 0;

    // offset of data written within scratchpad.
    private int offset = 0;

    // size of data written within scratchpad.
    private int length = 0;

    // choice of "pos" or "length" for getting/setting scratchpad
    private int option = 0;

    //flag for the closed stream
    private boolean closed = false;

    /**
     * Constructs ScratchpadOutputStream which have a buffer
     * of "data" as a internal buffer.
     */
    ScratchpadOutputStream(final byte[] data,
                           final int index,
                           final int offset,
                           final int length,
                           final int option) {

        buf = data;
        this.index = index;
        this.offset = offset;
        this.length = length;
        this.option = option;
        count = 0;
    }

    /**
     * Writes the specified byte to this ScratchpadOutputStream.
     * this is same method OutputStream's methed.<br>
     * @param  b  the byte to be written.
     * @exception e IOException, ConnectionException.
     */
    public synchronized void write(final int b) throws IOException {

        if (buf == null) {
            throw new IOException("Illegal stream state");
        }
        if (count < buf.length) {
            // The write is bounded by the buffer read at open; writing past it throws
            // ConnectionException 11.
            buf[count++] = (byte) (b & 0xff);
        } else {
            throw new ConnectionException(11);
        }
    }

    /**
     * write method.<br>
     * @param b byte array
     * @throws IOException Thrown if some other kind of I/O error occurs
     */
    public void write(final byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes the specified byte to this ScratchpadOutputStream.
     * this is same method OutputStream's methed.<br>
     * @param  b the data.
     * @param  off the start offset in the data.
     * @param  len the number of bytes to write.
     * @exception e IOException, ConnectionException.
     */
    public synchronized void write(final byte[] b, final int off,
                                   final int len) throws IOException {

        if (buf == null) {
            throw new IOException("Illegal stream state");
        }

        // off must be less than b.length, so an empty array is rejected even when len is 0.
        if ((off < 0) || (off >=  b.length)
             || (len < 0) || (off + len > b.length)
             || (off + len < 0)) {
            throw new ConnectionException(11);
        }

        if (len == 0) {
            return;
        }

        int new_count = count + len;
        if (new_count > buf.length) {
            throw new ConnectionException(11);
        }

        System.arraycopy(b, off, buf, count, len);
        count = new_count;
    }

    /**
     * closes this ScratchpadOutputStream.This will not close
     * the underlying OutputStream.<br>
     */
    public synchronized void close() throws IOException {

        if (closed) {
            return;
        }

        if (buf == null) {
            return;
        }
        // The counts and buffer are released in finally, so a failed flush still frees the index.
        try {
            flush();
        } catch (IOException e) {
            throw e;
        } finally {
            // clear buffer
            buf = null;

            synchronized (Protocol.lock[index]) {
                closed = true;
                Protocol.write_open_count[index]--;
            }
        }
    }

    /**
     * flushes this output stream and forces any buffered output
     * bytes to be written out.<br>
     */
    public void flush() throws IOException {

        if (buf == null) {
            throw new IOException("Illegal stream state");
        }

        // The whole buffer is written back, including any bytes that were never overwritten.
        flushScratchPadData(buf);
    }

    /**
     * method for scratchpad's data flusing.<br>
     * @param buf     data of byte[] will be written out
     */
    void flushScratchPadData(final byte[] buf) {
        flushScratchPadData0(buf, index, offset, length, option);
    }

    /**
    * jam scratchpad value.<br>
     * @param buf     data of byte[] will be written out
     * @param index     scratchpad's index
    */
    private native void flushScratchPadData0(final byte[] buf,
                                             final  int index,
                                             final  int offset,
                                             final  int length,
                                             final  int option);
}
