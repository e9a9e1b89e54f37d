import com.ixvano.device.felica.*;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * An online FeliCa session from the keypad: 1 opens FeliCa, adds the device Ticket/Gate and
 * starts the session at the TLAM URL (the application parameter TLAM, else the source URL);
 * when the server asks to operate the gate, 5 lets it pass and 3 stops the session; 0 closes.
 * Each step is painted and printed. Run it with examples/felica.properties.
 */
public class FelicaOnline extends IApplication implements OnlineListener {
    private String text = "FeliCa online";
    private OnlineFelica online;
    private int answer;
    private final Canvas canvas = new Canvas() {
        public void paint(Graphics g) {
            g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
            g.drawString(text, 2, 20);
        }

        public void processEvent(int type, int key) {
            if (type == Display.KEY_PRESSED_EVENT) {
                try {
                    key(key);
                } catch (Exception e) {
                    show(e.toString());
                }
            }
        }
    };

    public void start() {
        Display.setCurrent(canvas);
    }

    private void show(String s) {
        text = s;
        System.out.println(s);
        canvas.repaint();
    }

    private void key(int key) throws Exception {
        if (key == 1) {
            Felica.open();
            online = Felica.getOnlineFelica();
            int id = online.addDevice("Ticket", "Gate");
            online.setOnlineListener(this);
            synchronized (this) {
                answer = 0;
            }
            String url = getParameter("TLAM") != null ? getParameter("TLAM") : getSourceURL();
            online.start(url);
            show("started " + url + ", device " + id);
        } else if (key == 5 || key == 3) {
            synchronized (this) {
                answer = key;
                notifyAll();
            }
            if (key == 3) {
                online.stop();
                show("stopped");
            }
        } else if (key == 0) {
            Felica.close();
            show("closed");
        }
    }

    public byte[] deviceOperationRequest(int deviceID, String param, byte[] data) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; data != null && i < data.length; i++) {
            s.append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1));
        }
        show("operate " + online.getDeviceType(deviceID) + "/" + online.getDeviceName(deviceID)
                + ": " + param + " " + s + " (5 pass, 3 stop)");
        synchronized (this) {
            while (answer == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        return answer == 5 ? "passed".getBytes() : null;
    }

    public void onlineFinished(int status) {
        show("finished, status " + status);
    }

    public void onlineError(int type, String message) {
        show("error " + type + ": " + message);
    }
}
