/*
 * Host stand-in (stubs/): the phone's GPS receiver behind
 * com.ixvano.device.location.LocationProvider. Not part of the program.
 */
package host.device.location;

import host.Host;

/**
 * Answers a position fix from the settings: gps.latitude and gps.longitude (WGS84, decimal
 * degrees), gps.accuracy (1..3, or empty) and gps.delay (milliseconds the fix takes). The reply
 * is the phone's: "n,datum,latitude,longitude,x,accuracy" in the datum and unit asked for, or an
 * error digit: gps.reply when set, gps.timeoutReply when the fix takes longer than the timeout
 * (or there is none), gps.interruptReply when interrupt0 cuts the wait short. The application
 * may use the receiver only when the settings' permissions list holds "location".
 */
public class LocationProvider {

    private static final Object lock = new Object();
    private static boolean interrupted;

    static void checkPermission(byte[] param) {
        for (String p : Host.get("permissions", "").split(",")) {
            if (p.trim().equals("location")) {
                return;
            }
        }
        throw new SecurityException("Location is not permitted");
    }

    static String getLocation0(int datum, int unit, int timeout) throws InterruptedException {
        String reply = Host.get("gps.reply", "").trim();
        if (reply.length() > 0) {
            return reply;
        }
        String lat = Host.get("gps.latitude", "").trim();
        String lon = Host.get("gps.longitude", "").trim();
        long delay = lat.length() == 0 || lon.length() == 0 ? Long.MAX_VALUE
                : Host.getInt("gps.delay", 0);
        long limit = timeout * 1000L;
        synchronized (lock) {
            try {
                long end = System.currentTimeMillis() + Math.min(delay, limit);
                long left;
                while (!interrupted && (left = end - System.currentTimeMillis()) > 0) {
                    lock.wait(left);
                }
                if (interrupted) {
                    return Host.get("gps.interruptReply", "3");
                }
            } finally {
                interrupted = false;
            }
        }
        if (delay > limit) {
            return Host.get("gps.timeoutReply", "2");
        }
        double[] p = {Double.parseDouble(lat), Double.parseDouble(lon)};
        if (datum == 1) {
            p = Location.convert(1, p[0], p[1], 0);
        }
        return "1," + datum + "," + format(p[0], unit) + "," + format(p[1], unit) + ",,"
                + Host.get("gps.accuracy", "").trim();
    }

    static void interrupt0() {
        synchronized (lock) {
            interrupted = true;
            lock.notifyAll();
        }
    }

    /** Degrees as the receiver writes them: d.dddddd (unit 1) or d.mm.ss.cc (unit 0). */
    private static String format(double degrees, int unit) {
        String sign = degrees < 0 ? "-" : "";
        if (unit == 1) {
            long u = Math.round(Math.abs(degrees) * 1000000);
            return sign + u / 1000000 + "." + String.format("%06d", u % 1000000);
        }
        long cs = (long) Math.floor(Math.abs(degrees) * 360000);
        return sign + cs / 360000 + String.format(".%02d.%02d.%02d", cs / 6000 % 60,
                cs / 100 % 60, cs % 100);
    }
}
