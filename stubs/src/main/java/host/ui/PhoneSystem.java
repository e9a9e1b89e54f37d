/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.PhoneSystem, the phone's devices, its own
 * sounds and its theme setting. Not part of the program.
 */
package host.ui;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import host.Host;

/**
 * Device states come from the settings (phone.attr.DEV); those an application may set
 * (phone.settable) keep what it sets. The phone's sounds (sound.system.TYPE = note,ms) are made
 * as one-note standard MIDI files. Setting a theme needs the permission SetPhoneTheme.
 */
public class PhoneSystem {

    private static final Map<Integer, Integer> states = new HashMap<Integer, Integer>();

    private static String device(int dev) {
        String v = Host.get("phone.attr." + dev, null);
        if (v == null) {
            throw new IllegalArgumentException("Invalid device " + dev);
        }
        return v;
    }

    /** Sets a settable device; the phone keeps the state of the others as it is. */
    static synchronized void setAttribute(int dev, int attr) {
        device(dev);
        if (Arrays.asList(Host.get("phone.settable", "").split("\\s*,\\s*"))
                .contains(String.valueOf(dev))) {
            states.put(Integer.valueOf(dev), Integer.valueOf(attr));
        }
    }

    static synchronized int getAttribute(int dev) {
        Integer set = states.get(Integer.valueOf(dev));
        return set != null ? set.intValue() : Integer.parseInt(device(dev).trim());
    }

    static boolean isAvailable(int dev) {
        return Host.get("phone.attr." + dev, null) != null;
    }

    static void checkSetPhoneTheme(String args) {
        if (!Arrays.asList(Host.get("permissions", "").split("\\s*,\\s*"))
                .contains("SetPhoneTheme")) {
            throw new SecurityException("SetPhoneTheme not permitted: " + args);
        }
    }

    /** 0 active, 1 deactivated. */
    static int getApplicationState() {
        return Host.active ? 0 : 1;
    }

    /** The phone's sound of the type: one note for its length, as a standard MIDI file. */
    static byte[] getSoundFile(int type) throws Exception {
        String v = Host.get("sound.system." + type, null);
        if (v == null) {
            throw new IllegalArgumentException("Invalid sound type");
        }
        String[] f = v.split(",");
        int note = Integer.parseInt(f[0].trim());
        int ms = Integer.parseInt(f[1].trim());
        // 480 ticks a quarter note at the default 500000 us a quarter: 480 ticks = 500 ms
        Sequence q = new Sequence(Sequence.PPQ, 480);
        Track t = q.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 100), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0), ms * 480L / 500));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(q, 0, out);
        return out.toByteArray();
    }
}
