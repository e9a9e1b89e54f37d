/*
 * Checks the GPS fix obtained through LocationProvider and the value classes Location and Degree.
 * A Degree is a fixed point number in which UNIT, 2^31, stands for one degree, so the tests
 * compare exact multiples of UNIT. status makes the host give a reply code and returns the
 * LocationException status that code becomes. The other tests parse and format decimal and
 * degree-minute-second strings, read point of interest URLs, and move a location between datums 0
 * and 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import com.ixvano.device.DeviceException;
import com.ixvano.device.location.Degree;
import com.ixvano.device.location.Location;
import com.ixvano.device.location.LocationException;
import com.ixvano.device.location.LocationProvider;

import host.Host;

/** J50 and J51: the GPS fix, and location values parsed, formatted and moved between datums. */
public class LocationTest {

    /**
     * One degree in fixed point; for example, 35.5 degrees is 71 × UNIT / 2.
     */
    private static final long UNIT = 1L << 31;

    /**
     * The catch does not take the AssertionError that fail throws, so a call that returns normally
     * is reported; return 0 only satisfies the compiler, and the finally clears gps.reply so later
     * fixes are not refused.
     */
    private static int status(String reply) throws Exception {
        Host.set("gps.reply", reply);
        try {
            LocationProvider.getLocationProvider().getLocation();
            fail();
            return 0;
        } catch (LocationException e) {
            return e.getStatus();
        } finally {
            Host.set("gps.reply", "");
        }
    }

    @Test
    public void getsTheFix() throws Exception {
        Host.set("permissions", "location");
        Host.set("gps.latitude", "-33.856700");
        Host.set("gps.longitude", "151.215100");
        Host.set("gps.accuracy", "2");
        Host.set("gps.delay", "0");
        Location l = LocationProvider.getLocationProvider().getLocation(5);
        // Style 1 gives decimal degrees, and style 0 gives degrees.minutes.seconds.centiseconds:
        // 0.2151 degrees is 12.906 minutes, and 0.906 minutes is 54.36 seconds, hence
        // 151.12.54.36.
        assertEquals("S33.856700", l.getLatitudeString(Location.PREFIX_DIRECTION, 1));
        assertEquals("151.12.54.36", l.getLongitudeString(Location.PREFIX_SIGN, 0));
        assertEquals(Location.ACCURACY_NORMAL, l.getAccuracy());
        assertEquals(Location.ALTITUDE_UNKNOWN, l.getAltitude());
        // With no accuracy setting, the fix reports ACCURACY_UNKNOWN.
        Host.set("gps.accuracy", "");
        assertEquals(Location.ACCURACY_UNKNOWN, LocationProvider.getLocationProvider().getLocation().getAccuracy());
    }

