package com.ixvano.device.location;

/**
 * The Degree class represents an absolute degree measurement in both degrees, minutes
 * and seconds format (named DMS format) and
 * the fixed point format. An object of this class can be used to hold
 * a value of latitude or longitude.
 * 
 */
public class Degree {
    /**
     * 0 means the value was given in DMS form, 1 in fixed point form; only the fields of that form
     * are set, and the getters convert from it on demand.
     */
    int originalUnit;

    int originalDMSDegree;

    int originalDMSMinute;

    int originalDMSCentisecond;

    long originalDegree;

    /**
     * Constructs a Degree object from a given value in DMS format. The values in DMS format are internally converted to
     * the fixed point format in units of (1/(2<sup>31</sup>))
     * [degrees]. The conversion from the DMS format to the fixed point
     * format will truncate the sub-centisecond digit of second.
     * 
     * @param degree
     *            The degree component of the DMS format. -512&lt;=degree&lt;512
     * @param minute
     *            The minute component of the DMS format. 0&lt;=minute&lt;60
     * @param centisecond
     *            The centisecond component of the DMS format. 0&lt;=centisecond&lt;6000
     * @exception IllegalArgumentException
     *                Thrown when any of the argument values are out of range or those DMS values are overflowed in the
     *                conversion from DMS format into fixed point format.
     */
    public Degree(int degree, int minute, int centisecond) {

        if (degree < -512 || degree >= 512) {
            throw new IllegalArgumentException("Degree part is out of range");
        }
        if (minute < 0 || minute >= 60) {
            throw new IllegalArgumentException("Minute part is out of range");
        }
        if (centisecond < 0 || centisecond >= 6000) {
            throw new IllegalArgumentException("Centisecond part is out of range");
        }
        // In fixed point form -512 degrees is exactly -2^40, the lowest allowed value, so any
        // extra minutes or centiseconds on -512 would pass below it.
        if (degree < -512 || degree >= 512 || (degree == -512 && (minute != 0 || centisecond != 0))) {
            throw new IllegalArgumentException("Overflowed in fixed point number conversion");
        }

        originalUnit = 0;
        originalDMSDegree = degree;
        originalDMSMinute = minute;
        originalDMSCentisecond = centisecond;
    }

    /**
     * Constructs a Degree object from a given value in fixed point format.
     * 
     * @param degree
     *            The degree expressed in fixed point format. -2<sup>40</sup>&lt;=degree&lt;2<sup>40</sup>
     * @exception IllegalArgumentException
     *                When the value of the argument is out of range.
     */
    public Degree(long degree) {
        // These bounds are -2^40 and 2^40-1, the range of a 40-bit signed integer.
        if (degree < -1099511627776L || degree > 1099511627775L) {
            throw new IllegalArgumentException("Degree is out of range");
        }
        originalUnit = 1;
        originalDegree = degree;
    }

    /**
     * Returns the Degree component of this objects represented in DMS format. The conversion from the fixed point
     * number value held by this object to the DMS format will truncate sub-centisecond digit of second.
     * <p>&nbsp;</p><strong>Example</strong><p>&nbsp;</p>
     * 
     * <kbd> Degree degree = new Degree((long)2147483648);<br>
     * degree.getDegreePart(); // = 1 <br>
     * degree = new Degree((long)(-2147483648));<br>
     * degree.getDegreePart(); // = -1<br>
     * degree = new Degree((long)(2147483647));<br>
     * degree.getDegreePart(); // = 0</kbd><p>&nbsp;</p>
     * 
     * @return The degree part of the Degree object represented in DMS format
     */
    public int getDegreePart() {
        if (originalUnit == 0) {
            return originalDMSDegree;
        }
        // Units are 2^31 per degree; integer division truncates toward zero, so -2147483647 gives
        // 0, not -1.
        return (int) (originalDegree / (1L << 31));
    }

    /**
     * Returns the minute component of this objects represented in DMS format. The conversion from the fixed point
     * number value held by this object to the DMS format will truncate sub-centisecond digit of second.
     * 
     * @return The minute part of the Degree object represented in DMS format
     */
    public int getMinutePart() {
        if (originalUnit == 0) {
            return originalDMSMinute;
        }
        return getMinutePart0(originalDegree);
    }

    /**
     * Returns the second component of this objects represented in DMS format. The conversion from the fixed point
     * number value held by this object to the DMS format will truncate sub-centisecond digit of second.
     * 
     * @return The second part of the Degree object represented in DMS format
     */
    public int getCentisecondPart() {
        if (originalUnit == 0) {
            return originalDMSCentisecond;
        }
        return getCentisecondPart0(originalDegree);
    }

    /**
     * Returns a fixed point number representation in units of (1/(2<sup>31</sup>))
     * [degrees]. The fixed point number is a 40 bits
     * sign integer.
     * 
     * @return The number expressed in fixed point format.
     */
    public long getFixedPointNumber() {
        if (originalUnit == 1) {
            return originalDegree;
        }
        // DMS values are converted each time they are requested, not cached.
        return getFixedPointNumber0(originalDMSDegree, originalDMSMinute, originalDMSCentisecond);
    }

    private static native int getMinutePart0(long degree);

    private static native int getCentisecondPart0(long degree);

    private static native long getFixedPointNumber0(int degree, int minute, int centisecond);
}
