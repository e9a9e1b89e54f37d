/*
 * Starts a real application through the launcher and checks that finger movement events reach its
 * canvas only while the sensor is enabled. It then checks the limits on the sensor's attributes.
 * The canvas records every event in the shared events list and notifies on it. deliver posts an
 * event followed by a key release and waits for that release, so whatever arrives before the
 * release is the full result of the first post.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ixvano.opt.device.FingerSensor;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

import host.Events;
import host.Host;

/** J52: finger movements reach the current canvas while the sensor is enabled. */
public class FingerSensorTest {

    /**
     * Shared by the event thread, which appends, and the test thread, which clears and waits; both
     * go through this list's monitor.
     */
    static final List<int[]> events = new ArrayList<int[]>();

    public static class App extends IApplication {
        public void start() {
            Display.setCurrent(new Canvas() {
                public void paint(Graphics g) {
                }

                // Runs on the event thread; notifyAll wakes deliver as soon as a new event is
                // recorded.
                public void processEvent(int type, int param) {
                    synchronized (events) {
                        events.add(new int[] {type, param});
                        events.notifyAll();
                    }
                }
            });
        }
    }

    /** Posts an event, then a key release, and returns what the canvas got up to that key. */
    private static List<int[]> deliver(int type, int a) throws Exception {
        synchronized (events) {
            events.clear();
            Events.post(type, a, 0);
            // Events are handled in order, so once this release arrives, the event posted before
            // it has already been delivered or dropped.
            Events.post(Display.KEY_RELEASED_EVENT, Display.KEY_5, 0);
            long end = System.currentTimeMillis() + 5000;
            // Waits at most five seconds, in 100 ms slices, for the release to be the last
            // recorded event; wait gives up the lock so the canvas can record meanwhile.
            while ((events.isEmpty() || events.get(events.size() - 1)[0] != Display.KEY_RELEASED_EVENT)
                    && System.currentTimeMillis() < end) {
                events.wait(100);
            }
            // Drops the trailing release, leaving only what the first post produced.
            return new ArrayList<int[]>(events.subList(0, events.size() - 1));
        }
    }

    @Test
    public void movementsReachTheCanvasWhileEnabled() throws Exception {
        // Launcher.main is reached by reflection and made accessible, then run with App's class
        // name so App's canvas becomes the current one.
        Method main = Class.forName("com.ixvano.ui.Launcher").getDeclaredMethod("main", String[].class);
        main.setAccessible(true);
        main.invoke(null, (Object) new String[] {App.class.getName()});
        FingerSensor s = FingerSensor.getFingerSensor();
        // Packs a delta of -4 into the high 16 bits and 7 into the low 16, giving 0xFFFC0007;
        // getSenseData unpacks each half with its sign.
        int moved = (-4 << 16) | (7 & 0xffff);
        // Before setEnabled(true), the movement does not reach the canvas.
        assertEquals(0, deliver(Display.FINGER_MOVED_EVENT, moved).size());
        s.setEnabled(true);
        List<int[]> got = deliver(Display.FINGER_MOVED_EVENT, moved);
        assertEquals(1, got.size());
        assertEquals(Display.FINGER_MOVED_EVENT, got.get(0)[0]);
        assertEquals(-4, s.getSenseData(got.get(0)[1], FingerSensor.DATA_DELTA_X));
        assertEquals(7, s.getSenseData(got.get(0)[1], FingerSensor.DATA_DELTA_Y));
        s.setEnabled(false);
        assertEquals(0, deliver(Display.FINGER_MOVED_EVENT, moved).size());
    }

    @Test
    public void keepsItsAttributesInRange() {
        FingerSensor s = FingerSensor.getFingerSensor();
        // A negative interval is not refused; it reads back as -1.
        s.setAttribute(FingerSensor.DEV_SENSE_INTERVAL, -7);
        assertEquals(-1, s.getAttribute(FingerSensor.DEV_SENSE_INTERVAL));
        try {
            // 2 is outside this attribute's values, so it is refused and the attribute keeps
            // ATTR_NULL_EVENT_ON.
            s.setAttribute(FingerSensor.DEV_NULL_EVENT_NOTIFICATION, 2);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(FingerSensor.ATTR_NULL_EVENT_ON, s.getAttribute(FingerSensor.DEV_NULL_EVENT_NOTIFICATION));
        }
        assertFalse(s.isAvailable(2));
        // When the host reports no sensor, getFingerSensor throws; the catch restores the setting
        // so later code sees the sensor again.
        Host.set("fingersensor.present", "false");
        try {
            FingerSensor.getFingerSensor();
            fail();
        } catch (com.ixvano.lang.UnsupportedOperationException e) {
            Host.set("fingersensor.present", "true");
        }
    }
}
