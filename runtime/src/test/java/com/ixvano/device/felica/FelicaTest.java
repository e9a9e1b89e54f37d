/*
 * Tests opening and closing the FeliCa chip and card emulation, after FelicaApp.launch has set up
 * the card once with permissions 27, 28 and 29. State is read from FelicaHandler and, through
 * Host.field, from the host card and the worker thread. It is changed with Host.set, Host.setField
 * and AppStateManager. A test that changes a setting puts it back, so each test starts from the
 * launch state.
 */
package com.ixvano.device.felica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.device.DeviceException;
import com.jblend.doja.app.AppStateManager;

import host.Host;

/** J55 open and close, J58 card emulation. */
public class FelicaTest {

    @BeforeClass
    public static void launch() throws Exception {
        FelicaApp.launch("27,28,29");
    }

    private static boolean opened() {
        return FelicaHandler.getInstance().isOpened();
    }

    /** How many commands the host's outside reader has sent the card. */
    private static int served() {
        // Reads the host card's served field by reflection, so the loops below can wait until the
        // reader has acted.
        return (Integer) Host.field(host.device.felica.Card.get(), "served");
    }

    /** J55: open powers and opens the chip; close, and the host's deactivation, close it. */
    @Test
    public void openAndClose() throws Exception {
        Felica.open();
        assertTrue(opened());
        // A second open while the chip is already open does not throw, and the single close that
        // follows still closes it.
        Felica.open();
        Felica.close();
        assertFalse(opened());
        Felica.open();
        // Deactivating the application closes the chip without any close call. The application is
        // made active again so that later opens are not refused.
        AppStateManager.setActive(false);
        assertFalse(opened());
        AppStateManager.setActive(true);
    }

    /** open refuses without the permission (powering off again), and by launch type. */
    @Test
    public void openRefused() throws Exception {
        Host.set("permissions", "27,28");
        try {
            Felica.open();
            fail();
        } catch (SecurityException e) {
            // The refused open leaves the host FelicaHandler's powered field false.
            assertEquals(Boolean.FALSE, Host.field(Host.type("host.device.felica.FelicaHandler"), "powered"));
        } finally {
            Host.set("permissions", "27,28,29");
        }
        Class<?> launcher = Host.type("com.ixvano.ui.Launcher");
        // launchType is set directly: 9 makes open fail with the ilet-mode message, and 3 passes
        // that check so the deactivation check is reached. The finally block puts 0 back.
        Host.setField(launcher, "launchType", 9);
        try {
            Felica.open();
            fail();
        } catch (com.ixvano.lang.IllegalStateException e) {
            assertEquals("Called in ilet mode", e.getMessage());
        }
        Host.setField(launcher, "launchType", 3);
        AppStateManager.setActive(false);
        try {
            Felica.open();
            fail();
        } catch (com.ixvano.lang.IllegalStateException e) {
            assertEquals("Called in deactivation state", e.getMessage());
        } finally {
            Host.setField(launcher, "launchType", 0);
            AppStateManager.setActive(true);
        }
        // None of the refused opens left the chip open.
        assertFalse(opened());
    }

    /** J58: in card emulation the host's reader writes a block the application reads after. */
    @Test
    public void cardEmulation() throws Exception {
        Felica.open();
        // While the chip is activated, getOfflineFelica is refused with a DeviceException.
        Felica.activate();
        try {
            Felica.getOfflineFelica(0, 0xFE00);
            fail();
        } catch (DeviceException e) {
            assertEquals("Online/Activation process is already started", e.getMessage());
        }
        // Waits, with no time limit, until the host reader has sent at least one command.
        while (served() == 0) {
            Thread.sleep(10);
        }
        Felica.inactivate();
        ReadParameters r = new ReadParameters();
        r.add(0x1009, 0);
        DirectData d = (DirectData) Felica.getOfflineFelica(0, 0xFE00).read(r)[0];
        // After inactivate, the block the reader wrote can be read offline; only its first four
        // bytes are compared.
        assertEquals("Gate", new String(d.getBytes(), 0, 4));
        // Activated again while the first session's run is still ending: the new session runs too.
        Thread worker = (Thread) Host.field(Host.field(Felica.class, "felica"), "activateThread");
        // worker is the thread held in the Felica instance's activateThread field. This loop waits
        // until its handler field is null, meaning the earlier run has ended.
        while (Host.field(worker, "handler") != null) {
            Thread.sleep(10);
        }
        int served = served();
        Felica.activate();
        // first is the handler of the new session, read right after activate.
        Object first = Host.field(worker, "handler");
        // Waits until this session has served one command, which brings the count to served + 1.
        while (served() == served) {
            Thread.sleep(10);
        }
        // While this thread holds first's monitor, inactivate is called, then the loop waits until
        // the worker is BLOCKED with FelicaActivateHandler at the top of its stack. Only then does
        // the second activate run, so it arrives before the first session's run has ended.
        synchronized (first) {
            Felica.inactivate();
            while (worker.getState() != Thread.State.BLOCKED
                    || !worker.getStackTrace()[0].getClassName().equals(FelicaActivateHandler.class.getName())) {
                Thread.sleep(10);
            }
            Felica.activate();
        }
        // After the monitor is released, waits up to 300 × 10 ms (about 3 s) for one more command.
        for (int i = 0; i < 300 && served() == served + 1; i++) {
            Thread.sleep(10);
        }
        // A count of served + 2 shows that the session activated while the old run was ending
        // served a command of its own.
        assertEquals(served + 2, served());
        Felica.inactivate();
        Felica.close();
    }
}
