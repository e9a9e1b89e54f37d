/*
 * Tests OfflineFelica on the card from FelicaApp.launch, with permissions 28 and 29. It covers
 * reads and writes, how failures become FelicaException ids, types and messages, PIN-guarded
 * services, and the encoding and limits of the parameter classes. A single OfflineFelica for
 * system 0xFE00, opened in launch, is shared by all tests, so a test that changes card data, a PIN
 * or the timeout affects the tests that run after it.
 */
package com.ixvano.device.felica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import host.Host;

/** J56 offline read and write, PIN, key versions; the status flags and parameter rules. */
public class OfflineFelicaTest {

    private static OfflineFelica card;

    @BeforeClass
    public static void launch() throws Exception {
        FelicaApp.launch("28,29");
        Felica.open();
        card = Felica.getOfflineFelica(0, 0xFE00);
    }

    /**
     * Runs p with the operation that matches its class (read, write, otherwise executePIN) and
     * returns the FelicaException it throws. Other exceptions propagate, and a call that succeeds
     * throws AssertionError so the test fails.
     */
    private static FelicaException error(OfflineParameters p) throws Exception {
        try {
            if (p instanceof ReadParameters) {
                card.read((ReadParameters) p);
            } else if (p instanceof WriteParameters) {
                card.write((WriteParameters) p);
            } else {
                card.executePIN((PINParameters) p);
            }
        } catch (FelicaException e) {
            return e;
        }
        throw new AssertionError("no FelicaException");
    }

    /** J56: blocks and a purse written read back; the card's IDm, version, key version. */
    @Test
    public void readAndWrite() throws Exception {
        WriteParameters w = new WriteParameters();
        w.add(0x1009, 1, new DirectData("block".getBytes()));
        w.add(0x10D3, 0, new PurseDecrementData(300, 2));
        w.add(0x108D, 0, new DirectData(new byte[] {4}));
        // One write carries three blocks for three services: a direct block, a purse decrement of
        // 300 with exec ID 2, and a one-byte block on 0x108D.
        card.write(w);
        ReadParameters r = new ReadParameters();
        r.add(0x1009, 1);
        r.add(0x10D3, 0);
        r.add(0x108D, 0);
        r.add(0x108D, 1);
        FelicaData[] d = card.read(r);
        assertEquals("block", new String(((DirectData) d[0]).getBytes(), 0, 5));
        PurseDirectData p = (PurseDirectData) d[1];
        // The purse reads 700 after the decrement of 300, with a cashback of 300 and the exec ID 2
        // given to the write.
        assertEquals(700, p.getPurseData());
        assertEquals(300, p.getCashbackData());
        assertEquals(2, p.getExecID());
        assertEquals(4, ((DirectData) d[2]).getBytes()[0]);
        // Block 1 of 0x108D now holds 3, the first value of its launch setting 03,02,01, since
        // block 0 took the written 4.
        assertEquals(3, ((DirectData) d[3]).getBytes()[0]);
        assertArrayEquals(FelicaApp.IDM, card.getIDm());
        // The card version equals the first two bytes of felica.pmm, and the key version of 0x10D3
        // equals its keyversion setting 0100.
        assertArrayEquals(new byte[] {1, 0x20}, card.getCardVersion());
        assertArrayEquals(new byte[] {1, 0}, card.getKeyVersion(0x10D3));
        card.setTimeout(60000);
        assertEquals(60000, card.getTimeout());
        // card is shared, so the timeout is set back to 500 ms for the other tests.
        card.setTimeout(500);
    }

    /** The card's status flags become the code's types and messages; no answer, a timeout. */
    @Test
    public void statusFlags() throws Exception {
        ReadParameters r = new ReadParameters();
        r.add(0x1009, 0);
        // Reading block 9 of 0x1009 fails. The message counts parameters from 1, so it names this
        // second entry.
        r.add(0x1009, 9);
        FelicaException e = error(r);
        assertEquals(4, e.getId());
        assertEquals(3, e.getType());
        assertEquals("Operation failed due to 2 th parameter", e.getMessage());
        WriteParameters w = new WriteParameters();
        w.add(0x1009, 0, new DirectData(new byte[16]));
        // 0x1049 is not among the card's services, so the write fails with id 5 and type 7, and
        // the message names the second entry.
        w.add(0x1049, 0, new DirectData(new byte[16]));
        e = error(w);
        assertEquals(5, e.getId());
        assertEquals(7, e.getType());
        assertEquals("Operation failed due to 2 th parameter", e.getMessage());
        r = new ReadParameters();
        for (int i = 0; i < 13; i++) {
            r.add(0x104B, 0);
        }
        // Thirteen reads of 0x104B end in an exception without a message, which is the no-answer
        // case.
        assertNull(error(r).getMessage());
        WriteParameters p = new WriteParameters();
        // A decrement of 100000 is refused with type 1.
        p.add(0x10D3, 0, new PurseDecrementData(100000, 3));
        assertEquals(1, error(p).getType());
        try {
            // A system code the card does not have fails already at getOfflineFelica, with id 3
            // and type 10.
            Felica.getOfflineFelica(0, 0x1234);
            fail();
        } catch (FelicaException x) {
            assertEquals(3, x.getId());
            assertEquals(10, x.getType());
        }
        try {
            // Asking for the key version of a service the card does not have fails with id 8 and
            // type 7.
            card.getKeyVersion(0x1049);
            fail();
        } catch (FelicaException x) {
            assertEquals(8, x.getId());
            assertEquals(7, x.getType());
        }
        // Status flag 1 naming no single parameter, with a flag 2 of type 7: the type, no message.
        Method check = Felica.class.getDeclaredMethod("checkStatusFlag",
                byte.class, byte.class, int.class, int.class);
        check.setAccessible(true);
        try {
            // checkStatusFlag is private, so it is called by reflection on the Felica instance.
            // Its FelicaException arrives wrapped in InvocationTargetException and is read through
            // getCause.
            check.invoke(Host.field(Felica.class, "felica"), (byte) 0xFF, (byte) 0xE7, 4, 12);
            fail();
        } catch (InvocationTargetException x) {
            assertEquals(7, ((FelicaException) x.getCause()).getType());
            assertNull(x.getCause().getMessage());
        }
    }

