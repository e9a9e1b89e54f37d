/*
 * Host stand-in (stubs/): the phone's MD5 and SHA-1 digests, computed with java.security. Not part
 * of the program.
 */
package host.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import host.Host;

/**
 * The natives of {@code com.ixvano.util.MessageDigest}: each digest's state is a
 * {@link java.security.MessageDigest} kept behind the int handle the program threads through the
 * calls. {@link #instantiate} gives a new digest its handle, and the state goes when the digest
 * does.
 */
public class MessageDigest {

    private static final Map<Integer, java.security.MessageDigest> states =
            new HashMap<Integer, java.security.MessageDigest>();
    private static final ReferenceQueue<Object> gone = new ReferenceQueue<Object>();
    private static final Set<Handle> handles = new HashSet<Handle>();
    private static int nextHandle = 1;

    /** A digest object's handle, queued once the object is collected. */
    private static class Handle extends WeakReference<Object> {
        final int id;

        Handle(Object digest, int id) {
            super(digest, gone);
            this.id = id;
        }
    }

    /** A new program MessageDigest (its constructor is private) that holds a fresh handle. */
    public static synchronized Object instantiate() throws Exception {
        for (Reference<?> r; (r = gone.poll()) != null;) {
            handles.remove(r);
            states.remove(((Handle) r).id);
        }
        Constructor<?> k = Host.type("com.ixvano.util.MessageDigest").getDeclaredConstructor();
        k.setAccessible(true);
        Object digest = k.newInstance();
        int id = nextHandle++;
        Host.setField(digest, "param", id);
        handles.add(new Handle(digest, id));
        return digest;
    }

    public static int resetMD5(int param) {
        return reset(param, "MD5");
    }

    public static int resetSHA1(int param) {
        return reset(param, "SHA-1");
    }

    /** Starts a new message for the handle (a new handle for 0). */
    private static synchronized int reset(int param, String algorithm) {
        if (param == 0) {
            param = nextHandle++;
        }
        try {
            states.put(param, java.security.MessageDigest.getInstance(algorithm));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return param;
    }

    private static synchronized java.security.MessageDigest state(int param) {
        java.security.MessageDigest md = states.get(param);
        if (md == null) {
            throw new IllegalStateException("No digest state " + param);
        }
        return md;
    }

    public static int updateMD5(int param, byte[] data, int len) {
        state(param).update(data, 0, len);
        return param;
    }

    public static int updateSHA1(int param, byte[] data, int len) {
        return updateMD5(param, data, len);
    }

    /** Finishes the message: the digest, after which the state starts afresh. */
    public static byte[] digestMD5(int param) {
        return state(param).digest();
    }

    public static byte[] digestSHA1(int param) {
        return digestMD5(param);
    }

    /** 1 if the first lenA bytes of a and lenB bytes of b differ, 0 if they are equal. */
    public static int isEqual0(int lenA, byte[] a, int lenB, byte[] b) {
        if (lenA != lenB) {
            return 1;
        }
        for (int i = 0; i < lenA; i++) {
            if (a[i] != b[i]) {
                return 1;
            }
        }
        return 0;
    }
}
