/*
 * Host stand-in (stubs/): the natives of com.ixvano.ui.MediaSoundImpl, the phone's sound player.
 * Not part of the program.
 */
package host.ui;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import host.Events;
import host.Host;

/**
 * A plain sound player: a sound keeps its data and its play time (a standard MIDI file's or a
 * sampled sound's own, as javax.sound reads it, or the settings' sound.length for other data);
 * playing runs a clock, at the tempo attribute, and posts media events (type 8, a = AUDIO_PLAYING
 * 1, STOPPED 2, COMPLETE 3, SYNC 4, PAUSED 5 or RESTARTED 6, b = sound id). With sync events on,
 * each note-on of a MIDI file on the sync channel and key posts AUDIO_SYNC at its time.
 */
public class MediaSoundImpl {

    private static final int PLAYING = 1;
    private static final int STOPPED = 2;
    private static final int COMPLETE = 3;
    private static final int SYNC = 4;
    private static final int PAUSED = 5;
    private static final int RESTARTED = 6;

    private static final Map<Integer, Sound> sounds = new HashMap<Integer, Sound>();
    private static final Timer clock = new Timer("host-sound", true);
    private static int nextId = 1;

    /** A sound: its data, play time and attributes, and how far it has played. */
    private static class Sound {
        byte[] data;
        int length;
        Sequence midi;
        final Map<Integer, Integer> attributes = new HashMap<Integer, Integer>();
        boolean sync;
        int syncChannel;
        int syncKey;
        int tempo = 100;
        int state = STOPPED;
        int position;
        long since;
        final List<TimerTask> tasks = new ArrayList<TimerTask>();
    }

    static void init() {
    }

    /** Keeps the data; empty data is UIException 4 (unsupported). */
    static synchronized int createSound(byte[] data, int channelMode, int initChnNum) {
        if (data.length == 0) {
            throw ImageImpl.uiException(4, "Unsupported sound format");
        }
        Sound s = new Sound();
        s.data = data;
        s.length = -1;
        try {
            s.midi = MidiSystem.getSequence(new ByteArrayInputStream(data));
            s.length = (int) (s.midi.getMicrosecondLength() / 1000);
        } catch (Exception notMidi) {
            try {
                AudioInputStream a = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
                if (a.getFrameLength() > 0 && a.getFormat().getFrameRate() > 0) {
                    s.length = (int) (a.getFrameLength() * 1000 / a.getFormat().getFrameRate());
                }
            } catch (Exception notSampled) {
                // another format: the settings give its play time
            }
        }
        if (s.length < 0) {
            s.length = Host.getInt("sound.length", 1000);
        }
        int id = nextId++;
        sounds.put(Integer.valueOf(id), s);
        return id;
    }

    private static Sound get(int soundID) {
        Sound s = sounds.get(Integer.valueOf(soundID));
        if (s == null) {
            throw new IllegalArgumentException("No sound " + soundID);
        }
        return s;
    }

    static synchronized void setSyncEvent(int soundID, boolean enabled, int channel, int value) {
        Sound s = get(soundID);
        s.sync = enabled;
        s.syncChannel = channel;
        s.syncKey = value;
    }

    /** Records the attribute; the tempo (5, or 129 as 100 + change) sets the clock's speed. */
    static synchronized void setAttribute(int soundID, int id, int value) {
        Sound s = get(soundID);
        s.attributes.put(Integer.valueOf(id), Integer.valueOf(value));
        if ((id == 5 || id == 129) && value > 0) {
            boolean playing = s.state == PLAYING;
            if (playing) {
                s.position = position(s);
                s.since = System.currentTimeMillis();
            }
            s.tempo = value;
            if (playing) {
                schedule(soundID, s);
            }
        }
    }

    static void play(int soundID, int trackNr, int port) {
        playPos(soundID, trackNr, 0, port);
    }

    static synchronized void playPos(int soundID, int trackNr, int startPos, int port) {
        Sound s = get(soundID);
        s.position = Math.min(Math.max(startPos, 0), s.length);
        s.state = PLAYING;
        s.since = System.currentTimeMillis();
        Events.post(8, PLAYING, soundID);
        schedule(soundID, s);
    }

    static synchronized void pause(int soundID) {
        Sound s = get(soundID);
        if (s.state == PLAYING) {
            s.position = position(s);
            cancel(s);
            s.state = PAUSED;
            Events.post(8, PAUSED, soundID);
        }
    }

