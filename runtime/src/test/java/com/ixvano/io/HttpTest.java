/*
 * Exercises the http scheme of Connector against a loopback com.sun.net.httpserver server, which
 * is started once for the class on a free port. The server echoes what the client sent back in the
 * reply body, so assertions on the body check the request, and fixed response headers check what
 * the client parses. The helpers open a connection and set its method before connect, then read
 * exactly getLength bytes. The tests cover GET, POST and HEAD, the statuses carried by
 * ConnectionException, the illegal-state errors, and the URLs and methods refused at open time.
 */
package com.ixvano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.io.Connector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import host.Host;

public class HttpTest {

    private static HttpServer server;
    /**
     * Holds the scheme, the host and the port the server actually bound, filled in by serve; every
     * URL in the tests is built from it.
     */
    private static String base;

    /** Echoes method, path, Content-Type, body and If-Modified-Since; /missing answers 404. */
    @BeforeClass
    public static void serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                byte[] body = new byte[10240];
                // read returns -1 when the request has no body, as for a GET, so the count is
                // clamped to zero; one read call takes up to 10240 bytes, which is enough for the
                // short bodies sent here.
                int n = Math.max(0, x.getRequestBody().read(body));
                // No space separates the body from the If-Modified-Since value, so a GET with that
                // header echoes "... null " followed directly by the header text, and a POST
                // without it ends in "hellonull".
                byte[] reply = (x.getRequestMethod() + " " + x.getRequestURI() + " "
                        + x.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, 0, n)
                        + x.getRequestHeaders().getFirst("If-Modified-Since")).getBytes();
                x.getResponseHeaders().add("Content-Type", "text/plain");
                x.getResponseHeaders().add("Last-Modified", "Sun, 06 Nov 1994 08:49:37 GMT");
                x.getResponseHeaders().add("X-Echo", "yes");
                boolean head = x.getRequestMethod().equals("HEAD");
                // A length of -1 tells HttpServer that the response has no body, which a HEAD
                // reply needs; every path other than /missing answers 200.
                x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 200,
                        head ? -1 : reply.length);
                if (!head) {
                    x.getResponseBody().write(reply);
                }
                x.close();
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Opens with the given Connector mode and sets the method, which must happen before connect;
     * the connection comes back unconnected.
     */
    private static HttpConnection open(String path, int mode, String method) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(base + path, mode);
        c.setRequestMethod(method);
        return c;
    }

    private static String body(HttpConnection c) throws IOException {
        // The cast relies on the runtime returning a DataInputStream; exactly getLength bytes are
        // read, and the stream must then be at its end, so a wrong length fails here.
        DataInputStream in = (DataInputStream) c.openInputStream();
        byte[] b = new byte[(int) c.getLength()];
        in.readFully(b);
        assertEquals(-1, in.read());
        in.close();
        return new String(b);
    }

    @Test
    public void getPostAndHead() throws Exception {
        HttpConnection c = open("/a?q=1", Connector.READ, HttpConnection.GET);
        // This millisecond value is the instant named by the server's fixed Last-Modified string,
        // so the echoed header text also checks how the client formats it.
        c.setIfModifiedSince(784111777000L);
        c.connect();
        assertEquals("GET /a?q=1 null Sun, 06 Nov 1994 08:49:37 GMT", body(c));
        assertEquals(base + "/a?q=1", c.getURL());
        c.close();

        // POST is opened READ_WRITE because refusesUrlsAndMethods shows that POST under READ is
        // refused; the body is written and its stream closed before connect.
        c = open("/p", Connector.READ_WRITE, HttpConnection.POST);
        c.setRequestProperty("Content-Type", "text/plain");
        OutputStream out = c.openOutputStream();
        out.write("hello".getBytes());
        out.close();
        c.connect();
        assertEquals(200, c.getResponseCode());
        assertEquals("OK", c.getResponseMessage());
        assertEquals("text/plain", c.getType());
        // The name is looked up in lower case although the server sends X-Echo, so header names
        // are expected to match regardless of case.
        assertEquals("yes", c.getHeaderField("x-echo"));
        // This is the same millisecond value as the If-Modified-Since set above, now parsed back
        // from Last-Modified.
        assertEquals(784111777000L, c.getLastModified());
        // getDate comes from the Date header that HttpServer adds itself, so it is only checked to
        // be within a minute of now.
        assertTrue(Math.abs(c.getDate() - System.currentTimeMillis()) < 60000);
        assertEquals("POST /p text/plain hellonull", body(c));
        c.close();

        // HEAD is passed as a plain string; the server sends headers only, so only the code and
        // the type are checked.
        c = open("/h", Connector.READ, "HEAD");
        c.connect();
        assertEquals(200, c.getResponseCode());
        assertEquals("text/plain", c.getType());
        c.close();
    }

    /**
     * Expects connect to fail with a ConnectionException carrying this status, and closes the
     * connection whether or not it did.
     */
    private static void status(int status, HttpConnection c) throws IOException {
        try {
            c.connect();
            fail();
        } catch (ConnectionException e) {
            assertEquals(status, e.getStatus());
        } finally {
            c.close();
        }
    }

    @Test
    public void raisesResponseHeaderAndStateErrors() throws Exception {
        // The expected statuses are 10 for the 404 reply, and 1 for each of the following: a
        // Content-Type on a GET, a connection opened without a mode and never given a method, and
        // If-Modified-Since on a POST.
        status(10, open("/missing", Connector.READ, HttpConnection.GET));
        HttpConnection c = open("/", Connector.READ_WRITE, HttpConnection.GET);
        c.setRequestProperty("Content-Type", "text/plain");
        status(1, c);
        status(1, (HttpConnection) Connector.open(base + "/"));
        c = open("/", Connector.READ_WRITE, HttpConnection.POST);
        c.setIfModifiedSince(0);
        status(1, c);
        // Swapping the scheme to https while keeping the host and port makes a TLS client talk to
        // the plain server, which is expected to give status 14.
        c = (HttpConnection) Connector.open("https" + base.substring(4) + "/");
        c.setRequestMethod(HttpConnection.GET);
        status(14, c);
        // Host properties stay set for the whole process, so the flag is cleared straight after
        // the one connect that needs it.
        Host.set("outOfService", "true");
        status(5, open("/", Connector.READ, HttpConnection.GET));
        Host.set("outOfService", null);

        // While one connection is connected, a second is expected to fail with status 3; closing
        // the first frees the way for the later checks.
        HttpConnection first = open("/", Connector.READ, HttpConnection.GET);
        first.connect();
        status(3, open("/", Connector.READ, HttpConnection.GET));
        first.close();

        // On an unconnected GET, reading the response code is refused and a READ connection
        // refuses an output stream with status 1; once it is connected, the method can no longer
        // change.
        c = open("/", Connector.READ, HttpConnection.GET);
        try {
            c.getResponseCode();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Illegal connection object state", e.getMessage());
        }
        try {
            c.openOutputStream();
            fail();
        } catch (ConnectionException e) {
            assertEquals(1, e.getStatus());
        }
        c.connect();
        try {
            c.setRequestMethod(HttpConnection.GET);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Illegal connection object state", e.getMessage());
        }
        c.close();
    }

    /**
     * Passes if either the open or the setRequestMethod throws exactly the expected class; the URL
     * doubles as the assertion message.
     */
    private static void refused(Class<?> expected, String url, int mode, String method) {
        try {
            ((HttpConnection) Connector.open(url, mode)).setRequestMethod(method);
            fail(url);
        } catch (Exception e) {
            assertEquals(url, expected, e.getClass());
        }
    }

    @Test
    public void refusesUrlsAndMethods() {
        refused(SecurityException.class, "http://127.0.0.2/", Connector.READ, "GET");
        refused(IllegalArgumentException.class, "http://localhost/ x", Connector.READ, "GET");
        // new String(new char[250]) is 250 NUL characters, which replace turns into 250 letters a,
        // and this long path is refused as a bad argument.
        refused(IllegalArgumentException.class, base + "/" + new String(new char[250]).replace('\0', 'a'),
                Connector.READ, "GET");
        // The mode must fit the method: POST under READ, GET under WRITE, and PUT are all refused.
        refused(IllegalArgumentException.class, base + "/", Connector.READ, "POST");
        refused(IllegalArgumentException.class, base + "/", Connector.WRITE, "GET");
        refused(IllegalArgumentException.class, base + "/", Connector.READ, "PUT");
    }
}
