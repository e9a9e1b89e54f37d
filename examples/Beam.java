import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;

import com.ixvano.io.ClientObexConnection;
import com.ixvano.io.ObexConnection;
import com.ixvano.io.ServerObexConnection;
import com.ixvano.ui.Canvas;
import com.ixvano.ui.Display;
import com.ixvano.ui.Graphics;
import com.ixvano.ui.IApplication;
import com.ixvano.util.JarInflater;
import com.ixvano.util.MessageDigest;

/**
 * Infrared, digests and a JAR: key 1 PUTs a note to an OBEX server of its own over the infrared
 * port, key 2 GETs one from it, key 3 shows the MD5 and SHA-1 digests of the text the
 * application's first argument gives ("abc" without one), key 4 reads a file from a JAR held in
 * memory. Each result is shown and printed.
 */
public class Beam extends IApplication {

    /** A JAR with the directory res/ and the deflated file res/msg.txt. */
    private static final String JAR = "504b030414000000000000002100000000000000000000000000040000"
            + "007265732f504b030414000000080000002158f8c3ca84240000003c0000000b0000007265732f6d73"
            + "672e747874cbcc4bcb492c494d51482bcacf554854f0720c52c8cc53c84dcdcd2faad40132f1480300"
            + "504b01021403140000000000000021000000000000000000000000000400000000000000000000008001"
            + "000000007265732f504b0102140314000000080000002158f8c3ca84240000003c0000000b0000000000"
            + "0000000000008001220000007265732f6d73672e747874504b050600000000020002006b0000006f0000"
            + "000000";

    private final String[] lines = new String[6];

    private final Canvas canvas = new Canvas() {
        public void paint(Graphics g) {
            g.clearRect(0, 0, Display.getWidth(), Display.getHeight());
            g.setColor(Graphics.getColorOfName(Graphics.BLACK));
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i] == null ? "" : lines[i], 2, 16 + 18 * i);
            }
        }

        public void processEvent(int type, int param) {
            if (type == Display.KEY_PRESSED_EVENT) {
                run(param);
            }
        }
    };

    public void start() {
        show(new String[] {"1 PUT  2 GET", "3 digest  4 JAR"});
        Display.setCurrent(canvas);
    }

    private void show(String[] text) {
        for (int i = 0; i < lines.length; i++) {
            lines[i] = i < text.length ? text[i] : null;
            if (i < text.length) {
                System.out.println(text[i]);
            }
        }
        canvas.repaint();
    }

    private void run(int key) {
        try {
            if (key == Display.KEY_1 || key == Display.KEY_2) {
                exchange(key == Display.KEY_1 ? ObexConnection.PUT : ObexConnection.GET);
            } else if (key == Display.KEY_3) {
                String[] args = getArgs();
                byte[] text = (args.length > 0 ? args[0] : "abc").getBytes();
                show(new String[] {"MD5 " + hex(MessageDigest.getInstance("MD5").digest(text)),
                        "SHA-1 " + hex(MessageDigest.getInstance("SHA-1").digest(text))});
            } else if (key == Display.KEY_4) {
                byte[] jar = new byte[JAR.length() / 2];
                for (int i = 0; i < jar.length; i++) {
                    jar[i] = (byte) Integer.parseInt(JAR.substring(2 * i, 2 * i + 2), 16);
                }
                JarInflater j = new JarInflater(jar);
                InputStream in = j.getInputStream("res/msg.txt");
                byte[] b = new byte[(int) j.getSize("res/msg.txt")];
                new DataInputStream(in).readFully(b);
                j.close();
                show(new String[] {"res/msg.txt " + b.length + " bytes", new String(b)});
            }
        } catch (Exception e) {
            show(new String[] {"error", e.toString()});
        }
    }

    /** One request from a client connection to a server connection, over the infrared port. */
    private void exchange(final int operation) throws Exception {
        final ServerObexConnection server = (ServerObexConnection) Connector.open("obex:/irserver");
        final String[] heard = new String[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    server.accept();
                    server.receiveRequest();
                    DataInputStream in = server.openDataInputStream();
                    byte[] b = new byte[server.getContentLength()];
                    in.readFully(b);
                    in.close();
                    heard[0] = "server: " + (server.getOperation() == ObexConnection.PUT ? "PUT " : "GET ")
                            + server.getName() + " " + server.getType() + " \"" + new String(b) + "\"";
                    if (server.getOperation() == ObexConnection.GET) {
                        server.setName(server.getName());
                        server.setType("text/plain");
                        DataOutputStream out = server.openDataOutputStream();
                        out.write(("contents of " + server.getName()).getBytes());
                        out.close();
                    }
                    server.sendResponse(0x20);
                } catch (Exception e) {
                    heard[0] = "server: " + e;
                }
            }
        };
        t.start();
        ClientObexConnection client = (ClientObexConnection) Connector.open("obex:/irclient");
        try {
            client.connect();
            client.setOperation(operation);
            client.setType("text/plain");
            client.setTime(System.currentTimeMillis());
            if (operation == ObexConnection.PUT) {
                client.setName("note.txt");
                DataOutputStream out = client.openDataOutputStream();
                out.write("hello over infrared".getBytes());
                out.close();
            } else {
                client.setName("card.txt");
            }
            client.sendRequest();
            DataInputStream in = client.openDataInputStream();
            byte[] b = new byte[client.getContentLength()];
            in.readFully(b);
            in.close();
            t.join();
            show(new String[] {heard[0], "client: response 0x" + Integer.toHexString(client.getResponseCode())
                    + " " + client.getName() + " \"" + new String(b) + "\""});
        } finally {
            client.close();
            server.close();
        }
    }

    private static String hex(byte[] b) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            s.append(Integer.toHexString((b[i] >> 4) & 15)).append(Integer.toHexString(b[i] & 15));
        }
        return s.toString();
    }
}
