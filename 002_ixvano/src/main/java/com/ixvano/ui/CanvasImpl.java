package com.ixvano.ui;

import java.util.Hashtable;

/**
 * Per-canvas drawing state. It paints the dirty rectangles that ScreenUpdater queues for the
 * canvas, and keeps the canvas's short timers by the id the application gave them.
 */
class CanvasImpl extends FrameImpl {
    Canvas canvas;

    /**
     * ShortTimer objects of this canvas, keyed by their user id (an Integer).
     */
    private Hashtable timers = new Hashtable();

    CanvasImpl(Canvas canvas) {
        super(canvas);
        this.canvas = canvas;
    }

    /**
     * Paints one dirty rectangle. The background is not cleared first: the application's
     * paint draws the whole area itself, and only the rectangle is let through by the clip.
     *
     * @param x x-coordinate of the dirty rectangle
     * @param y y-coordinate of the dirty rectangle
     * @param w width of the dirty rectangle
     * @param h height of the dirty rectangle
     */
    void paint(int x, int y, int w, int h) {
        // A request queued without a region carries 0,0,0,0 and stands for the whole canvas.
        if (w <= 0 || h <= 0) {
            x = frame.x;
            y = frame.y;
            w = frame.width;
            h = frame.height;
        }
        Graphics graphics = this.graphics;
        // Unlocked in finally, so an exception from the application's paint does not leave the
        // graphics locked.
        graphics.lock();
        try {
            // As in FrameImpl.paint: reset leaves the clip alone, so origin and clip follow it.
            graphics.reset();
            graphics.setOrigin(0, 0);
            graphics.setClip(x, y, w, h);
            canvas.paint(graphics);
        } finally {
            graphics.unlock(true);
        }
    }

    /**
     * Creates a short timer for this canvas. A timer that the canvas already holds under the
     * same id is disposed first, so one id names one timer.
     *
     * @param id the id passed to processEvent when the timer expires
     * @param time the interval in milliseconds
     * @param repeat whether the timer repeats
     * @return the new timer, not started
     * @exception UIException with status 2 if no native timer is left
     */
    ShortTimer getShortTimer(int id, int time, boolean repeat) {
        // Integer keys compare by value, so a new Integer finds the entry stored under the same
        // id.
        Integer key = new Integer(id);
        ShortTimer old = (ShortTimer) timers.get(key);
        if (old != null) {
            // dispose frees the native timer and calls removeTimer(id).
            old.dispose();
        }
        // Dispose of the old timer first: its removeTimer(id) would otherwise remove the new timer
        // stored under the same key.
        ShortTimer timer = new ShortTimer(canvas, id, time, repeat);
        timers.put(key, timer);
        return timer;
    }

    /**
     * Forgets the timer with the given id; called by ShortTimer.dispose.
     *
     * @param id the user id of the timer
     */
    void removeTimer(int id) {
        timers.remove(new Integer(id));
    }
}
