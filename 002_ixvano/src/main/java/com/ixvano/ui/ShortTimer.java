/*
 * Wraps a native timer handle for a canvas. The constructor creates the native timer and registers
 * the object in a static table under that handle. The native side reports expiries through
 * fireTimerEvent, which looks up the timer and passes its id to the canvas as a timer-expired
 * event. Instances come from the canvas implementation through getShortTimer. After dispose
 * releases the handle and unregisters the timer from the table and the canvas, start, stop and
 * getResolution throw.
 */
package com.ixvano.ui;

import com.ixvano.util.TimeKeeper;

import java.util.Hashtable;

public final class ShortTimer implements TimeKeeper {
    private int time;
    private boolean repeat;
    Canvas canvas;
    private int id;
    private int real_id;

    private boolean disposed = false;

    protected ShortTimer() {
    }
    ShortTimer(Canvas canvas, int id, int time, boolean repeat) {
        this.canvas = canvas;
        this.id = id;
        this.time = time;
        this.repeat = repeat;
        this.real_id = createTimer();
        // -1 from createTimer means no native timer was made, reported as UIException code 2.
        if (this.real_id == -1) {
            throw new UIException(2);
        } else {
            timers.put(new Integer(this.real_id), this);
        }
    }

    public static ShortTimer getShortTimer(Canvas canvas, int id, int time, boolean repeat) {
        return ((CanvasImpl)canvas.impl).getShortTimer(id, time, repeat);
    }

    public void start() {
        if (this.disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Short timer already disposed");
        } else if (getTimerStatus(this.real_id) == 2) {
            throw new UIException(UIException.ILLEGAL_STATE, "Short timer already started");
        } else {
            // The timer only starts while its canvas is the current frame or that frame's parent;
            // otherwise start returns with no effect.
            if (Display.current_frame != null && (this.canvas == Display.current_frame || this.canvas == Display.current_frame.parent))
                startTimer(this.real_id, this.time, this.repeat);
        }

    }

    public void stop() {
        if (this.disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Short timer already disposed");
        } else {
            stopTimer(this.real_id);
        }
    }

    public void dispose() {
        // A second dispose does nothing.
        if (!this.disposed) {
            disposeTimer(this.real_id);
            timers.remove(new Integer(this.real_id));
            ((CanvasImpl)((Frame)this.canvas).impl).removeTimer(this.id);
            this.canvas = null;
            this.disposed = true;
        }

    }

    public int getResolution() {
        if (this.disposed) {
            throw new UIException(UIException.ILLEGAL_STATE, "Short timer already disposed");
        } else {
            return getResolution0();
        }
    }

    static void fireTimerEvent(int realId) {
        ShortTimer timer = (ShortTimer)timers.get(new Integer(realId));
        if (timer != null) {
            Canvas canvas = timer.canvas;
            // Expiries are dropped unless the canvas is the current frame and getObexUseResource
            // is false.
            if (canvas == Display.current_frame && !IApplication.getObexUseResource()) {
                canvas.processEvent(Display.TIMER_EXPIRED_EVENT, timer.id);
            }
        }

    }

    private static native int createTimer();

    private static native void startTimer(int realId, int time, boolean repeat);

    private static native void stopTimer(int realId);

    private static native void disposeTimer(int realId);

    private static native int getResolution0();

    private static native int getTimerStatus(int realId);

    /**
     * Maps each native handle, boxed as an Integer, to its timer so fireTimerEvent can find it.
     */
    static Hashtable timers = new Hashtable();
}