    @Test
    public void mapsTheReceiversRefusals() throws Exception {
        Host.set("permissions", "");
        try {
            LocationProvider.getLocationProvider();
            fail();
        } catch (SecurityException e) {
            Host.set("permissions", "location");
        }
        // Reply 1 becomes status 0 and reply 5 becomes status 4; reply 6 is not a
        // LocationException at all but a DeviceException with RACE_CONDITION.
        assertEquals(0, status("1"));
        assertEquals(4, status("5"));
        try {
            status("6");
            fail();
        } catch (DeviceException e) {
            assertEquals(DeviceException.RACE_CONDITION, e.getStatus());
        }
        // With a 100 ms delay, getLocation(0) fails with status 1.
        Host.set("gps.delay", "100");
        try {
            LocationProvider.getLocationProvider().getLocation(0);
            fail();
        } catch (LocationException e) {
            assertEquals(1, e.getStatus());
        }
        // The fix would take a minute; the thread interrupts the provider after 300 ms, and the
        // waiting getLocation(60) ends with status 2.
        Host.set("gps.delay", "60000");
        final LocationProvider p = LocationProvider.getLocationProvider();
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                p.interrupt();
            }
        }.start();
        try {
            p.getLocation(60);
            fail();
        } catch (LocationException e) {
            assertEquals(2, e.getStatus());
        }
    }

    @Test
    public void parsesAndFormatsDegrees() {
        // "-35.500000" is -35.5 degrees, so -71 × UNIT / 2, and "W0.500000" is -0.5 degrees.
        Location l = new Location("-35.500000", "W0.500000", 10, 0, 7L, -1);
        assertEquals(-71 * UNIT / 2, l.getLatitude().getFixedPointNumber());
        assertEquals(-UNIT / 2, l.getLongitude().getFixedPointNumber());
        // 0.5 degrees is 30 minutes, hence S35.30.00.00.
        assertEquals("S35.30.00.00", l.getLatitudeString(Location.PREFIX_DIRECTION, 0));
        assertEquals("-0.500000", l.getLongitudeString(Location.PREFIX_SIGN, 1));
        // within one degree south or west of 0: the degree part is 0, the sign still counts
        Location near = new Location("S0.30.00.00", "W0.15.00.00", 0, 0, 0, 0);
        assertEquals(-UNIT / 2, near.getLatitude().getFixedPointNumber());
        assertEquals(-UNIT / 4, near.getLongitude().getFixedPointNumber());
        assertEquals("S0.30.00.00", near.getLatitudeString(Location.PREFIX_DIRECTION, 0));
        assertEquals("-0.15.00.00", near.getLongitudeString(Location.PREFIX_SIGN, 0));
        Location fixed = new Location(new Degree(-UNIT / 2), new Degree(-UNIT / 4));
        assertEquals("-0.30.00.00", fixed.getLatitudeString(Location.PREFIX_SIGN, 0));
        assertEquals("W0.15.00.00", fixed.getLongitudeString(Location.PREFIX_DIRECTION, 0));
        assertEquals("pos=S0.30.00.00W0.15.00.00&geo=wgs84&X-acc=3", fixed.getPointOfInterestURL());
        // 1525 centiseconds is 15.25 seconds; converting to fixed point and back must return the
        // same three parts.
        Degree d = new Degree(-35, 30, 1525);
        Degree f = new Degree(d.getFixedPointNumber());
        assertEquals(-35, f.getDegreePart());
        assertEquals(30, f.getMinutePart());
        assertEquals(1525, f.getCentisecondPart());
        // 0.000001 × 2^31 is about 2147.48, and the test expects 2148 above UNIT.
        assertEquals(UNIT + 2148, new Location("1.000001", "0.000000", 0, 0, 0, 0).getLatitude().getFixedPointNumber());
        // Each string is rejected for one reason: too few decimals, only three dotted parts, an E
        // prefix on a latitude, or a negative minute part.
        String[][] bad = {{"35.5", "139.000000"}, {"35.30.00", "139.000000"}, {"E35.000000", "139.000000"}, {"-35.-1.000000", "1.000000"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                new Location(bad[i][0], bad[i][1], 0, 0, 0, 0);
                fail(bad[i][0]);
            } catch (IllegalArgumentException e) {
                assertEquals("Invalid latitude/longitude string", e.getMessage());
            }
        }
        try {
            // A latitude just past 90 has valid syntax but fails the range check, which has its
            // own message.
            new Location("90.000001", "139.000000", 0, 0, 0, 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Latitude is out of range", e.getMessage());
        }
    }

    @Test
    public void readsPointOfInterestUrlsAndChangesDatum() {
        // X-acc=3 reads as ACCURACY_FINE, and the seconds 52.450 come back as 52.45 in the rebuilt
        // URL.
        Location l = new Location("http://m.example/map?pos=N35.40.52.450E139.46.01.65&geo=wgs84&X-acc=3", 40, 9L);
        assertEquals(Location.ACCURACY_FINE, l.getAccuracy());
        assertEquals("pos=N35.40.52.45E139.46.01.65&geo=wgs84&X-acc=3", l.getPointOfInterestURL());
        // Transforming to the datum a location already has returns the same object; transforming
        // to datum 1 makes a new location that keeps the timestamp.
        assertSame(l, l.transform(0));
        Location t = l.transform(1);
        assertEquals(1, t.getDatum());
        assertEquals(9L, t.getTimestamp());
        // Tokyo station: the datums differ by about 11.6" north and 11.6" west here
        assertEquals(35.678009, t.getLatitude().getFixedPointNumber() / (double) UNIT, 0.0001);
        assertEquals(139.770335, t.getLongitude().getFixedPointNumber() / (double) UNIT, 0.0001);
        Location back = t.transform(0);
        // Converting back lands within UNIT / 1e7, about 1e-7 degree, of the starting point, with
        // the altitude within 1 of 40.
        assertEquals(l.getLatitude().getFixedPointNumber(), back.getLatitude().getFixedPointNumber(), UNIT / 1e7);
        assertEquals(l.getLongitude().getFixedPointNumber(), back.getLongitude().getFixedPointNumber(), UNIT / 1e7);
        assertEquals(40, back.getAltitude(), 1);
        // Each URL is rejected: no geo part, no longitude, a name other than pos, geo in upper
        // case, and geo=tokyo with X-acc=4.
        String[] bad = {"pos=N35.40.52.45E139.46.01.65", "pos=N35.40.52.45&geo=wgs84",
                "xpos=N35.40.52.45E139.46.01.65&geo=wgs84", "?pos=N35.40.52.45E139.46.01.65&geo=WGS84",
                "pos=N35.40.52.45E139.46.01.65&geo=tokyo&X-acc=4"};
        for (int i = 0; i < bad.length; i++) {
            try {
                new Location(bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException e) {
                assertEquals("Illegal point of interest URL", e.getMessage());
            }
        }
    }
}
