/*
 * Host stand-in (stubs/): the online FeliCa server that commands the phone in the TCAP
 * environment, on a loopback port of this machine. Not part of the program.
 */
package host.device.felica;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import host.Host;

/**
 * A plain server (com.sun.net.httpserver on the loopback address, a port chosen at run time)
 * that plays one session a GET of its TLAM URL starts, in the order the program's TCAP states and
 * parsers take it. It starts with the host's TCAP environment and gives its TLAM URL
 * (http://localhost:PORT/tlam) as the application parameter TLAM and the setting felica.tcap.url.
 *
 * <p>The TLAM text holds the metadata lines of felica.tcap.meta, then the line COMM=URL of its
 * TCAP path, where each POST carries packets
 * (version 2.1, sub-protocol, 2-byte length, then messages of extension, 2-byte device ID, type,
 * 2-byte length and data) and is answered with the server's next packet, application/x-tcap:
 * <ol>
 * <li>the client's handshake (hello, its devices, hello done): server hello, hello done,
 * finished; the client's finished:
 * <li>the FeliCa commands of felica.tcap.command (hex, comma-separated) to the card, each framed
 * by a length byte counting itself; the card's responses:
 * <li>an operation of the device felica.tcap.device (TYPE/NAME as the application added it, found
 * in the client's device list) with parameter felica.tcap.param and data felica.tcap.data (hex);
 * the device's response (4-byte length, then the listener's answer):
 * <li>farewell: server good-bye, return code felica.tcap.status, good-bye done; the client's
 * good-bye: finished.
 * </ol>
 * A step with nothing set is left out. A client error alert ends the session; anything else
 * unexpected, a FeliCa error included, is answered with an error packet (an error message of the
 * type felica.tcap.error, hex, unexpected error 23 by default, with a text; finished). What the
 * server received is kept in {@link #log} and printed.
 */
public class TcapServer implements HttpHandler {

    private static HttpServer server;
    /** What the client sent: "devices ...", "felica ...", "answer ...", "alert TYPE DATA". */
    static final List<String> log = new ArrayList<String>();

    private static final int HELLO = 0, HELLO_FINISHED = 1, FELICA = 2, OPERATE = 3, FAREWELL = 4, DONE = 5;
    private int step = DONE;
    /** The client's devices: ID, type, name. */
    private final List<Object[]> devices = new ArrayList<Object[]>();
    private int device;

