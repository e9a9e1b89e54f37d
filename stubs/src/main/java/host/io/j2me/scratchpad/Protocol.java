/*
 * Host stand-in (stubs/): the phone's scratchpad store behind scratchpad: connections. Not part
 * of the program.
 */
package host.io.j2me.scratchpad;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import host.Host;

/**
 * Natives of com.ixvano.io.j2me.scratchpad.Protocol. Scratchpad N is the file scratchpad/N in the
 * host's data folder, as long as the N-th size of the settings' SPsize list (no such size: no
 * scratchpad N).
 */
public class Protocol {

    /** The configured size of scratchpad index, or -1 when it has none. */
    static int size(int index) {
        String[] sizes = Host.get("SPsize", "").split(",");
        if (index < 0 || index >= sizes.length || sizes[index].trim().length() == 0) {
            return -1;
        }
        return Integer.parseInt(sizes[index].trim());
    }

    static File file(int index) {
        return Host.file("scratchpad/" + index);
    }

    /** Makes each configured scratchpad's file, as long as its size (new bytes are zero). */
    static void initScratchPad(Object self) throws IOException {
        for (int i = 0; size(i) >= 0; i++) {
            RandomAccessFile f = new RandomAccessFile(file(i), "rw");
            try {
                if (f.length() != size(i)) {
                    f.setLength(size(i));
                }
            } finally {
                f.close();
            }
        }
    }

    static int getScratchPadSize0(Object self, int index) {
        return size(index);
    }

    /** Option 0: the whole scratchpad; 1: from pos to its end; 2: len bytes from pos. */
    static byte[] getScratchPadData0(Object self, int index, int pos, int len, int option)
            throws IOException {
        int size = size(index);
        int from = option == 0 ? 0 : pos;
        int count = option == 0 ? size : option == 1 ? size - pos : len;
        if (size < 0 || from < 0 || count < 0 || from + count > size) {
            throw new IOException("Reading scratchpad " + index + " past end");
        }
        byte[] data = new byte[count];
        RandomAccessFile f = new RandomAccessFile(file(index), "r");
        try {
            f.seek(from);
            f.readFully(data);
        } finally {
            f.close();
        }
        return data;
    }
}
