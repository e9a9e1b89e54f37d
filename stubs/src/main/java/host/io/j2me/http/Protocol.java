/*
 * Host stand-in (stubs/): the phone's HTTP(S) client, doing each request for real with java.net.
 * Not part of the program.
 */
package host.io.j2me.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

import host.Host;

/**
 * Natives of com.ixvano.io.j2me.http.Protocol. The phone has one request context: lockHttpConnection
 * hands it out (0 while it is held) and closeHttp gives it back. submitHttpRequest does the
 * request with HttpURLConnection to the host, port and path that nativeCheckUrl wrote into the
 * connection, and keeps the whole response. URLs are allowed only on the host of the settings'
 * app.url (the server the application came from).
 */
public class Protocol {

    private static final int IO_ERROR = -1;
    private static final int INTERRUPTED = -2;
    private static final int SSL_ERROR = -4;
    private static final int ILLEGAL_STATE = -5;

    /** One request and its response. */
    private static class Context {
        final int handle;
        String url;
        String method;
        final Map<String, String> request = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        int code = -1;
        String message;
        final Map<String, String> response = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];

        Context(int handle) {
            this.handle = handle;
        }
    }

    /** The request context while it is held, else null; and the last handle handed out. */
    private static Context held;
    private static int last;

    /** The held context if ptr is its handle, else null. */
    private static synchronized Context context(int ptr) {
        return held != null && ptr != 0 && held.handle == ptr ? held : null;
    }

    static int checkHttpResource() {
        return 1;
    }

    static void initHttpInstanceLock() {
    }

    /** Checks the URL and writes its host, port and path into the connection. */
    static void nativeCheckUrl(Object conn, String url) {
        URI u = check(url);
        int port = u.getPort() >= 0 ? u.getPort() : u.getScheme().equalsIgnoreCase("https") ? 443 : 80;
        String path = u.getRawPath() == null || u.getRawPath().length() == 0 ? "/" : u.getRawPath();
        Host.setField(conn, "hostName", u.getHost());
        Host.setField(conn, "port", Short.valueOf((short) port));
        Host.setField(conn, "objUrl", u.getRawQuery() == null ? path : path + "?" + u.getRawQuery());
    }

    static void nativeCheckUrl1(String url) {
        check(url);
    }

    /** An absolute http(s) URL with a host (else IllegalArgumentException) on app.url's host. */
    private static URI check(String url) {
        URI u;
        try {
            u = new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Illegal url: " + url);
        }
        if (u.getScheme() == null || !(u.getScheme().equalsIgnoreCase("http")
                || u.getScheme().equalsIgnoreCase("https")) || u.getHost() == null
                || u.getPort() > 65535) {
            throw new IllegalArgumentException("Illegal url: " + url);
        }
        String base = URI.create(Host.get("app.url", "")).getHost();
        if (base == null || !base.equalsIgnoreCase(u.getHost())) {
            throw new SecurityException("Not the application's server: " + url);
        }
        return u;
    }

    static synchronized int lockHttpConnection() {
        if (held != null) {
            return 0;
        }
        last = last == Integer.MAX_VALUE ? 1 : last + 1;
        held = new Context(last);
        return last;
    }

    static synchronized boolean isLockHttpConnection() {
        return held != null;
    }

    static int initHttpConnection(int ptr, boolean quiet, boolean https, String domainName,
            short port, String requestURI, String requestType, boolean isTcap) {
        Context c = context(ptr);
        if (c == null) {
            return ILLEGAL_STATE;
        }
        c.url = (https ? "https://" : "http://") + domainName + ":" + (port & 0xffff) + requestURI;
        c.method = requestType;
        return 0;
    }

    /** Takes one "Key: value\r\n" header. */
    static int addHttpHeader(int ptr, String header) {
        Context c = context(ptr);
        int colon = header.indexOf(':');
        if (c == null || colon <= 0) {
            return ILLEGAL_STATE;
        }
        c.request.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        return 0;
    }

    /** Does the request; returns the length of the response body, or a negative error. */
    static int submitHttpRequest(int ptr, boolean quiet, byte[] data, int size) {
        Context x = context(ptr);
        if (x == null || x.url == null) {
            return ILLEGAL_STATE;
        }
        try {
            int timeout = Host.getInt("http.timeout", 30000);
            HttpURLConnection c = (HttpURLConnection) new URL(x.url).openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setInstanceFollowRedirects(false);
            c.setUseCaches(false);
            c.setRequestMethod(x.method);
            for (Map.Entry<String, String> h : x.request.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            if (x.method.equals("POST")) {
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(size);
                OutputStream out = c.getOutputStream();
                out.write(data == null ? new byte[0] : data, 0, size);
                out.close();
            }
            x.code = c.getResponseCode();
            x.message = c.getResponseMessage();
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    x.response.put(h.getKey(), h.getValue().get(h.getValue().size() - 1));
                }
            }
            InputStream in = x.code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    all.write(buf, 0, n);
                }
                in.close();
            }
            x.body = all.toByteArray();
            return x.body.length;
        } catch (SSLException e) {
            return SSL_ERROR;
        } catch (InterruptedIOException e) {
            return INTERRUPTED;
        } catch (IOException e) {
            return IO_ERROR;
        }
    }

    static int receiveHttpBody(int ptr, byte[] buffer, int offset, int size) {
        Context c = context(ptr);
        if (c == null) {
            return ILLEGAL_STATE;
        }
        int n = Math.min(size, c.body.length);
        System.arraycopy(c.body, 0, buffer, offset, n);
        return n;
    }

    private static SimpleDateFormat rfc1123() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    static String genHttpTime(long date) {
        return rfc1123().format(new Date(date));
    }

    private static String header(int ptr, String name) {
        Context c = context(ptr);
        return c == null ? null : c.response.get(name);
    }

    static long queryLength(int ptr) {
        String v = header(ptr, "Content-Length");
        try {
            return v == null ? -1 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String queryType(int ptr) {
        return header(ptr, "Content-Type");
    }

    static String queryEncoding(int ptr) {
        return header(ptr, "Content-Encoding");
    }

    static String queryHeaderField(int ptr, String name) {
        return name == null ? null : header(ptr, name);
    }

    static int queryResponseCode(int ptr) {
        Context c = context(ptr);
        return c == null ? ILLEGAL_STATE : c.code;
    }

    static String queryResponseMessage(int ptr) {
        Context c = context(ptr);
        return c == null ? null : c.message;
    }

    /** Type 0: Last-Modified, 1: Expires, 2: Date, in ms; 0 when absent or unreadable. */
    static long queryDate(int ptr, int type) {
        String v = header(ptr, type == 0 ? "Last-Modified" : type == 1 ? "Expires" : "Date");
        try {
            return v == null ? 0 : rfc1123().parse(v).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static synchronized void closeHttp(int ptr, int status) {
        if (context(ptr) != null) {
            held = null;
        }
    }

    /** The host never aborts a request once the Java side has it. */
    static int isAbortedHttp(int ptr, int status) {
        return 0;
    }

    /** Whether the phone is out of the service area (settings: outOfService). */
    static boolean isServiceAreaState() {
        return Boolean.parseBoolean(Host.get("outOfService", "false"));
    }

    /** No position fix shares the radio with HTTP on this host. */
    static boolean isGpsState() {
        return false;
    }

    /** The host receives every response body whole. */
    static boolean isRecvBufferOverFlow() {
        return false;
    }
}
