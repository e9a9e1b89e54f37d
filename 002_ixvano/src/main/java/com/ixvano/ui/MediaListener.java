package com.ixvano.ui;

/**
 * Receives the media events of a presenter.
 */
public interface MediaListener {
    /**
     * Called on the event thread when a presenter reports a media event.
     *
     * @param source the presenter
     * @param type the event type, e.g. AudioPresenter.AUDIO_COMPLETE
     * @param param the event parameter
     */
    void mediaAction(MediaPresenter source, int type, int param);
}
