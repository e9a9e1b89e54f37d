/*
 * Loads binary action data into a native handle kept in act, built either from a byte array or
 * from every byte read from a stream, then answers queries by passing that handle to native
 * functions. If ActInitialize returns zero, either constructor throws, so a constructor that
 * returns has stored a non-zero handle.
 */
package com.ixvano.opt.ui.j3d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActionTable
{
    int act;
    private Object finalizer;

    private static native int ActInitialize(ActionTable action, byte[] mtra);
    private static native int ActGetMaxFrame(int act, int actionno);
    private static native int ActGetNumAction(int act);

    public ActionTable(byte[] mtra)
    {
        if (mtra == null) {
            throw new NullPointerException();
        }
        act = ActInitialize(this, mtra);
        if (act == 0) {
            throw new RuntimeException("Illegal MTRA data");
        }
    }

    public ActionTable(InputStream mtra) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int len = 0;

        if (mtra == null) {
            throw new NullPointerException();
        }
        // Reads in 512-byte chunks until read returns -1; the stream is not closed here.
        while ((len = mtra.read(buf)) != -1)
            bos.write(buf, 0, len);
        act = ActInitialize(this, bos.toByteArray());
        if (act == 0) {
            throw new RuntimeException("Illegal MTRA data");
        }
    }

    public int getNumAction()
    {
        return ActGetNumAction(act);
    }

    public int getMaxFrame(int actionno)
    {
        return ActGetMaxFrame(act, actionno);
    }
}
