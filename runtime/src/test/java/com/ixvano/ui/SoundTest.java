/*
 * Plays sounds through an AudioPresenter whose media listener is the running MediaApp, and checks
 * the events it hears, pause and restart timing, and state and range refusals. MediaApp is booted
 * once for the class. presenter() puts a sound in use and attaches it to a fresh presenter. The
 * test MIDI is built in memory, and the resource tune is loaded from the class path.
 */
package com.ixvano.ui;

import static com.ixvano.ui.MediaApp.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.BeforeClass;
import org.junit.Test;

import host.Events;

/** J20: sounds played on an AudioPresenter, its listener told of the media events. */
public class SoundTest {

    private final MediaApp app = (MediaApp) IApplication.getCurrentApp();

    @BeforeClass
    public static void boot() throws Throwable {
        MediaApp.boot();
    }

    /** A MIDI file of notes 60 and 64 on channel 0, one second each (480 ticks = 500 ms). */
    private static byte[] midi() throws Exception {
        Sequence q = new Sequence(Sequence.PPQ, 480);
        Track t = q.createTrack();
        for (int i = 0; i < 2; i++) {
            // Note 60 sounds from tick 0 to 960 and note 64 from 960 to 1920, so the notes follow
            // each other with no gap.
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + 4 * i, 90), i * 960));
            t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + 4 * i, 0), i * 960 + 960));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Written as a type 0, single-track MIDI file.
        MidiSystem.write(q, 0, out);
        return out.toByteArray();
    }

    /**
     * The sound has to be in use before setSound; checksStateAndAttributes expects status 1
     * otherwise.
     */
    private AudioPresenter presenter(MediaSound s) throws Exception {
        s.use();
        AudioPresenter p = AudioPresenter.getAudioPresenter();
        p.setSound(s);
        p.setMediaListener(app);
        return p;
    }

    @Test
    public void playsAResourceToItsEndAndTellsTheListener() throws Exception {
        AudioPresenter p = presenter(MediaManager.getSound("resource:///media/tune.mid"));
        long start = System.currentTimeMillis();
        p.play();
        assertTrue(((MediaSound) p.getMediaResource()).isPlaying());
        app.heard("audio " + AudioPresenter.AUDIO_PLAYING, "audio " + AudioPresenter.AUDIO_COMPLETE);
        // The resource tune is expected to take at least 1.9 seconds to play through.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertFalse(((MediaSound) p.getMediaResource()).isPlaying());
    }

    @Test
    public void syncPausesRestartsAndStops() throws Exception {
        AudioPresenter p = presenter(MediaManager.getSound(midi()));
        p.setAttribute(AudioPresenter.SYNC_MODE, AudioPresenter.ATTR_SYNC_ON);
        p.setSyncEvent(0, 64);
        // The test expects tempo 400 to play four times as fast as 100: the two-second MIDI then
        // lasts about 500 ms, hence the 490 ms bound below.
        p.setAttribute(AudioPresenter.CHANGE_TEMPO, 400);
        long start = System.currentTimeMillis();
        p.play();
        app.heard("audio 1", "audio 4", "audio 3");
        assertTrue(System.currentTimeMillis() - start >= 490);
        p.setAttribute(AudioPresenter.CHANGE_TEMPO, 100);
        // Restarts from 100 ms at normal tempo and pauses at once. The position then has to lie in
        // the file's range and stay put during a 100 ms sleep.
        p.play(100);
        p.pause();
        int at = p.getCurrentTime();
        assertTrue(at >= 100 && at < 2000);
        Thread.sleep(100);
        assertEquals(at, p.getCurrentTime());
        assertTrue(((MediaSound) p.getMediaResource()).isPause());
        p.restart();
        // restart and stop together are expected to add events 5, 6 and 2 after the play.
        p.stop();
        app.heard("audio 1", "audio 5", "audio 6", "audio 2");
    }

    @Test
    public void checksStateAndAttributes() throws Exception {
        final MediaSound s = MediaManager.getSound(midi());
        final AudioPresenter p = AudioPresenter.getAudioPresenter();
        // Before any sound is set, play is refused. setSound refuses a sound not in use, and
        // setData refuses an image with status 4.
        refused(UIException.class, 1, () -> p.play());
        refused(UIException.class, 1, () -> p.setSound(s));
        refused(UIException.class, 4, () -> p.setData(MediaManager.getImage(new byte[1])));
        // Values just past the accepted ranges are refused: priority 11, volume 101, tempo 24 and
        // presenter number 2.
        refused(IllegalArgumentException.class, 0, () -> p.setAttribute(AudioPresenter.PRIORITY, 11));
        refused(IllegalArgumentException.class, 0, () -> p.setAttribute(AudioPresenter.SET_VOLUME, 101));
        refused(IllegalArgumentException.class, 0, () -> p.setAttribute(AudioPresenter.CHANGE_TEMPO, 24));
        refused(IllegalArgumentException.class, 0, () -> AudioPresenter.getAudioPresenter(2));
        // An empty byte array is refused when it is put in use.
        refused(UIException.class, 4, () -> MediaManager.getSound(new byte[0]).use());
        s.use();
        s.unuse();
        // After unuse, the state can no longer be read. After dispose, the sound cannot be put
        // back in use.
        refused(UIException.class, 1, () -> s.isPlaying());
        s.dispose();
        refused(UIException.class, 1, () -> s.use());
    }

    @Test
    public void routesEventsByMediaType() throws Exception {
        AudioPresenter p = presenter(MediaManager.getSound(midi()));
        // Events target a sound through its soundID, passed as the third argument.
        int id = ((MediaSoundImpl) p.getMediaResource()).soundID;
        // Of these three posts, only the plain type 64 for this id is expected to reach the
        // listener. The one with 1 above the low 16 bits (the form the image test delivers to a
        // VisualPresenter) is not, and neither is the one for another id.
        Events.post(Display.MEDIA_EVENT, 1 << 16 | 3, id);
        Events.post(Display.MEDIA_EVENT, 3, id + 1000);
        Events.post(Display.MEDIA_EVENT, 64, id);
        app.heard("audio 64");
    }
}