    static synchronized void restart(int soundID) {
        Sound s = get(soundID);
        if (s.state == PAUSED) {
            s.state = PLAYING;
            s.since = System.currentTimeMillis();
            Events.post(8, RESTARTED, soundID);
            schedule(soundID, s);
        }
    }

    static synchronized boolean isPlaying(int soundID) {
        return get(soundID).state == PLAYING;
    }

    static synchronized boolean isPause(int soundID) {
        return get(soundID).state == PAUSED;
    }

    static synchronized void stop(int soundID) {
        Sound s = get(soundID);
        if (s.state != STOPPED) {
            cancel(s);
            s.state = STOPPED;
            s.position = 0;
            Events.post(8, STOPPED, soundID);
        }
    }

    static synchronized void disposeSound(int soundID) {
        Sound s = sounds.remove(Integer.valueOf(soundID));
        if (s != null) {
            cancel(s);
        }
    }

    /** The position in milliseconds of the sound's own time. */
    static synchronized int getCurrentTime(int playNum) {
        return position(get(playNum));
    }

    private static int position(Sound s) {
        if (s.state != PLAYING) {
            return s.position;
        }
        long played = (System.currentTimeMillis() - s.since) * s.tempo / 100;
        return (int) Math.min(s.length, s.position + played);
    }

    private static void cancel(Sound s) {
        for (TimerTask t : s.tasks) {
            t.cancel();
        }
        s.tasks.clear();
    }

    /** Sets the clock for what remains from the position: the sync points, then the end. */
    private static void schedule(final int soundID, final Sound s) {
        cancel(s);
        if (s.sync && s.midi != null) {
            for (long at : syncTimes(s)) {
                if (at >= s.position) {
                    at(s, at, new Runnable() {
                        public void run() {
                            Events.post(8, SYNC, soundID);
                        }
                    });
                }
            }
        }
        at(s, s.length, new Runnable() {
            public void run() {
                cancel(s);
                s.state = STOPPED;
                s.position = 0;
                Events.post(8, COMPLETE, soundID);
            }
        });
    }

    private static void at(final Sound s, long time, final Runnable r) {
        TimerTask t = new TimerTask() {
            public void run() {
                synchronized (MediaSoundImpl.class) {
                    if (s.tasks.remove(this)) {
                        r.run();
                    }
                }
            }
        };
        s.tasks.add(t);
        clock.schedule(t, Math.max(0, (time - s.position) * 100 / s.tempo));
    }

    /** The times (ms) of the MIDI note-ons on the sync channel and key, by the tempo map. */
    private static List<Long> syncTimes(Sound s) {
        List<long[]> tempos = new ArrayList<long[]>();
        List<Long> ticks = new ArrayList<Long>();
        for (Track t : s.midi.getTracks()) {
            for (int i = 0; i < t.size(); i++) {
                MidiEvent e = t.get(i);
                byte[] m = e.getMessage().getMessage();
                if (e.getMessage() instanceof MetaMessage
                        && ((MetaMessage) e.getMessage()).getType() == 0x51 && m.length >= 6) {
                    tempos.add(new long[] {e.getTick(),
                        (m[3] & 0xff) << 16 | (m[4] & 0xff) << 8 | (m[5] & 0xff)});
                } else if (e.getMessage() instanceof ShortMessage) {
                    ShortMessage n = (ShortMessage) e.getMessage();
                    if (n.getCommand() == ShortMessage.NOTE_ON && n.getData2() > 0
                            && n.getChannel() == s.syncChannel && n.getData1() == s.syncKey) {
                        ticks.add(Long.valueOf(e.getTick()));
                    }
                }
            }
        }
        java.util.Collections.sort(tempos, new java.util.Comparator<long[]>() {
            public int compare(long[] a, long[] b) {
                return Long.compare(a[0], b[0]);
            }
        });
        List<Long> times = new ArrayList<Long>();
        for (Long tick : ticks) {
            times.add(Long.valueOf(micros(s.midi, tempos, tick.longValue()) / 1000));
        }
        return times;
    }

    private static long micros(Sequence q, List<long[]> tempos, long tick) {
        if (q.getDivisionType() != Sequence.PPQ) {
            return (long) (tick * 1000000.0 / (q.getDivisionType() * q.getResolution()));
        }
        long us = 0;
        long from = 0;
        long perQuarter = 500000;
        for (long[] t : tempos) {
            if (t[0] >= tick) {
                break;
            }
            us += (t[0] - from) * perQuarter / q.getResolution();
            from = t[0];
            perQuarter = t[1];
        }
        return us + (tick - from) * perQuarter / q.getResolution();
    }
}
