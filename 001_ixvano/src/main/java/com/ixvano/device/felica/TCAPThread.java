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
                // Waits only while no handler is pending, so a start() before the wait is not
                // lost.
                while (handler == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                h = handler;
            }

            h.run();
            // Cleared before finish(), so isStarted() is already false while finish runs. It is
            // cleared under the handler's lock, and its waiters in interrupt() are woken again.
            synchronized (h) {
                handler = null;
                h.notifyAll();
            }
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
        return handler != null;
    }

    /**
     * Interrupts the running handler and blocks until the worker has finished and cleared it.
     */
    public void interrupt(boolean interruptAllowed) {
        TCAPHandler h;
        synchronized (this) {
            h = handler;
        }
        if (h != null) {
            synchronized (h) {
                h.interrupt(interruptAllowed);
                try {
                    while (handler == h) {
                        h.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
