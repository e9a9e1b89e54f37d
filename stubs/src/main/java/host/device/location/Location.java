/*
 * Host stand-in (stubs/): the phone's datum conversion behind com.ixvano.device.location.Location.
 * Not part of the program.
 */
package host.device.location;

/**
 * Converts a position between the WGS84 datum (0) and the Tokyo datum (1): geodetic coordinates
 * to earth-centred ones on the source ellipsoid, a shift of the origin, and back on the target
 * ellipsoid (GRS80/WGS84 and Bessel 1841, with the usual Tokyo-to-WGS84 shift in metres). The
 * last result is kept for the three getters, as the phone does.
 */
public class Location {

    private static final double[] WGS84 = {6378137.0, 1 / 298.257223563};
    private static final double[] BESSEL = {6377397.155, 1 / 299.152813};
    /** The Tokyo datum's origin seen from WGS84's, in metres (added going Tokyo to WGS84). */
    private static final double[] SHIFT = {-146.414, 507.337, 680.507};

    private static long latitude;
    private static long longitude;
    private static int altitude;

    static synchronized void transform0(int datum, long lat, long lon, int alt) {
        double[] r = convert(datum, lat / (double) Degree.UNIT, lon / (double) Degree.UNIT,
                alt == Integer.MIN_VALUE ? 0 : alt);
        latitude = Math.round(r[0] * Degree.UNIT);
        longitude = Math.round(r[1] * Degree.UNIT);
        altitude = alt == Integer.MIN_VALUE ? alt : (int) Math.round(r[2]);
    }

    static synchronized long getLatitude0() {
        return latitude;
    }

    static synchronized long getLongitude0() {
        return longitude;
    }

    static synchronized int getAltitude0() {
        return altitude;
    }

    /** Latitude, longitude (degrees) and height (metres) in the other datum than toDatum's, converted to it. */
    public static double[] convert(int toDatum, double lat, double lon, double h) {
        double[] from = toDatum == 0 ? BESSEL : WGS84;
        double[] to = toDatum == 0 ? WGS84 : BESSEL;
        double sign = toDatum == 0 ? 1 : -1;
        double[] xyz = toCartesian(from, Math.toRadians(lat), Math.toRadians(lon), h);
        for (int i = 0; i < 3; i++) {
            xyz[i] += sign * SHIFT[i];
        }
        return toGeodetic(to, xyz);
    }

    private static double[] toCartesian(double[] e, double lat, double lon, double h) {
        double e2 = e[1] * (2 - e[1]);
        double n = e[0] / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        return new double[] {(n + h) * Math.cos(lat) * Math.cos(lon),
                (n + h) * Math.cos(lat) * Math.sin(lon), (n * (1 - e2) + h) * Math.sin(lat)};
    }

    private static double[] toGeodetic(double[] e, double[] xyz) {
        double e2 = e[1] * (2 - e[1]);
        double p = Math.sqrt(xyz[0] * xyz[0] + xyz[1] * xyz[1]);
        double lat = Math.atan2(xyz[2], p * (1 - e2));
        double h = 0;
        for (int i = 0; i < 8; i++) {
            double n = e[0] / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
            h = Math.abs(Math.cos(lat)) > 1e-9 ? p / Math.cos(lat) - n
                    : Math.abs(xyz[2]) - n * (1 - e2);
            lat = Math.atan2(xyz[2], p * (1 - e2 * n / (n + h)));
        }
        return new double[] {Math.toDegrees(lat), Math.toDegrees(Math.atan2(xyz[1], xyz[0])), h};
    }
}
