/*
 * Host stand-in (stubs/): the phone's sound store and its save dialog. Not part of the program.
 */
package host.system;

import host.Host;

/**
 * The sound to save is the one isUse last found usable (the program checks it just before). The
 * save dialog answers from the setting registration (ok: saved, result 0; cancel: interrupted);
 * a saved sound is recorded as a line of sounds.txt in the data folder (where it came from, or its
 * size).
 */
public class SoundStore {

    private static Object sound;

    static int getMAppState() {
        return Host.active ? 0 : 1;
    }

    static synchronized boolean isUse(Object mediaSound) {
        sound = ImageStore.usable(mediaSound) ? mediaSound : null;
        return sound != null;
    }

    static synchronized int addEntry0() throws Exception {
        if (sound == null) {
            throw new IllegalStateException("No usable sound to save");
        }
        PhoneBook.confirm();
        byte[] data = (byte[]) Host.field(sound, "data");
        Object location = Host.field(sound, "location");
        PhoneBook.append("sounds.txt", data != null ? data.length + " bytes"
                : location != null ? String.valueOf(location) : "a stream");
        return 0;
    }
}