    /** Starts the server once; the TLAM URL goes to the settings. */
    static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", new TcapServer());
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/tlam";
        Host.set("felica.tcap.url", url);
        Host.set("app.param.TLAM", url);
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        InputStream in = x.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        String path = x.getRequestURI().getPath();
        byte[] reply;
        String type;
        if (x.getRequestMethod().equals("GET") && path.equals("/tlam")) {
            step = HELLO;
            type = "application/x-tlam";
            reply = (Host.get("felica.tcap.meta", "") + "COMM=http://localhost:" + server.getAddress().getPort()
                    + "/tcap\r\n").getBytes();
        } else if (x.getRequestMethod().equals("POST") && path.equals("/tcap")
                && "application/x-tcap".equals(x.getRequestHeaders().getFirst("Content-Type"))) {
            type = "application/x-tcap";
            List<int[]> m = new ArrayList<int[]>();
            List<byte[]> data = new ArrayList<byte[]>();
            try {
                reply = parse(body.toByteArray(), m, data) ? answer(m, data) : error("packet format");
            } catch (RuntimeException e) {
                step = DONE;
                reply = error("packet format");
            }
        } else {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        OutputStream out = x.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Splits packets into messages {sub-protocol, extension, device, type} and their data. */
    private static boolean parse(byte[] b, List<int[]> m, List<byte[]> data) {
        for (int p = 0; p < b.length;) {
            if (p + 5 > b.length || b[p] != 2 || b[p + 1] != 1) {
                return false;
            }
            int end = p + 5 + u16(b, p + 3);
            if (end > b.length) {
                return false;
            }
            for (int i = p + 5; i < end; i += 6 + u16(b, i + 4)) {
                if (i + 6 > end || i + 6 + u16(b, i + 4) > end) {
                    return false;
                }
                m.add(new int[] {b[p + 2], b[i] & 0xff, u16(b, i + 1), b[i + 3] & 0xff});
                byte[] d = new byte[u16(b, i + 4)];
                System.arraycopy(b, i + 6, d, 0, d.length);
                data.add(d);
            }
            p = end;
        }
        return !m.isEmpty();
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    /** Whether the messages are of the sub-protocol with these (extension &lt;&lt; 8 | type) keys. */
    private static boolean is(List<int[]> m, int spt, int... keys) {
        if (m.size() != keys.length) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            if (m.get(i)[0] != spt || (m.get(i)[1] << 8 | m.get(i)[3]) != keys[i]) {
                return false;
            }
        }
        return true;
    }

    private void log(String s) {
        synchronized (log) {
            log.add(s);
        }
        if (Boolean.getBoolean("host.trace")) {
            System.err.println("tcap server < " + s);
        }
    }

    private byte[] answer(List<int[]> m, List<byte[]> data) {
        if (m.get(0)[0] == 3) {
            log("alert " + m.get(0)[3] + " " + new String(data.get(0)));
            step = DONE;
            return new byte[0];
        }
        switch (step) {
        case HELLO:
            if (!is(m, 1, 0x21, 0x25, 0x22)) {
                break;
            }
            byte[] d = data.get(1);
            devices.clear();
            for (int i = 0; i + 6 <= d.length;) {
                int id = u16(d, i);
                String t = new String(d, i + 5, d[i + 4] & 0xff);
                i += 5 + (d[i + 4] & 0xff);
                String n = new String(d, i + 1, d[i] & 0xff);
                i += 1 + (d[i] & 0xff);
                devices.add(new Object[] {id, t, n});
            }
            StringBuilder s = new StringBuilder("devices");
            for (Object[] e : devices) {
                s.append(' ').append(e[0]).append('=').append(e[1]).append('/').append(e[2]);
            }
            log(s.toString());
            step = HELLO_FINISHED;
            return packet(1, message(0, 0, 0x23, null), message(0, 0, 0x24, null), message(0, 0, 0, null));
        case HELLO_FINISHED:
            if (is(m, 1, 0)) {
                return felica();
            }
            break;
        case FELICA:
            for (int i = 0; i < m.size(); i++) {
                if ((m.get(i)[1] << 8 | m.get(i)[3]) == 0x0103) {
                    log("felica error");
                    step = DONE;
                    return error("FeliCa command failed");
                } else if ((m.get(i)[1] << 8 | m.get(i)[3]) == 0x0102) {
                    log("felica " + Card.show(data.get(i)));
                }
            }
            if (m.get(0)[0] == 4) {
                return operate();
            }
            break;
        case OPERATE:
            if (is(m, 6, 0x26, 0) && m.get(0)[2] == device && data.get(0).length >= 4) {
                byte[] a = data.get(0);
                log("answer " + new String(a, 4, a.length - 4));
                return farewell();
            }
            break;
        case FAREWELL:
            if (is(m, 2, 0x21, 0x22, 0)) {
                step = DONE;
                return packet(2, message(0, 0, 0, null));
            }
            break;
        default:
        }
        step = DONE;
        return error("unexpected packet");
    }

    private byte[] felica() {
        step = FELICA;
        String commands = Host.get("felica.tcap.command", "").trim();
        if (commands.length() == 0) {
            return operate();
        }
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        for (String c : commands.split("\\s*,\\s*")) {
            byte[] b = Card.hex(c);
            byte[] framed = new byte[b.length + 1];
            framed[0] = (byte) framed.length;
            System.arraycopy(b, 0, framed, 1, b.length);
            p.write(message(1, 1, 1, framed), 0, b.length + 7);
        }
        p.write(message(0, 0, 0, null), 0, 6);
        return packet(4, p.toByteArray());
    }

    private byte[] operate() {
        step = OPERATE;
        String name = Host.get("felica.tcap.device", "").trim();
        if (name.length() == 0) {
            return farewell();
        }
        device = -1;
        for (Object[] e : devices) {
            if (name.equals(e[1] + "/" + e[2])) {
                device = (Integer) e[0];
            }
        }
        if (device < 0) {
            step = DONE;
            return error("no device " + name);
        }
        byte[] param = Host.get("felica.tcap.param", "").getBytes();
        byte[] option = Card.hex(Host.get("felica.tcap.data", ""));
        byte[] d = new byte[5 + param.length + option.length];
        d[0] = (byte) param.length;
        System.arraycopy(param, 0, d, 1, param.length);
        d[param.length + 3] = (byte) (option.length >> 8);
        d[param.length + 4] = (byte) option.length;
        System.arraycopy(option, 0, d, param.length + 5, option.length);
        return packet(6, message(0, device, 0x25, d), message(0, 0, 0, null));
    }

    private byte[] farewell() {
        step = FAREWELL;
        int status = Host.getInt("felica.tcap.status", 0);
        byte[] code = {(byte) (status >> 24), (byte) (status >> 16), (byte) (status >> 8), (byte) status};
        return packet(2, message(0, 0, 0x23, null), message(0, 0, 0x25, code), message(0, 0, 0x24, null));
    }

    /** An error packet: the error of felica.tcap.error with the message, finished. */
    private static byte[] error(String text) {
        int type = Integer.parseInt(Host.get("felica.tcap.error", "23").trim(), 16);
        return packet(3, message(0, 0, type, text.getBytes()), message(0, 0, 0, null));
    }

    private static byte[] message(int ext, int id, int type, byte[] data) {
        int n = data == null ? 0 : data.length;
        byte[] m = new byte[6 + n];
        m[0] = (byte) ext;
        m[1] = (byte) (id >> 8);
        m[2] = (byte) id;
        m[3] = (byte) type;
        m[4] = (byte) (n >> 8);
        m[5] = (byte) n;
        if (n > 0) {
            System.arraycopy(data, 0, m, 6, n);
        }
        return m;
    }

    private static byte[] packet(int spt, byte[]... messages) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        int n = 0;
        for (byte[] m : messages) {
            n += m.length;
        }
        p.write(2);
        p.write(1);
        p.write(spt);
        p.write(n >> 8);
        p.write(n);
        for (byte[] m : messages) {
            p.write(m, 0, m.length);
        }
        return p.toByteArray();
    }
}
