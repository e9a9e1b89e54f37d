package com.ixvano.ui;

import static org.junit.Assert.fail;

import java.util.Vector;

/** Test helper: an empty application started once per JVM, and a listener that notes events. */
public class MediaApp extends IApplication implements MediaListener {

    /**
     * A Vector, since the listener adds while the test thread reads and clears.
     */
    final Vector<String> heard = new Vector<String>();

    public void start() {
    }

    static void boot() throws Throwable {
        if (IApplication.getCurrentApp() == null) {
            Launcher.main(new String[] {MediaApp.class.getName()});
        }
    }

    public void mediaAction(MediaPresenter source, int type, int param) {
        // AudioPresenter sources are noted as "audio", every other source as "visual".
        heard.add((source instanceof AudioPresenter ? "audio " : "visual ") + type);
    }

    interface Call {
        void run() throws Exception;
    }

    /** Asserts that the call throws the exception, and for a UIException its status. */
    static void refused(Class<?> c, int status, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (Exception e) {
            // The exact class must match; a subclass fails.
            org.junit.Assert.assertEquals(c, e.getClass());
            // The status is checked only for UIException and ignored otherwise.
            if (e instanceof UIException) {
                org.junit.Assert.assertEquals(status, ((UIException) e).getStatus());
            }
        }
    }

    void heard(final String... events) throws Exception {
        Keypad.until(java.util.Arrays.toString(events), () -> heard.size() >= events.length);
        // Once enough events are heard, waits 50 ms so that any extra late event shows up in the
        // comparison.
        Thread.sleep(50);
        org.junit.Assert.assertEquals(java.util.Arrays.asList(events), heard);
        // Cleared so the next check starts empty.
        heard.clear();
    }
}
