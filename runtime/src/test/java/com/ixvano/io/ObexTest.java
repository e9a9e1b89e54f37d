/*
 * Drives an OBEX client connection and a server connection over the infrared port against each
 * other inside one JVM. A test that needs a peer calls serve first, which opens irserver and
 * answers on its own thread, and then opens and connects irclient. The server records what it
 * received in heard, which the test reads only after joining the thread. Host properties simulate
 * a missing peer and a busy port; after every test they are cleared, following a bounded wait for
 * the server thread.
 */
package com.ixvano.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;

import org.junit.After;
import org.junit.Test;

import host.Host;

/** OBEX over the infrared port: a client connection and a server connection linked through it. */
public class ObexTest {

    /**
     * Records what the server thread saw, or the text of the exception that ended it; it is
     * written on that thread and read after join.
     */
    private String heard;
    /**
     * Holds the server thread of the current test, or null in tests that start none; settle joins
     * it.
     */
    private Thread server;

    private void serve(int code) throws IOException {
        serve(code, false);
    }

    /**
     * A server on another thread: it answers one request with code, name re-NAME, body re:BODY;
     * if again, then a second request on the same connection with code alone.
     */
    private void serve(final int code, final boolean again) throws IOException {
        // Opened on the test thread, so a failure to open throws from serve itself rather than
        // ending up in heard.
        final ServerObexConnection s = (ServerObexConnection) Connector.open("obex:/irserver");
        server = new Thread() {
            public void run() {
                try {
                    s.accept();
                    s.receiveRequest();
                    DataInputStream in = s.openDataInputStream();
                    // The buffer is sized from the request's content length, so a request without
                    // a body reads zero bytes.
                    byte[] b = new byte[s.getContentLength()];
                    in.readFully(b);
                    in.close();
                    // Logged before setName changes the name; getType and getTime come out as null
                    // and 0 when the client set neither.
                    heard = s.getOperation() + " " + s.getName() + " " + s.getType() + " " + s.getTime()
                            + " " + new String(b);
                    // The reply name and body are set before sendResponse, which carries them back
                    // to the client.
                    s.setName("re-" + s.getName());
                    DataOutputStream out = s.openDataOutputStream();
                    out.write(("re:" + new String(b)).getBytes());
                    out.close();
                    s.sendResponse(code);
                    // The second request reuses the same accepted link, and only its operation and
                    // content length are logged.
                    if (again) {
                        s.receiveRequest();
                        heard += ", " + s.getOperation() + " " + s.getContentLength();
                        s.sendResponse(code);
                    }
                } catch (Exception e) {
                    // Any failure, including sendResponse refusing a code, overwrites the log, so
                    // tests can assert the exception text.
                    heard = e.toString();
                } finally {
                    try {
                        // Closing here ends the link; in unsupportedResponseCode... the client
                        // then reports "Disconnect received".
                        s.close();
                    } catch (IOException e) {
                        heard = e.toString();
                    }
                }
            }
        };
        server.start();
    }

    /**
     * The path is upper case here and lower case in headerAndStateChecks, so port names are
     * expected to match regardless of case; the connection comes back already connected.
     */
    private static ClientObexConnection client(int mode) throws IOException {
        ClientObexConnection c = (ClientObexConnection) Connector.open("obex:/IRCLIENT", mode);
        c.connect();
        return c;
    }

    /**
     * Reads exactly the response's content length, so an empty response gives an empty string.
     */
    private static String body(ClientObexConnection c) throws IOException {
        byte[] b = new byte[c.getContentLength()];
        DataInputStream in = c.openDataInputStream();
        in.readFully(b);
        in.close();
        return new String(b);
    }

    @After
    public void settle() throws InterruptedException {
        if (server != null) {
            // The wait is bounded, so a server thread still waiting for a peer cannot hang the
            // run.
            server.join(5000);
        }
        Host.set("obex.port.occupied", null);
        Host.set("obex.connect.wait", null);
    }

