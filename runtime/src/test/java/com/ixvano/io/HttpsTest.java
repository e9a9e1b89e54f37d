/*
 * Runs one GET over https against a loopback HttpsServer. The JDK's own keytool writes a fresh
 * PKCS12 keystore holding an EC key for localhost. That one file is the server's key material and,
 * through the javax.net.ssl trust store properties, also the client's trust store. The reply is
 * "secure " followed by the request URI, and the connection must report the URL it was opened
 * with.
 */
package com.ixvano.io;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.microedition.io.Connector;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpsTest {

    /** A loopback HTTPS server whose key keytool makes, and which the client trusts. */
    @Test
    public void getsOverHttps() throws Exception {
        File ks = new File("target/https-test.p12");
        // keytool refuses to generate a key pair under an alias that already exists, so a keystore
        // left by an earlier run is deleted first.
        ks.delete();
        // The SAN entry for localhost matches the host in the URL below; keytool's combined output
        // goes to a log file, and the test requires exit status 0 before going on.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "s",
                "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2")
                .redirectErrorStream(true).redirectOutput(new File("target/keytool.log")).start();
        assertEquals(0, p.waitFor());
        // These system properties point the default trust store at the same keystore, so the
        // self-signed certificate is trusted on the client side.
        System.setProperty("javax.net.ssl.trustStore", ks.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(ks), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; the null trust managers and the null random source take the
        // JDK defaults.
        tls.init(kmf.getKeyManagers(), null, null);

        // Port 0 picks a free port, which is read back to build the URL.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                byte[] reply = ("secure " + x.getRequestURI()).getBytes();
                x.sendResponseHeaders(200, reply.length);
                x.getResponseBody().write(reply);
                x.close();
            }
        });
        server.start();
        try {
            String url = "https://localhost:" + server.getAddress().getPort() + "/s";
            HttpConnection c = (HttpConnection) Connector.open(url, Connector.READ);
            c.setRequestMethod(HttpConnection.GET);
            c.connect();
            DataInputStream in = (DataInputStream) c.openInputStream();
            // The body is read as exactly getLength bytes, which the server set to the reply's
            // length.
            byte[] b = new byte[(int) c.getLength()];
            in.readFully(b);
            assertEquals("secure /s", new String(b));
            assertEquals(url, c.getURL());
            c.close();
        } finally {
            // The server is stopped even when an assertion fails, so its port and threads do not
            // outlive the test.
            server.stop(0);
        }
    }
}
