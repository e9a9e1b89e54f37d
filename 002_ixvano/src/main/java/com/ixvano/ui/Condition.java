package com.ixvano.ui;

/**
 * A condition bound to a Mutex, used by ScreenUpdater. monitorWait frees the mutex while it
 * waits and holds it again when it returns; a caller tests its condition in a loop.
 */
class Condition {
    private final Mutex mutex;

    /**
     * Number of threads waiting in monitorWait.
     */
    private int waiters = 0;

    /**
     * Notifications given but not yet taken by a waiter; never more than waiters.
     */
    private int signals = 0;

    Condition(Mutex mutex) {
        this.mutex = mutex;
    }

    /**
     * Frees the mutex, waits for monitorNotify or monitorNotifyAll, then takes the mutex again.
     * The mutex is taken again even when the wait is interrupted.
     *
     * @exception InterruptedException if the thread is interrupted while waiting
     */
    void monitorWait() throws InterruptedException {
        synchronized (mutex) {
            mutex.unlock();
            waiters++;
            try {
                // Mutex.unlock also wakes this monitor, so a wakeup without a signal waits again.
                while (signals == 0) {
                    mutex.wait();
                }
                signals--;
            } finally {
                waiters--;
                // A waiter that leaves by interrupt may leave a signal no one can take, so signals
                // are cut to the remaining waiters.
                if (signals > waiters) {
                    signals = waiters;
                }
                // In finally, so an interrupted waiter still holds the mutex when
                // InterruptedException reaches the caller.
                mutex.relock();
            }
        }
    }

    /**
     * Wakes one waiting thread, if there is one.
     */
    void monitorNotify() {
        synchronized (mutex) {
            // A notify with no free waiter is dropped and is not kept for a thread that waits
            // later.
            if (signals < waiters) {
                signals++;
                mutex.notifyAll();
            }
        }
    }

    /**
     * Wakes all waiting threads.
     */
    void monitorNotifyAll() {
        synchronized (mutex) {
            signals = waiters;
            mutex.notifyAll();
        }
    }
}
