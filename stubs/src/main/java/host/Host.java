/*
 * Host stand-in (stubs/): what the phone knows and stores. Its settings come from host.properties
 * (or the file named by -Dhost.properties; -Dhost.set.KEY=VALUE overrides one), its stored data
 * lives in the folder named by -Dhost.dir (default target/host). Not part of the program.
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The phone's settings, its data folder and its application state.
 */
public class Host {

    private static final Properties settings = new Properties();

    /** Whether the application is active (foreground); the host's answer to getState. */
    public static volatile boolean active = true;

    static {
        try {
            String file = System.getProperty("host.properties");
            InputStream in = file != null ? new FileInputStream(file)
                    : Host.class.getResourceAsStream("/host.properties");
            if (in != null) {
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // -Dhost.set.KEY=VALUE overrides a setting for one run
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("host.set.")) {
                settings.setProperty(name.substring(9), System.getProperty(name));
            }
        }
    }

    public static String get(String key, String def) {
        return settings.getProperty(key, def);
    }

    public static int getInt(String key, int def) {
        String v = settings.getProperty(key);
        return v == null ? def : Integer.parseInt(v.trim());
    }

    /** Changes a setting; tests and the host's own input use it. */
    public static void set(String key, String value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.setProperty(key, value);
        }
    }

    /** Whether the settings' comma-separated "permissions" list holds the id. */
    public static boolean granted(int id) {
        String[] ids = get("permissions", "").split(",");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].trim().equals(String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    /** Reads a field of a program object, or a static field when the object is a Class. */
    public static Object field(Object obj, String name) {
        try {
            return find(obj, name).get(obj instanceof Class ? null : obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes a field of a program object, or a static field when the object is a Class. */
    public static void setField(Object obj, String name, Object value) {
        try {
            find(obj, name).set(obj instanceof Class ? null : obj, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field find(Object obj, String name) {
        for (Class<?> c = obj instanceof Class ? (Class<?>) obj : obj.getClass(); c != null;
                c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + obj);
    }

    /** A program class by name. */
    public static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(name);
        }
    }

    /** A file in the host's data folder, whose parent folders are made. */
    public static File file(String name) {
        File f = new File(System.getProperty("host.dir", "target/host"), name);
        f.getParentFile().mkdirs();
        return f;
    }
}
