package com.ixvano.system;

import com.ixvano.ui.IApplication;
import com.ixvano.ui.MediaSound;
import com.ixvano.ui.UIException;

/**
 * This is the class that saves a sound of i-appli to the sound storage. The storage is done
 * through a dialog in which the user decides whether to save the sound.
 */
public final class SoundStore {

    /**
     * Prohibition of generations for this class.
     */
    private SoundStore() {
    }

    /** 
     * Specifies MediaSound to save it in the sound storage. 
     * 
     * @param sound Sound data to be added
     * @return The return code of the save dialog.
     * @throws InterruptedOperationException If the operation is interrupted.
     * @throws com.ixvano.lang.IllegalStateException If called in deactivation state by an application of launch type 3.
     * @throws NullPointerException If <code>sound</code> is null.
     * @throws UIException If <code>sound</code> is not usable.
     */
    public static int addEntry(MediaSound sound) throws InterruptedOperationException {
        // Launch type 3 combined with state 1 is refused before the argument is looked at, so this
        // check wins even over a null sound.
        if (IApplication.getCurrentApp().getLaunchType() == IApplication.LAUNCHED_AS_CONCIERGE
                && getMAppState() == 1) {
            throw new com.ixvano.lang.IllegalStateException("Called in deactivation state");
        }

        if (sound == null) {
            throw new NullPointerException();
        }

        if (!isUse(sound)) {
            throw new UIException(UIException.ILLEGAL_STATE, "Media sound is not usable");
        }

        return addEntry0();
    }

    /**
     * 
     * @return The return code of the save dialog.
     */
    private static native int addEntry0();

    /**
     * 
     * @param sound Sound data that made it the object 
     * @return true if the sound can be used
     */
    private static native boolean isUse(MediaSound sound);

    /**
     * Gets the state of the application.
     * 
     * @return 1 when in deactivation state
     * @see SoundStore#addEntry SoundStore.addEntry
     */
    private static native int getMAppState();
}
