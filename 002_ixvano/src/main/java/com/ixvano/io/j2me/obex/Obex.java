/*
 * Static bridge between the Java connection classes and native OBEX code addressed by integer
 * handles. Most operations come as a native function with a 0 suffix returning an int, paired with
 * a wrapper that passes a non-negative result through and sends a negative one to handleException,
 * which always throws. Natives marked synchronized lock on the Obex class, so calls such as
 * sendRequest0 and receiveRequest0 run one at a time across all handles. Loading the class runs
 * initialize0 once, and callers trigger that load by calling the empty initialize.
 */
package com.ixvano.io.j2me.obex;

import com.ixvano.io.ConnectionException;

import java.io.IOException;
import java.io.InterruptedIOException;

class Obex {
    /**
     * Empty: calling it only forces this class, and so the static block below, to load.
     */
    static void initialize() {
    }

    static native int initialize0();

    static {
        // The returned int is ignored, so a failure code here raises nothing.
        initialize0();
    }

    static native int openServerObexHandle();

    static native int openClientObexHandle();

    static int acceptObexConnection(int obex)
            throws IOException {
        int result = acceptObexConnection0(obex);
        // A negative result never comes back, since handleException always throws; its int return
        // type only lets this be written as a return.
        if (result < 0) {
            return handleException(result);
        } else {
            return result;
        }
    }

    static int openObexConnection(int obex)
            throws IOException {
        int result = openObexConnection0(obex);
        if (result < 0) {
            return handleException(result);
        } else {
            return result;
        }
    }

    static void receiveRequest(int obex)
            throws IOException {
        // Non-negative results are dropped here; the caller only learns of failures.
        int result = receiveRequest0(obex);
        if (result < 0) {
            handleException(result);
        }
    }

    static void sendResponse(int obex, int responseCode, byte[] buf,
                             int start, int len)
            throws IOException {
        int result = sendResponse0(obex, responseCode, buf, start, len);
        if (result < 0) {
            handleException(result);
        }
    }

    static int sendRequest(int obex, int requestCode, byte[] buf,
                           int start, int len)
            throws IOException {
        int result = sendRequest0(obex, requestCode, buf, start, len);
        if (result < 0) {
            return handleException(result);
        } else {
            return result;
        }
    }

    /**
     * Header ids passed to setHeader and getHeader: NAME 1, TYPE 2, TIME 3 and LENGTH 4.
     */
    static final int NAME = 1;
    static final int TYPE = NAME + 1;
    static final int TIME = TYPE + 1;
    static final int LENGTH = TIME + 1;

    /**
     * Results of these size, data and operation natives are not passed through handleException.
     */
    static native int getRequestSize(int obex);

    static native int getRequestData(int obex, byte[] buf,
                                     int start, int len);

    static native int getResponseSize(int obex);

    static native int getResponseData(int obex, byte[] buf,
                                      int start, int len);

    /**
     * synchronized on a static native locks the Obex class, serialising these calls with the other
     * synchronized natives.
     */
    synchronized static native void disposeResponseData(int obex);

    synchronized static native void disposeRequestData(int obex);

    static native int getOperation(int obex);

    static native int setHeader0(int obex, int id, Object value);

    static void setHeader(int obex, int id, Object value)
            throws IOException {
        int result = setHeader0(obex, id, value);
        if (result < 0) {
            handleException(result);
        }
    }

    /**
     * Returns an Object whose type depends on id; ClientProtocol casts NAME and TYPE to String and
     * TIME to Long.
     */
    static native Object getHeader(int obex, int id);

    synchronized static native int closeObexConnection0(int obex);

    static void closeObexConnection(int obex)
            throws IOException {
        int result = closeObexConnection0(obex);
        if (result < 0) {
            handleException(result);
        }
    }

    static native int acceptObexConnection0(int obex);

    synchronized static native int receiveRequest0(int obex);

    synchronized static native int sendResponse0(int obex, int responseCode,
                                                 byte[] buf, int start, int len);

    static native int openObexConnection0(int obex);

    synchronized static native int sendRequest0(int obex, int requestCode,
                                                byte[] buf, int start, int len);

    static native int useObex0();

    static void useObex()
            throws IOException {
        int result = useObex0();
        if (result < 0) {
            handleException(result);
        }
    }

    /**
     * Maps each code from -1 to -23 to a fixed exception; for example, -3 becomes
     * InterruptedIOException and -14 a RuntimeException. It never returns normally.
     */
    private static int handleException(int errorCode)
            throws IOException {
        if (errorCode == -1) {
            throw new IllegalArgumentException();
        } else if (errorCode == -2) {
            throw new SecurityException("Use of obex is not allowed");
        } else if (errorCode == -3) {
            throw new InterruptedIOException();
        } else if (errorCode == -4) {

            throw new ConnectionException(2);
        } else if (errorCode == -5) {

            throw new ConnectionException(3,
                    "Too many infrared connections");
        } else if (errorCode == -6) {

            throw new ConnectionException(8);
        } else if (errorCode == -7) {

            throw new ConnectionException(1,
                    "No Request");
        } else if (errorCode == -8) {

            throw new ConnectionException(1,
                    "Operation is not set");
        } else if (errorCode == -9) {

            throw new ConnectionException(7);
        } else if (errorCode == -10) {

            throw new IOException("Exception thrown by native module");
        } else if (errorCode == -11) {

            throw new IOException("Illegal stream state");
        } else if (errorCode == -12) {

            throw new IOException("Disconnect received");
        } else if (errorCode == -13) {

            throw new IOException("IrDA Link Error");
        } else if (errorCode == -14) {

            throw new RuntimeException("Illegal connection object state");
        } else if (errorCode == -15) {

            throw new IOException("Response incomplete");
        } else if (errorCode == -16) {

            throw new IOException("Native I/O problem");
        } else if (errorCode == -17) {

            throw new IOException("BAD request");
        } else if (errorCode == -18) {

            throw new IOException("Too big object");
        } else if (errorCode == -19) {

            throw new IOException("IrLMP is unavailable");
        } else if (errorCode == -20) {
            throw new IOException("Bad OBEX packet");
        } else if (errorCode == -21) {
            throw new IOException("Auth. is not supported");
        } else if (errorCode == -22) {
            throw new IOException("Packeting problem");
        } else if (errorCode == -23) {
            throw new ConnectionException(3,
                    "Ir port is occupied by a remote controller");
        } else {
            // Any other value, including 0 or a positive number, ends here.
            throw new RuntimeException();
        }
    }
}
