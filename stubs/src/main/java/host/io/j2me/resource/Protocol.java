/*
 * Host stand-in (stubs/): the phone's check of an application's packaged resources. Not part of
 * the program.
 */
package host.io.j2me.resource;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Natives of com.ixvano.io.j2me.resource.Protocol: the application's JAR is its class path.
 */
public class Protocol {

    /** Throws unless the application's class path holds the named resource. */
    static void checkResource(String name) throws ConnectionNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        if (name.length() == 0 || loader.getResource(name) == null) {
            throw new ConnectionNotFoundException("No resource: " + name);
        }
    }
}
