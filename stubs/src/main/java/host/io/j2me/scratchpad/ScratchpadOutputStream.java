/*
 * Host stand-in (stubs/): writes scratchpad data back to the host's store. Not part of the
 * program.
 */
package host.io.j2me.scratchpad;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Natives of com.ixvano.io.j2me.scratchpad.ScratchpadOutputStream.
 */
public class ScratchpadOutputStream {

    /** Writes buf where it was read from: at 0 for option 0, else at offset. */
    static void flushScratchPadData0(Object self, byte[] buf, int index, int offset, int length,
            int option) throws IOException {
        int from = option == 0 ? 0 : offset;
        if (Protocol.size(index) < 0 || from + buf.length > Protocol.size(index)) {
            throw new IOException("Writing scratchpad " + index + " past end");
        }
        RandomAccessFile f = new RandomAccessFile(Protocol.file(index), "rw");
        try {
            f.seek(from);
            f.write(buf);
        } finally {
            f.close();
        }
    }
}
