package com.ixvano.ui;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import host.Events;

/** Test helper: starts an empty application once per JVM, types keys, waits for the result. */
public class Keypad extends IApplication {

    public void start() {
    }

    static void boot() throws Throwable {
        // Launches only once per JVM. Later test classes reuse whichever application is already
        // current.
        if (IApplication.getCurrentApp() == null) {
            Launcher.main(new String[] {Keypad.class.getName()});
        }
    }

    /** Press and release, as the host's "key N" command. */
    static void key(int k) {
        Events.post(Display.KEY_PRESSED_EVENT, k, 0);
        Events.post(Display.KEY_RELEASED_EVENT, k, 0);
    }

    static void until(String what, Callable<Boolean> c) throws Exception {
        // Gives up after 20 s, polling every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }
}