    /** J56 PIN: a PIN-guarded service opens to its PIN; change it, switch it off. */
    @Test
    public void pin() throws Exception {
        ReadParameters r = new ReadParameters();
        r.add(0x1209, 0);
        // 0x1209 is read before any PIN has been given, so the read fails with type 13.
        assertEquals(13, error(r).getType());
        InputPINParameters in = new InputPINParameters();
        in.add(0x1229, 4321);
        FelicaException e = error(in);
        // The wrong PIN 4321 fails with id 7 and type 8. The right one, 1234, is the
        // felica.0.1229.pin setting.
        assertEquals(7, e.getId());
        assertEquals(8, e.getType());
        in = new InputPINParameters();
        in.add(0x1229, 1234);
        card.executePIN(in);
        // Once the PIN has been accepted, the read that failed before returns the service's data.
        assertEquals("SECRE", new String(((DirectData) card.read(r)[0]).getBytes(), 0, 5));
        ChangePINParameters c = new ChangePINParameters();
        c.add(0x1229, 1234, 5678);
        card.executePIN(c);
        EnablePINParameters off = new EnablePINParameters();
        off.add(0x1229, 5678, false);
        // The PIN is changed to 5678 and then switched off using that new PIN.
        card.executePIN(off);
        Felica.close();
        Felica.open();
        // After close and open, the read succeeds without any PIN, so switching the PIN off lasts
        // beyond the session.
        card.read(r);
        off = new EnablePINParameters();
        // 0x12A9 has pinfixed set, so switching its PIN off fails with type 6, and the message
        // names the first entry at position 8.
        off.add(0x12A9, 1, false);
        e = error(off);
        assertEquals(6, e.getType());
        assertEquals("Operation failed due to 1 th parameter at position 8", e.getMessage());
    }

    /** Parameters: the block list's encoding and the limits on services, data and PINs. */
    @Test
    public void parameters() {
        ReadParameters r = new ReadParameters();
        r.add(0x1009, 0);
        r.add(0x1009, 0x123);
        r.add(0x104B, 2);
        // Two service codes come first, low byte first (0x1009 as 09 10), then the block count, 3.
        // A block is either 0x80 plus its service index followed by a one-byte number, or the
        // index without 0x80 followed by a two-byte number, low byte first. So block 0 is 0x80 0,
        // block 0x123 is 0 0x23 1, and block 2 of the second service is 0x81 2.
        assertArrayEquals(new byte[] {2, 0x09, 0x10, 0x4B, 0x10, 3, (byte) 0x80, 0, 0, 0x23, 1, (byte) 0x81, 2},
                r.getBytes());
        // Six adds, each refused with IllegalArgumentException: service 0x1008, a purse decrement
        // on 0x1009, empty block data, the PINs -1 and 2^32, and a PIN for 0x1209.
        Runnable[] bad = {
            () -> r.add(0x1008, 0),
            () -> new WriteParameters().add(0x1009, 0, new PurseDecrementData(1, 1)),
            () -> new WriteParameters().add(0x108D, 1, new DirectData(new byte[0])),
            () -> new InputPINParameters().add(0x1229, -1),
            () -> new InputPINParameters().add(0x1229, 0x100000000L),
            () -> new InputPINParameters().add(0x1209, 1),
        };
        for (Runnable b : bad) {
            try {
                b.run();
                fail();
            } catch (IllegalArgumentException e) {
                // refused
            }
        }
        // r already holds three entries, and thirteen more fill it to 16, so the 17th add fails
        // with the message below.
        for (int i = 3; i < 16; i++) {
            r.add(0x1009, 0);
        }
        try {
            r.add(0x1009, 0);
            fail();
        } catch (com.ixvano.lang.IllegalStateException e) {
            assertEquals("Too much parameters", e.getMessage());
        }
    }
}
