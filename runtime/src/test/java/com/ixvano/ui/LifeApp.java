package com.ixvano.ui;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A resident test application that records the system and canvas events that reach it. */
public class LifeApp extends MApplication {
    /**
     * Static and blocking, since events are added while tests wait in poll with a timeout.
     */
    static final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

    /** Starts LifeApp through Launcher.main with the given launch type. */
    static LifeApp start(String type) throws Throwable {
        Launcher.main(new String[] {"-t", type, LifeApp.class.getName()});
        // Relies on Launcher.main having made this LifeApp the current application by the time it
        // returns.
        return (LifeApp) IApplication.getCurrentApp();
    }

    public void start() {
    }

    public void processSystemEvent(int type, int param) {
        // Recorded as "system <type> <param>", the form the tests compare against.
        seen.add("system " + type + " " + param);
    }

    /** The next thing seen, or null after ms. */
    static String next(long ms) throws InterruptedException {
        return seen.poll(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits ms, then forgets what was seen. */
    static void settle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        // Clears only after waiting, so events that arrive during the wait are dropped too.
        seen.clear();
    }

    /** A canvas that records the events it is given. */
    static class Recorder extends Canvas {
        public void paint(Graphics g) {
        }

        public void processEvent(int type, int param) {
            seen.add("canvas " + type + " " + param);
        }
    }
}
