package com.ixvano.device.felica;

/**
 * FeliCaアクティベートスレッドクラス.
 */
final class FelicaActivateThread extends Thread {
    /** アクティベートのハンドラ. */
    private FelicaActivateHandler handler = null;

    /**
     * カードモードを実行します.
     */
    public void run() {
        // The worker sleeps until start(handler) supplies work, runs it on this thread, and then
        // waits again.
        while (true) {
            FelicaActivateHandler h;
            synchronized (this) {
                while (handler == null) {
                    try {
                        wait();
                    } catch (Exception e) {
                        // Fall through
                    }
                }
                h = handler;
            }
            h.run();
            // Clearing the handler makes isStarted() report false once the run has finished; a
            // handler started meanwhile is kept and runs next.
            synchronized (this) {
                if (handler == h) {
                    handler = null;
                }
            }
        }
    }

    /**
     * カードモードを起動します.
     *
     * @param handler FelicaActivateHandler
     */
    public void start(FelicaActivateHandler handler) {
        synchronized (this) {
            this.handler = handler;
            // This wakes the worker waiting in run(). The handler is set first, so the worker does
            // not go back to waiting.
            notify();
        }
    }

    /**
     * カードモードが動作中かどうかを表します.
     *
     * @return trueはカードモード起動処理中である
     */
    public synchronized boolean isStarted() {
        if (handler != null) {
            return true;
        }
        return false;
    }
}
