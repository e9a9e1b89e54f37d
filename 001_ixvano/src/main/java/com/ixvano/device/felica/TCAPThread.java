package com.ixvano.device.felica;

/**
 * Worker thread that runs one handler at a time and waits for the next after finishing.
 */
final class TCAPThread extends Thread {
    private TCAPHandler handler = null;

    public void run() {
        while (true) {
            TCAPHandler h = null;
            synchronized (this) {
                try {
                    // Waits only when no handler is pending, so a start() before the wait is not
                    // lost.
                    if (handler == null) {
                        wait();
                    }
                } catch (InterruptedException e) {
                }
                h = handler;
            }

            h.run();
            // Cleared before finish(), so isStarted() is already false while finish runs.
            handler = null;
            h.finish();
        }
    }

    public void start(TCAPHandler handler) {
        synchronized (this) {
            this.handler = handler;
            notify();
        }
    }

    public boolean isStarted() {
        return handler != null ? true : false;
    }

    /**
     * Interrupts the running handler and blocks until something notifies on it, then clears it.
     */
    public void interrupt(boolean interruptAllowed) {
        if (handler != null) {
            synchronized (handler) {
                handler.interrupt(interruptAllowed);
                try {
                    handler.wait();
                    handler = null;
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
