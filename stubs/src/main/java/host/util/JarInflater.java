/*
 * Host stand-in (stubs/): the phone's inflater of a JAR held in memory, done with java.util.zip.
 * Not part of the program.
 */
package host.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import host.Host;

/**
 * The natives of {@code com.ixvano.util.JarInflater}: {@link #openJar} inflates every entry of the
 * JAR's bytes and keeps them, with the handle it returns, for that inflater until
 * {@link #closeJar} or until the inflater is gone.
 */
public class JarInflater {

    /** An open JAR: its handle and its inflated entries by name. */
    private static class Jar {
        final int handle;
        final Map<String, byte[]> entries;

        Jar(int handle, Map<String, byte[]> entries) {
            this.handle = handle;
            this.entries = entries;
        }
    }

    private static final Map<Object, Jar> jars = new WeakHashMap<Object, Jar>();
    private static int nextHandle = 1;

    /**
     * Inflates the JAR, read through its central directory as java.util.zip reads a file (so a
     * copy is put in a temporary file for it); bytes that are not a whole ZIP archive, or whose
     * entries do not inflate, throw the program's JarFormatException.
     */
    public static int openJar(Object self, byte[] data) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        File f = File.createTempFile("jar", ".zip");
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            ZipFile zip = new ZipFile(f);
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    ZipEntry entry = e.nextElement();
                    entries.put(entry.getName(), read(zip.getInputStream(entry)));
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            throw invalid();
        } finally {
            f.delete();
        }
        synchronized (jars) {
            int h = nextHandle++;
            jars.put(self, new Jar(h, entries));
            return h;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Exception invalid() throws Exception {
        return (Exception) Host.type("com.ixvano.util.JarFormatException")
                .getConstructor(String.class).newInstance("Invalid JAR format");
    }

    private static byte[] entry(Object self, int jar, String path) {
        Jar j;
        synchronized (jars) {
            j = jars.get(self);
        }
        if (j == null || j.handle != jar) {
            throw new IllegalStateException("No JAR " + jar);
        }
        return j.entries.get(path);
    }

    /** The inflated size of the entry at path, or -1 if the JAR has none. */
    public static int getJarSize(Object self, int jar, String path) {
        byte[] b = entry(self, jar, path);
        return b == null ? -1 : b.length;
    }

    /** A copy of the entry's inflated bytes, or null if the JAR has no entry at path. */
    public static byte[] getJar(Object self, int jar, String path) {
        byte[] b = entry(self, jar, path);
        return b == null ? null : b.clone();
    }

    public static void closeJar(Object self, int jar) {
        synchronized (jars) {
            Jar j = jars.get(self);
            if (j != null && j.handle == jar) {
                jars.remove(self);
            }
        }
    }
}
