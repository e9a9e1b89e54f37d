package com.ixvano.ui;

/**
 * Receives parameter pushes; registered with PushManager.setParameterPushListener.
 */
public interface ParameterPushListener {
    /**
     * Called on the event thread after a new parameter has been pushed.
     *
     * @param pushManager the push manager, already holding the new parameter
     */
    void parameterPushed(PushManager pushManager);
}
