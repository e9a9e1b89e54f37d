package com.ixvano.ui;

import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.Callable;

/** Test helper: an empty application started once per JVM, and a listener that notes events. */
public class MediaApp extends IApplication implements MediaListener {

    final Vector<String> heard = new Vector<String>();

    public void start() {
    }

    static void boot() throws Throwable {
        if (IApplication.getCurrentApp() == null) {
            Launcher.main(new String[] {MediaApp.class.getName()});
        }
    }

    public void mediaAction(MediaPresenter source, int type, int param) {
        heard.add((source instanceof AudioPresenter ? "audio " : "visual ") + type);
    }

    static void until(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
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
            org.junit.Assert.assertEquals(c, e.getClass());
            if (e instanceof UIException) {
                org.junit.Assert.assertEquals(status, ((UIException) e).getStatus());
            }
        }
    }

    void heard(final String... events) throws Exception {
        until(java.util.Arrays.toString(events), () -> heard.size() >= events.length);
        Thread.sleep(50);
        org.junit.Assert.assertEquals(java.util.Arrays.asList(events), heard);
        heard.clear();
    }
}