    @Test
    public void clientPutsAndReadsTheResponse() throws Exception {
        // With again set, code 0x20 answers both requests.
        serve(0x20, true);
        ClientObexConnection c = client(Connector.READ_WRITE);
        c.setOperation(ObexConnection.PUT);
        c.setName("a.txt");
        c.setType("text/plain");
        c.setTime(1234);
        DataOutputStream out = c.openDataOutputStream();
        out.write("hello".getBytes());
        out.close();
        c.sendRequest();
        // The response code and the name set by the server both come back to the client.
        assertEquals(0x20, c.getResponseCode());
        assertEquals("re-a.txt", c.getName());
        assertEquals("re:hello", body(c));
        // a GET next, with no output stream opened on either side: no body either way
        c.setOperation(ObexConnection.GET);
        c.sendRequest();
        assertEquals("", body(c));
        c.close();
        server.join();
        // heard shows the PUT logged as operation 130 with every header and the body, and the GET
        // logged as 131 with content length 0.
        assertEquals("130 a.txt text/plain 1234 hello, 131 0", heard);
    }

    @Test
    public void serverReceivesGetAndAnswers() throws Exception {
        serve(0x21);
        ClientObexConnection c = client(Connector.READ);
        c.setOperation(ObexConnection.GET);
        c.setName("card.vcf");
        c.sendRequest();
        server.join();
        // With no type or time set, the server logs null and 0, and an empty body follows the
        // trailing space; the reply body is then just "re:".
        assertEquals("131 card.vcf null 0 ", heard);
        assertEquals(0x21, c.getResponseCode());
        assertEquals("re:", body(c));
        c.close();
    }

    @Test
    public void responseOutsideSuccessIsStatus12() throws Exception {
        // 0x44 lies outside the success codes, so sendRequest fails with status 12, yet the
        // response code remains readable afterwards.
        serve(0x44);
        ClientObexConnection c = client(Connector.READ_WRITE);
        c.setOperation(ObexConnection.GET);
        try {
            c.sendRequest();
            fail();
        } catch (ConnectionException e) {
            assertEquals(12, e.getStatus());
        }
        assertEquals(0x44, c.getResponseCode());
        c.close();
    }

    @Test
    public void unsupportedResponseCodeIsRefusedAndTheClientSeesTheLinkGo() throws Exception {
        // With 0x11, the server's sendResponse throws; its finally then closes the link, which the
        // client reports as "Disconnect received".
        serve(0x11);
        ClientObexConnection c = client(Connector.WRITE);
        c.setOperation(ObexConnection.PUT);
        try {
            c.sendRequest();
            fail();
        } catch (IOException e) {
            assertEquals("Disconnect received", e.getMessage());
        }
        server.join();
        assertEquals("java.lang.IllegalArgumentException: Response code is not supported", heard);
        c.close();
    }

    @Test
    public void headerAndStateChecks() throws Exception {
        // Opened but not connected, so setting a header is refused as an illegal state.
        ClientObexConnection c = (ClientObexConnection) Connector.open("obex:/irclient", Connector.WRITE);
        try {
            c.setName("early");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Illegal connection object state", e.getMessage());
        }
        serve(0x20);
        c.connect();
        try {
            // The name has 64 characters, which is refused as too long.
            c.setName("0123456789012345678901234567890123456789012345678901234567890123");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Too long header value", e.getMessage());
        }
        try {
            // Mode 2 is Connector.WRITE, under which a GET is refused.
            c.setOperation(ObexConnection.GET);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Illegal request method for mode 2", e.getMessage());
        }
        try {
            // With no operation accepted, sendRequest fails with status 1.
            c.sendRequest();
            fail();
        } catch (ConnectionException e) {
            assertEquals(1, e.getStatus());
        }
        c.close();
        server.join();
        // The client closed without sending a request, so the server's receiveRequest ended with
        // the disconnect.
        assertEquals("java.io.IOException: Disconnect received", heard);
    }

    @Test
    public void busyPortAndMissingPeer() throws Exception {
        // With no server started and a connect wait of 50, connect gives up with "IrDA Link
        // Error".
        Host.set("obex.connect.wait", "50");
        try {
            client(Connector.READ_WRITE);
            fail();
        } catch (IOException e) {
            assertEquals("IrDA Link Error", e.getMessage());
        }
        Host.set("obex.connect.wait", null);
        serve(0x20);
        // With a server running but the port marked occupied, connect still succeeds and then
        // sendRequest fails with status 3.
        Host.set("obex.port.occupied", "true");
        ClientObexConnection c = client(Connector.READ_WRITE);
        c.setOperation(ObexConnection.PUT);
        try {
            c.sendRequest();
            fail();
        } catch (ConnectionException e) {
            assertEquals(3, e.getStatus());
        }
        c.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyTheTwoPortsOpen() throws IOException {
        // irdevice is neither irclient nor irserver, so the open is refused.
        Connector.open("obex:/irdevice");
    }
}
