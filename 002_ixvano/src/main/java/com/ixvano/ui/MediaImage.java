package com.ixvano.ui;

/**
 * Image media data, shown by a VisualPresenter.
 */
public interface MediaImage extends MediaData {
    /**
     * @return the image, once used
     */
    Image getImage();

    /**
     * @return the image width
     */
    int getWidth();

    /**
     * @return the image height
     */
    int getHeight();

    /**
     * Starts playing on the presenter at (x, y).
     *
     * @param presenter the presenter that shows the image
     * @param x horizontal position
     * @param y vertical position
     * @param option play option
     */
    void play(VisualPresenter presenter, int x, int y, int option);

    /**
     * Stops playing.
     */
    void stop();

    /**
     * @return whether the image is playing
     */
    boolean isPlaying();
}
