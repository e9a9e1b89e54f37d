/*
 * Tests OnlineFelica TCAP sessions against the host's TcapServer, which prepare configures through
 * felica.tcap.* settings; felica.env is set to 1 after launch. A session runs through start, the
 * listener's callbacks are recorded by OnlineRecorder, and the server's log is read by reflection.
 * The last tests build TCAPPacket, TCAPHandler and state objects directly to check framing and
 * state changes.
 */
package com.ixvano.device.felica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.device.DeviceException;

import host.Host;

/** J59: the TCAP session, against the host's stand-in server and the emulated card. */
public class OnlineTcapTest {

    private static OnlineFelica online;
    private final OnlineRecorder listener = new OnlineRecorder();

    @BeforeClass
    public static void launch() throws Exception {
        FelicaApp.launch("27,28,29");
        Host.set("felica.env", "1");
        Felica.open();
        online = Felica.getOnlineFelica();
    }

    @SuppressWarnings("unchecked")
    private static List<String> server() {
        // Returns the host server's log, one string per logged event; tests compare it whole or by
        // index.
        return (List<String>) Host.field(Host.type("host.device.felica.TcapServer"), "log");
    }

    @Before
    public void prepare() {
        // Flat key/value pairs set before every test: the FeliCa command, device, parameter, data,
        // status, empty metadata and error code.
        String[] s = {"felica.tcap.command", "06 012E456789ABCDEF 01 0910 01 8000", "felica.tcap.device", "Ticket/Gate",
            "felica.tcap.param", "Pass?", "felica.tcap.data", "0102", "felica.tcap.status", "7",
            "felica.tcap.meta", "", "felica.tcap.error", "23"};
        for (int i = 0; i < s.length; i += 2) {
            Host.set(s[i], s[i + 1]);
        }
        server().clear();
        // 0x1000 is expected every time because a finished session leaves the device list cleared,
        // as session checks with -1.
        assertEquals(0x1000, online.addDevice("Ticket", "Gate"));
        online.setOnlineListener(listener);
    }

    private void start() throws Exception {
        // The URL comes from the app.param.TLAM host setting; startChecks shows that a URL on
        // another host is refused.
        online.start(Host.get("app.param.TLAM", null));
    }

    /** J59: handshake, the card reads a block for the server, the listener operates, farewell. */
    @Test
    public void session() throws Exception {
        listener.answer = "passed".getBytes();
        start();
        // 4096 is 0x1000, the Ticket/Gate device, and 0102 is felica.tcap.data.
        assertEquals("operate 4096 Pass? 0102", listener.next());
        assertEquals("finished 7", listener.next());
        // The server log in order: the device list it received, the card's block read for the
        // server, then the listener's answer.
        assertEquals(Arrays.asList("devices 1=FeliCa/R/W 2=Generic/Display 4096=Ticket/Gate",
                "felica 1D 07 01 2E 45 67 89 AB CD EF 00 00 01 48 65 6C 6C 6F 00 00 00 00 00 00 00 00 00 00 00",
                "answer passed"), server());
        assertEquals(-1, online.getDeviceID("Ticket", "Gate"));
        // another metadata line, whose key starts as COMM does, before the COMM line
        online.addDevice("Ticket", "Gate");
        // The COMMENT= line comes before the COMM line in the metadata, and the session must still
        // run to finish.
        Host.set("felica.tcap.meta", "COMMENT=Ticket gate\r\n");
        start();
        assertEquals("operate 4096 Pass? 0102", listener.next());
        assertEquals("finished 7", listener.next());
    }

    /** A failed operation and a malformed message are reported to the server, then the listener. */
    @Test
    public void errorsReportedToServer() throws Exception {
        listener.fail = true;
        start();
        // Takes the operate event, so the next call returns the error.
        listener.next();
        assertEquals("error 32768 java.lang.RuntimeException: jammed", listener.next());
        // The third log entry is the alert the server received for the failed operation.
        assertEquals("alert 35 02 java.lang.RuntimeException: jammed", server().get(2));
        online.addDevice("Ticket", "Gate");
        // A non-ASCII character in the parameter makes the message malformed. The listener gets a
        // null message, and the server logs alert 33 47 as its sixth entry.
        Host.set("felica.tcap.param", "caf\u00e9");
        start();
        assertEquals("error 32768 null", listener.next());
        assertEquals("alert 33 47", server().get(5));
    }

    /** A FeliCa command the card does not answer: the server's error packet ends the session, with its text. */
    @Test
    public void serverError() throws Exception {
        // An IDm of all FF bytes does not match the card, so the FeliCa command fails.
        Host.set("felica.tcap.command", "06 FFFFFFFFFFFFFFFF 01 0910 01 8000");
        start();
        assertEquals("error 32768 FeliCa command failed", listener.next());
        // With error code 22 instead of 23, the listener still gets the same text.
        Host.set("felica.tcap.error", "22");
        start();
        assertEquals("error 32768 FeliCa command failed", listener.next());
    }

    /** stop() during an operation cancels the session and tells the server. */
    @Test
    public void stopCancels() throws Exception {
        listener.stop = online;
        start();
        listener.next();
        assertEquals("error 32769 Interrupted by user", listener.next());
        // The stop reaches the server as alert 35 01, where the failed operation gave 35 02.
        assertEquals("alert 35 01", server().get(2));
    }

