package com.ixvano.ui;

/**
 * A presenter of media data (AudioPresenter, VisualPresenter); the source given to
 * MediaListener.mediaAction.
 */
public interface MediaPresenter {
    /**
     * @return the media resource set on this presenter
     */
    MediaResource getMediaResource();

    /**
     * Sets the data to present.
     *
     * @param data the media data
     */
    void setData(MediaData data);

    /**
     * Starts presenting.
     */
    void play();

    /**
     * Stops presenting.
     */
    void stop();

    /**
     * Sets a presenter attribute.
     *
     * @param attr the attribute
     * @param value its value
     */
    void setAttribute(int attr, int value);

    /**
     * Registers the listener for media events; null removes it.
     *
     * @param listener the listener
     */
    void setMediaListener(MediaListener listener);
}
