package com.ixvano.device.felica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import host.Host;

/** J60: the script session, played by the host from the settings. */
public class OnlineScriptTest {

    private static OnlineFelica online;
    private final OnlineRecorder listener = new OnlineRecorder();

    @BeforeClass
    public static void launch() throws Exception {
        FelicaApp.launch("27,28,29");
        Felica.open();
        online = Felica.getOnlineFelica();
    }

    @SuppressWarnings("unchecked")
    private static List<String> answers() {
        // The host script handler's record of each answer the script received.
        return (List<String>) Host.field(Host.type("host.device.felica.FSSHandler"), "answers");
    }

    @Before
    public void prepare() {
        answers().clear();
        // 0x1000 every time, because a finished session empties the device list, as the -1 after a
        // session shows.
        assertEquals(0x1000, online.addDevice("Ticket", "Gate"));
        online.setOnlineListener(listener);
    }

    private String run(String script) throws Exception {
        Host.set("felica.fss.script", script);
        online.start(Host.get("app.url", null));
        return listener.next();
    }

    /** J60: the listener operates the device, its answer goes back, the script finishes. */
    @Test
    public void session() throws Exception {
        listener.answer = "ok".getBytes();
        // An operate step gives the device ID, 4096 being 0x1000, then the data, then the rest as
        // the parameter. The listener records parameter before data.
        assertEquals("operate 4096 Pass the gate? 0102", run("operate 4096 0102 Pass the gate?; finish 7"));
        assertEquals("finished 7", listener.next());
        // The answer "ok" goes back as true with its bytes in hex.
        assertEquals(Arrays.asList("true 6F6B"), answers());
        assertEquals(-1, online.getDeviceID("Ticket", "Gate"));
    }

    /** A failed operation is answered false and the script goes on; error and bad steps end it. */
    @Test
    public void failures() throws Exception {
        listener.fail = true;
        // "-" means no data, so nothing follows the parameter. The failed operation is answered
        // "false -" and the script still reaches its end, finishing 0.
        assertEquals("operate 2 Show ", run("operate 2 - Show; end"));
        assertEquals("finished 0", listener.next());
        assertEquals(Arrays.asList("false -"), answers());
        assertEquals("error 3 server busy", run("error 3 server busy"));
        // An unknown step and an empty script both end in error 32768.
        assertEquals("error 32768 null", run("bogus"));
        assertEquals("error 32768 java.io.IOException", run(""));
    }

    /** The device list: an added pair keeps its ID, IDs go up from 0x1000, names are checked. */
    @Test
    public void deviceList() {
        // 0x1001, since prepare's Gate holds 0x1000. Adding Gate again returns that same ID.
        assertEquals(0x1001, online.addDevice("Ticket", "Exit"));
        assertEquals(0x1000, online.addDevice("Ticket", "Gate"));
        assertEquals("Exit", online.getDeviceName(0x1001));
        try {
            // The space is refused.
            online.addDevice("Ticket", "Main gate");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Name/type contains illegal character", e.getMessage());
        }
        online.clearDeviceList();
        assertEquals(-1, online.getDeviceID("Ticket", "Exit"));
        // Clearing keeps the built-in display device.
        assertEquals(OnlineFelica.DEVICE_ID_DISPLAY, online.getDeviceID("Generic", "Display"));
    }

    /** stop() during an operation cancels the session before its next step. */
    @Test
    public void stopCancels() throws Exception {
        listener.stop = online;
        run("operate 4096 - Stop?; finish 1");
        // The session ends with 32769 instead of finish 1, and the host drops its remaining steps.
        assertEquals("error 32769 Interrupted by user", listener.next());
        assertEquals(null, Host.field(Host.type("host.device.felica.FSSHandler"), "steps"));
    }
}