    /** start needs a listener, an absolute URL, and the application's server. */
    @Test
    public void startChecks() throws Exception {
        online.setOnlineListener(null);
        try {
            start();
            fail();
        } catch (DeviceException e) {
            assertEquals("OnlineListener is not set", e.getMessage());
        }
        online.setOnlineListener(listener);
        try {
            online.start("http://other.invalid/tlam");
            fail();
        } catch (SecurityException e) {
            // The URL on another host is refused with SecurityException, and nothing reaches the
            // server's log.
            assertEquals(0, server().size());
        }
    }

    /** Packets: header, messages, and the checks of version, sub-protocol and lengths. */
    @Test
    public void packetFraming() throws Exception {
        TCAPPacket p = new TCAPPacket(TCAPPacket.SPT_HANDSHAKE);
        p.addMessage(new TCAPMessage(0, 0, 0x21));
        p.addMessage(new TCAPMessage(0, 0x1000, 0x25, new byte[] {1, 2}));
        byte[] b = p.getBytes();
        // The messages take 6 + 8 = 14 bytes, written as 0 14 after the first three bytes. Each
        // message is its first constructor argument as one byte, the device ID high byte first,
        // the type, a two-byte length and the data: 0 | 10 00 | 25 | 00 02 | 01 02.
        assertArrayEquals(new byte[] {2, 1, 1, 0, 14, 0, 0, 0, 0x21, 0, 0, 0, 0x10, 0, 0x25, 0, 2, 1, 2}, b);
        assertEquals(0x1000, new TCAPPacket(b).getMessages()[1].getDeviceID());
        // Each bad packet fails one check: first bytes 1 0, a third byte of 0, length 0 with no
        // message, and a message claiming 5 data bytes it lacks. Their expected types are at the
        // same index in types.
        byte[][] bad = {{1, 0, 1, 0, 6, 0, 0, 0, 0x21, 0, 0}, {2, 1, 0, 0, 6, 0, 0, 0, 0x21, 0, 0},
            {2, 1, 1, 0, 0}, {2, 1, 1, 0, 6, 0, 0, 0, 0x21, 0, 5}};
        int[] types = {64, 65, 66, 66};
        for (int i = 0; i < bad.length; i++) {
            try {
                new TCAPPacket(bad[i]);
                fail();
            } catch (TCAPException e) {
                assertEquals(types[i], e.getType());
            }
        }
        Device[] devices = {new Device(1, "FeliCa", "R/W")};
        TCAPHandler h = new TCAPHandler(listener, "", devices, FelicaHandler.getInstance(), online);
        Method parse = TCAPHandler.class.getDeclaredMethod("getPacketArray", byte[].class);
        parse.setAccessible(true);
        try {
            // The handler knows only device 1, so parsing b, which addresses 0x1000, fails with
            // type 67 and that ID as the extension code 10 00.
            parse.invoke(h, (Object) b);
            fail();
        } catch (InvocationTargetException e) {
            assertEquals(67, ((TCAPException) e.getCause()).getType());
            assertEquals("10 00", ((TCAPException) e.getCause()).getExtCode());
        }
    }

    /** States: the hello stays in handshake, an alert leads to the error state, farewell ends neutral. */
    @Test
    public void stateTransitions() throws Exception {
        Device[] devices = {new Device(1, "FeliCa", "R/W")};
        TCAPHandler h = new TCAPHandler(listener, "", devices, FelicaHandler.getInstance(), online);
        TCAPHandshakeState hs = new TCAPHandshakeState(h, devices);
        // With no input, the handshake state produces its hello as a handshake packet and stays in
        // STATE_HANDSHAKE.
        assertEquals(TCAPPacket.SPT_HANDSHAKE, hs.execute(null).getPacket(0).getSubProtocolType());
        assertEquals(TCAPState.STATE_HANDSHAKE, hs.check());
        // An error packet gets no reply and moves the state to STATE_ERROR.
        assertNull(hs.execute(one(TCAPPacket.SPT_ERROR)));
        assertEquals(TCAPState.STATE_ERROR, hs.check());
        TCAPNeutralState ns = new TCAPNeutralState(h);
        assertNull(ns.execute(one(TCAPPacket.SPT_FAREWELL)));
        assertEquals(TCAPState.STATE_FAREWELL, ns.check());
        hs = new TCAPHandshakeState(h, devices);
        hs.execute(null);
        try {
            // Data transfer during the handshake, after the hello, is refused with
            // TYPE_ILLEGAL_STATE.
            hs.execute(one(TCAPPacket.SPT_APPLICATION_DATA_TRANSFER));
            fail();
        } catch (TCAPException e) {
            assertEquals(TCAPException.TYPE_ILLEGAL_STATE, e.getType());
        }
    }

    /**
     * Wraps one packet of the given sub-protocol, holding one empty message for device 0 with type
     * 0, as the input to a state's execute.
     */
    private static TCAPDataTransferProtocol one(int type) {
        TCAPPacket p = new TCAPPacket(type);
        p.addMessage(new TCAPMessage(0, 0, 0));
        TCAPDataTransferProtocol d = new TCAPDataTransferProtocol();
        d.addPacket(p);
        return d;
    }
}
