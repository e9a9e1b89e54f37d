import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

import com.ixvano.io.HttpConnection;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;

/**
 * Connections on a canvas: key 1 counts in the scratchpad (kept from run to run), key 2 reads a
 * packaged resource, key 3 GETs, key 4 POSTs and key 5 HEADs the URL given as the first argument
 * (settings: app.args). Each shows its result.
 */
public class Connections extends IApplication {

    private String text = "1 count, 2 resource, 3 GET, 4 POST, 5 HEAD";

    public void start() {
        Display.setCurrent(new Canvas() {
            public void paint(Graphics g) {
                g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
                g.setColor(Graphics.getColorOfName(Graphics.BLACK));
                g.drawString(text, 2, 20);
            }

            public void processEvent(int type, int param) {
                if (type == Display.KEY_PRESSED_EVENT) {
                    try {
                        text = run(param);
                    } catch (Exception e) {
                        text = e.toString();
                    }
                    System.out.println(text);
                    repaint();
                }
            }
        });
    }

    String run(int key) throws Exception {
        if (key == Display.KEY_1) {
            StreamConnection c = (StreamConnection) Connector.open("scratchpad:///0;pos=0,length=4");
            DataInputStream in = c.openDataInputStream();
            int count = in.readInt() + 1;
            in.close();
            DataOutputStream out = c.openDataOutputStream();
            out.writeInt(count);
            out.close();
            c.close();
            return "scratchpad count " + count;
        } else if (key == Display.KEY_2) {
            InputConnection c = (InputConnection) Connector.open("resource:///Connections.class",
                    Connector.READ);
            DataInputStream in = c.openDataInputStream();
            int magic = in.readInt();
            int n = 4;
            while (in.read() != -1) {
                n++;
            }
            c.close();
            return "resource " + n + " bytes, magic " + Integer.toHexString(magic);
        }
        String method = key == Display.KEY_3 ? HttpConnection.GET
                : key == Display.KEY_4 ? HttpConnection.POST : HttpConnection.HEAD;
        HttpConnection c = (HttpConnection) Connector.open(getArgs()[0], Connector.READ_WRITE);
        try {
            c.setRequestMethod(method);
            if (method.equals(HttpConnection.POST)) {
                c.setRequestProperty("Content-Type", "text/plain");
                OutputStream out = c.openOutputStream();
                out.write("hello from the phone".getBytes());
                out.close();
            }
            c.connect();
            StringBuffer s = new StringBuffer(method + " " + c.getResponseCode() + " "
                    + c.getResponseMessage() + " " + c.getType() + " " + c.getLength() + ": ");
            InputStream in = c.openInputStream();
            for (int b; (b = in.read()) != -1 && b != '\n';) {
                s.append((char) b);
            }
            in.close();
            return s.toString();
        } finally {
            c.close();
        }
    }
}
