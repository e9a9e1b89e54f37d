/*
 * Runs the native card-mode routine once, ignoring its status and any exception, then wakes every
 * thread waiting on this handler.
 */
package com.ixvano.device.felica;

/**
 * FeliCaアクティベートハンドラクラス.
 */
final class FelicaActivateHandler {
    /**
     * アクティベート処理を開始します.
     */
    public void run() {
        try {
        native_startRW();
        } catch (Exception e) {
            //fall through
        } finally {
            // Calling notifyAll requires holding this object's monitor.
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * native 関数.
     *
     * @return 処理結果ステータス
     */
    private native int native_startRW();
}
