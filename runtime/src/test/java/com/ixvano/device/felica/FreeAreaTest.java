package com.ixvano.device.felica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import host.Host;

/** J57 the free area, found by the ADF's CPID and opened with its PIN. */
public class FreeAreaTest {

    @BeforeClass
    public static void launch() throws Exception {
        // 26 joins the permissions; refused shows getFreeArea failing without it.
        FelicaApp.launch("25,26,28,29");
        Felica.open();
    }

    /** J57: written blocks read back; the card's initial PIN became the application's. */
    @Test
    public void readAndWrite() throws Exception {
        FreeArea a = Felica.getFreeArea();
        // Block 1 is written. read() returns all four 16-byte blocks, 64 bytes, so block 1 starts
        // at offset 16.
        a.write(new int[] {1}, "free".getBytes());
        byte[] all = a.read();
        assertEquals(64, all.length);
        assertEquals("free", new String(all, 16, 4));
        // With the host's ADF PIN changed, reads fail with id 4, type 11.
        Host.set("felica.adf.pin", "999");
        try {
            a.read();
            fail();
        } catch (FelicaException e) {
            assertEquals(4, e.getId());
            assertEquals(11, e.getType());
        } finally {
            Host.set("felica.adf.pin", "4321");
        }
        // Reading one block returns its 16 bytes from offset 0.
        assertEquals("free", new String(a.read(new int[] {1}), 0, 4));
    }

    /** The free area needs both ADF key permissions and valid block indices. */
    @Test
    public void refused() throws Exception {
        Host.set("permissions", "25,28,29");
        try {
            Felica.getFreeArea();
            fail();
        } catch (SecurityException e) {
            assertEquals("FeliCaPIN key not found in ADF", e.getMessage());
        } finally {
            Host.set("permissions", "25,26,28,29");
        }
        try {
            // Index 4 lies past the four blocks 0..3.
            Felica.getFreeArea().read(new int[] {4});
            fail();
        } catch (IndexOutOfBoundsException e) {
            // refused
        }
        try {
            // 0x804A is refused for index 0, although felica.systems lists it.
            Felica.getOfflineFelica(0, 0x804A);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid system code", e.getMessage());
        }
    }
}
