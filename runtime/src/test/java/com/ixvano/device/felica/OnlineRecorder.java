/*
 * Records one line per listener callback in a blocking queue, which the test thread takes from
 * with next. Before a session, the test sets the fields to choose whether deviceOperationRequest
 * answers, throws or stops the session.
 */
package com.ixvano.device.felica;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The online tests' listener: records each call; answers, fails or stops the session. */
class OnlineRecorder implements OnlineListener {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * The fields are volatile so that values set on the test thread are seen by whichever thread
     * calls the listener.
     */
    volatile byte[] answer;
    volatile boolean fail;
    volatile OnlineFelica stop;

    public byte[] deviceOperationRequest(int deviceID, String param, byte[] data) {
        StringBuilder s = new StringBuilder("operate " + deviceID + " " + param + " ");
        // data is written as uppercase hex pairs, so {1, 2} becomes 0102. Null data leaves the
        // line ending in param's trailing space.
        for (int i = 0; data != null && i < data.length; i++) {
            s.append(String.format("%02X", data[i] & 0xff));
        }
        events.add(s.toString());
        // stop runs before the fail and answer steps, so the session is stopped while this
        // operation is still in progress.
        if (stop != null) {
            stop.stop();
        }
        if (fail) {
            throw new RuntimeException("jammed");
        }
        return answer;
    }

    public void onlineFinished(int status) {
        events.add("finished " + status);
    }

    public void onlineError(int type, String message) {
        events.add("error " + type + " " + message);
    }

    /** The next call, waiting up to 30 seconds. */
    String next() throws InterruptedException {
        // On timeout it returns "nothing", so a comparison fails with a readable value instead of
        // null.
        String e = events.poll(30, TimeUnit.SECONDS);
        return e == null ? "nothing" : e;
    }
}
