package com.ixvano.ui;

/**
 * Sound media data, played by an AudioPresenter.
 */
public interface MediaSound extends MediaData {
    /**
     * Plays from the start with the presenter's attributes.
     *
     * @param presenter the presenter that plays the sound
     */
    void play(AudioPresenter presenter);

    /**
     * Plays from the given position with the presenter's attributes.
     *
     * @param presenter the presenter that plays the sound
     * @param time start position in milliseconds
     */
    void playPos(AudioPresenter presenter, int time);

    /**
     * Pauses playing.
     *
     * @param presenter the presenter that plays the sound
     */
    void pause(AudioPresenter presenter);

    /**
     * Resumes after a pause.
     *
     * @param presenter the presenter that plays the sound
     */
    void restart(AudioPresenter presenter);

    /**
     * Stops playing.
     */
    void stop();

    /**
     * @return whether the sound is playing
     */
    boolean isPlaying();

    /**
     * @return whether the sound is paused
     */
    boolean isPause();

    /**
     * Sets a play attribute.
     *
     * @param presenter the presenter that plays the sound
     * @param attr the attribute
     * @param value its value
     */
    void setAttribute(AudioPresenter presenter, int attr, int value);
}
