/*
 * Wraps a native timer known by an int id, where -1 means no native timer exists. start creates a
 * native timer from the stored interval and repeat setting, then registers the id with TimerTable
 * together with this object and the listener; stop and dispose release the native timer and clear
 * that entry. Interval and repeat can change only while no timer is running and take effect at the
 * next start. dispose is final: after it, every method except dispose throws.
 */
package com.ixvano.util;

import com.ixvano.dojaemu.sys.TimerTable;
import com.ixvano.ui.UIException;

/**
 * タイマー.
 */
public final class Timer implements TimeKeeper {
    
    /**
     * タイマーの解像度を返す.
     * @return タイマーの解像度(msec単位)
     */
    public int getResolution() {
        if (disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already disposed");
        }

        return getResolution0();
    }    
    
    /**
     * Timerを起動する.
     * @throws UIException
     * 当Timerオブジェクトを既にstart()したが当該オブジェクトのstop()を行っていない
     * @throws UIException
     * 当該オブジェクトは既にdispose()されている
     * @throws UIException
     * VM Timerエンジンのエラー
     */
    public void start() {
        if(disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already disposed");
        }

        // A timer counts as running when it has an id and a nonzero native status. With a zero
        // status, a new native timer is created and its id replaces the old one.
        if (id != -1 && getTimerStatus(id) != 0) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already started");
        }

        int timerID = createTimer(interval, repeat);
        if (timerID == -1) {
            // A -1 id from createTimer means the native side could not make a timer; id then keeps
            // its previous value.
            throw new UIException(2, "Timer start failed");
        }
        id = timerID;

        // TimerTable is given this object and the current listener under the new id.
        TimerTable.registerTimer(timerID, this, listener);
    }
    
    /**
     * Timerを停止.
     * @throws UIException
     * 当該オブジェクトは既にdispose()されている
     */
    public void stop() {
        if (disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already disposed");
        }

        if (id != -1) {
            // The native timer is stopped and freed and its table entry cleared before id goes
            // back to -1, so a later start creates a fresh one.
            stopTimer(id);
            disposeTimer(id);
            TimerTable.registerTimer(id, null, null);
            id = -1;
        }
    }
    
    /**
     * インスタンスを破棄する.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        // No running check is made here: the current id, which may already be -1, is passed to the
        // native release and to the table.
        disposeTimer(id);
        TimerTable.registerTimer(id, null, null);
        disposed = true;
        id = -1;
    }

    /**
     * リピートモード設定.
     * @param repeat リピートモード.trueの場合はリピートを行う
     * @throws UIException
     * 当タイマーのstart()が呼ばれているがstop()が呼ばれていない
     */
    public void setRepeat(boolean repeat) {
        if(disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already disposed");
        }

        if (id != -1 && getTimerStatus(id) != 0) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already started");
        }

        this.repeat = repeat;
    }
    
    /**
     * インターバル時間設定.
     * @param interval インターバル時間(msec単位)
     * @throws UIException
     * 当Timerを既にstart()したが当該オブジェクトのstop()を行っていない
     * @throws UIException
     * 当該オブジェクトは既にdispose()されている
     * @throws IllegalArgumentException
     * intervalが負の数.
     */
    public void setTime(int interval) {
        if(disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already disposed");
        }

        if (id != -1 && getTimerStatus(id) != 0) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already started");
        }

        // Zero is accepted; only negative intervals are refused.
        if(interval < 0) {
            throw new IllegalArgumentException("Time is negative");
        }
        this.interval = interval;
    }

    /**
     * コンストラクタ.
     */
    public Timer() {
        id = -1;
        disposed = false;
    }
    
    /**
     * リスナー設定.
     * TimerListenerインスタンスのデフォルトは未登録である。
     * 既にstart()が実行されている場合は、直ちに反映される。
     * @param listener リスナー
     * 
     * @throws UIException
     * 当該オブジェクトは既にdispose()されている
     */
    public void setListener(TimerListener listener) {
        if(disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Timer already disposed");
        }

        this.listener = listener;

        // With a live id the table entry is replaced at once, so the new listener, or null, takes
        // effect without a restart.
        if (id != -1) {
            TimerTable.registerTimer(this.id, this, listener);
        }
    }
    
    private static native int getResolution0();

    private static native int createTimer(int interval, boolean repeat);
    
    private static native void stopTimer(int id);

    private static native void disposeTimer(int id);

    private static native int getTimerStatus(int timerId);
    private int id;
    private int interval;
    private boolean repeat;
    private TimerListener listener;
    /**
     * Set by dispose and never cleared, so a disposed timer stays unusable.
     */
    protected boolean disposed;
}
