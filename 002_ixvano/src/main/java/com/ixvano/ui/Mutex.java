package com.ixvano.ui;

/**
 * A lock with no owner, used by ScreenUpdater. lock waits while the lock is held; unlock frees
 * it from any thread, and does no harm when it is free. ScreenUpdater's displaylock needs both:
 * a sync caller takes it twice, and the paint thread frees it after every pass.
 * Condition waits and signals on this object's monitor.
 */
class Mutex {
    private boolean locked = false;

    Mutex() {
    }

    /**
     * Waits until the lock is free, then takes it.
     *
     * @exception InterruptedException if the thread is interrupted while waiting
     */
    synchronized void lock() throws InterruptedException {
        // A loop, not an if: unlock wakes every waiter with notifyAll, so one of them takes the
        // lock and the rest find it held and wait again.
        while (locked) {
            wait();
        }
        locked = true;
    }

    /**
     * Takes the lock like lock, but keeps waiting through interrupts. The interrupt is set
     * again for the caller afterwards.
     */
    synchronized void relock() {
        boolean interrupted = false;
        while (locked) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Only remember the interrupt; setting the flag here would make the next wait
                // throw at once and spin.
                interrupted = true;
            }
        }
        locked = true;
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Frees the lock and wakes the threads waiting for it.
     */
    synchronized void unlock() {
        locked = false;
        notifyAll();
    }
}
