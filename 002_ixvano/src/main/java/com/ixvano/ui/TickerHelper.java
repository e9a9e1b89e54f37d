package com.ixvano.ui;

import java.util.Vector;

/**
 * The thread shared by all Tickers. A Ticker registers itself when shown or painted and
 * unregisters when its panel is hidden; while any is registered, the thread advances each one
 * every INTERVAL milliseconds. The thread starts with the first registration and ends when the
 * list becomes empty.
 */
final class TickerHelper implements Runnable {
    private static final int INTERVAL = 100;

    private final Vector tickers = new Vector();
    private Thread thread;

    TickerHelper() {
    }

    synchronized void add(Ticker ticker) {
        // A ticker is held once, so being shown and painted does not make it advance twice per
        // step.
        if (!tickers.contains(ticker)) {
            tickers.addElement(ticker);
        }
        // run clears thread under this lock when the list is empty, so a later add starts a new
        // thread instead of leaving its ticker still.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    synchronized void remove(Ticker ticker) {
        tickers.removeElement(ticker);
    }

    public void run() {
        for (;;) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                // go on with the next step
            }
            Ticker[] list;
            synchronized (this) {
                // The empty check and clearing thread share add's lock, so add never counts on a
                // thread that is ending.
                if (tickers.isEmpty()) {
                    thread = null;
                    return;
                }
                // A copy, so a remove during advance does not disturb this pass.
                list = new Ticker[tickers.size()];
                tickers.copyInto(list);
            }
            // advance is called outside this lock: Ticker.hidden holds the ticker's lock while
            // it calls remove.
            for (int i = 0; i < list.length; i++) {
                try {
                    list[i].advance();
                } catch (RuntimeException e) {
                    // one failing ticker does not stop the others
                }
            }
        }
    }
}
