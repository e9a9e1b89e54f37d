/*
 * Host stand-in (stubs/): the phone's degree arithmetic behind com.ixvano.device.location.Degree.
 * Not part of the program.
 */
package host.device.location;

/**
 * Fixed-point degrees (2^31 units a degree) to and from degrees, minutes and centiseconds. The
 * sign of a fixed-point value belongs to the whole angle: the minute and centisecond parts are
 * those of its absolute value, truncated; a DMS value converts with its degree part's sign on the
 * whole, rounded up away from zero so that it converts back to the same parts.
 */
public class Degree {

    static final long UNIT = 1L << 31;

    /** Centiseconds (1/360000 degree) in the absolute value, truncated. */
    static long centiseconds(long degree) {
        long a = Math.abs(degree);
        return (a / UNIT) * 360000L + (a % UNIT) * 360000L / UNIT;
    }

    static int getMinutePart0(long degree) {
        return (int) (centiseconds(degree) / 6000L % 60L);
    }

    static int getCentisecondPart0(long degree) {
        return (int) (centiseconds(degree) % 6000L);
    }

    static long getFixedPointNumber0(int degree, int minute, int centisecond) {
        long cs = Math.abs((long) degree) * 360000L + minute * 6000L + centisecond;
        long fixed = (cs / 360000L) * UNIT + ((cs % 360000L) * UNIT + 359999L) / 360000L;
        return degree < 0 ? -fixed : fixed;
    }
}
