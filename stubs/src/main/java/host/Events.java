/*
 * Host stand-in (stubs/): the phone's event stream behind the events: connection. Not part of
 * the program.
 */
package host;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.microedition.io.InputConnection;

/**
 * A queue of (type, a, b) events read by the program as big-endian ints. It is fed by
 * {@link #post}, from the host's timers and media stand-ins, from tests, and from standard input
 * (unless -Dhost.stdin=false), one command a line: key N, press N, release N, event T A B,
 * set KEY [VALUE], deactivate, activate, wait MS, text S (types S into the phone's text editor
 * once it is open), quit.
 */
public class Events extends InputStream {

    private static final Events queue = new Events();
    private static boolean reading;

    private byte[] buf = new byte[1200];
    private int head;
    private int tail;

    /** Posts one event to the program. */
    public static void post(int type, int a, int b) {
        if (Boolean.getBoolean("host.trace")) {
            System.err.println("event " + type + " " + a + " " + b);
        }
        synchronized (queue) {
            queue.putInt(type);
            queue.putInt(a);
            queue.putInt(b);
            queue.notifyAll();
        }
    }

    private void putInt(int v) {
        if (tail + 4 > buf.length) {
            byte[] n = new byte[Math.max(buf.length, (tail - head) * 2 + 4)];
            System.arraycopy(buf, head, n, 0, tail - head);
            tail -= head;
            head = 0;
            buf = n;
        }
        for (int s = 24; s >= 0; s -= 8) {
            buf[tail++] = (byte) (v >> s);
        }
    }

    public synchronized int read() throws IOException {
        while (head == tail) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        return buf[head++] & 0xff;
    }

    public synchronized int available() {
        return tail - head;
    }

    /** The events: connection; the first open starts reading standard input. */
    static synchronized InputConnection connection() {
        if (!reading && !"false".equals(System.getProperty("host.stdin"))) {
            reading = true;
            // the phone takes keys once the application has started: when the thread that
            // opened events: (Launcher.main's) is done with it
            final Thread starter = Thread.currentThread();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        starter.join(10000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    readCommands();
                }
            }, "host-input");
            t.setDaemon(true);
            t.start();
        }
        final DataInputStream in = new DataInputStream(queue);
        return new InputConnection() {
            public InputStream openInputStream() {
                return in;
            }

            public DataInputStream openDataInputStream() {
                return in;
            }

            public void close() {
            }
        };
    }

    private static void readCommands() {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = r.readLine()) != null) {
                command(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Carries out one command line of the host's input. */
    public static void command(String line) throws InterruptedException {
        StringTokenizer t = new StringTokenizer(line);
        if (!t.hasMoreTokens()) {
            return;
        }
        String c = t.nextToken();
        if (c.equals("key")) {
            int k = Integer.parseInt(t.nextToken());
            post(0, k, 0);
            post(1, k, 0);
        } else if (c.equals("press")) {
            post(0, Integer.parseInt(t.nextToken()), 0);
        } else if (c.equals("release")) {
            post(1, Integer.parseInt(t.nextToken()), 0);
        } else if (c.equals("event")) {
            post(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()),
                    Integer.parseInt(t.nextToken()));
        } else if (c.equals("set")) {
            // changes a setting (e.g. what the phone's own screens answer); no value removes it
            Host.set(t.nextToken(), t.hasMoreTokens() ? t.nextToken("").trim() : null);
        } else if (c.equals("deactivate") || c.equals("activate")) {
            // the phone tells the application-state listener (FeliCa closes on deactivation)
            com.jblend.doja.app.AppStateManager.setActive(c.equals("activate"));
        } else if (c.equals("text")) {
            String s = line.trim().substring(4);
            if (!host.ui.Canvas.type(s.startsWith(" ") ? s.substring(1) : s)) {
                System.err.println("host: no text editor is open: " + line);
            }
        } else if (c.equals("wait")) {
            Thread.sleep(Long.parseLong(t.nextToken()));
        } else if (c.equals("quit")) {
            // the end key comes after what was typed before it has been handled and painted
            while (queue.available() > 0) {
                Thread.sleep(10);
            }
            Thread.sleep(300);
            System.exit(0);
        } else {
            System.err.println("host: unknown command: " + line);
        }
    }
}
