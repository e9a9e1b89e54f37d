/*
 * Checks the fingerprint authenticator against host settings that register fingers 1, 2 and 3 and
 * put finger 2 on the sensor. Each call waits for a result that arrives on another thread, so the
 * first test repeats its calls twenty times to check that every wait is woken. The second test
 * covers how a request is refused: an unregistered id, an oversized array, a missing permission,
 * and an unregistered finger.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvano.opt.device.FingerprintAuthenticator;
import com.ixvano.system.StoreException;
import com.ixvano.ui.IApplication;

import host.Host;

/** J53: the sensor's result arrives on another thread and wakes the waiting call. */
public class FingerprintTest {

    @BeforeClass
    public static void application() {
        // An application object is created once, before any test runs.
        new IApplication() {
            public void start() {
            }
        };
        Host.set("fingerprint.registered", "1,2,3");
        Host.set("fingerprint.finger", "2");
    }

    @Test
    public void selectsAndAuthenticates() throws Exception {
        Host.set("permissions", "fingerprint");
        FingerprintAuthenticator a = FingerprintAuthenticator.getFingerprintAuthenticator();
        for (int i = 0; i < 20; i++) {
            assertEquals(2, a.select());
            assertEquals(2, a.authenticate());
            assertTrue(a.authenticate(2));
            // A single id passes only when it is the finger on the sensor; an array returns the id
            // that matches, or -1 when none does.
            assertFalse(a.authenticate(3));
            assertEquals(2, a.authenticate(new int[] {3, 2}));
            assertEquals(-1, a.authenticate(new int[] {1, 3}));
        }
    }

    @Test
    public void mapsRefusals() throws Exception {
        Host.set("permissions", "fingerprint");
        FingerprintAuthenticator a = FingerprintAuthenticator.getFingerprintAuthenticator();
        try {
            // Id 9 is not registered, so the request fails with StoreException status 2.
            a.authenticate(new int[] {1, 9});
            fail();
        } catch (StoreException e) {
            assertEquals(2, e.getStatus());
        }
        try {
            // An array of 11 ids is refused before the sensor is asked.
            a.authenticate(new int[11]);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Array size is out of range", e.getMessage());
        }
        Host.set("permissions", "");
        try {
            a.authenticate(1);
            fail();
        } catch (SecurityException e) {
            // Finger 7 is not registered, so after the permission is restored authenticate()
            // returns -1; finger 2 is put back afterwards.
            Host.set("fingerprint.finger", "7");
        }
        Host.set("permissions", "fingerprint");
        assertEquals(-1, a.authenticate());
        Host.set("fingerprint.finger", "2");
    }
}
