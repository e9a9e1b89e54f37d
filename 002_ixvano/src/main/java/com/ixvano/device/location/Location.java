package com.ixvano.device.location;

/**
 * Holds one position as latitude and longitude Degree values, with altitude, horizontal accuracy,
 * datum (0 for WGS84, 1 for Tokyo) and acquisition time. Degree values are compared as fixed point
 * numbers with 2^31 units per degree, so 90 degrees is 90 * 2147483648.
 */
public class Location
{


    // -------------------------------------------------------------------------
    // horizontal accuracy
    // -------------------------------------------------------------------------

    /**
     * Horizontal accuracy value representing fine accuracy.
     */
    public static final int ACCURACY_FINE = 49;

    /**
     * Horizontal accuracy value representing normal accuracy.
     */
    public static final int ACCURACY_NORMAL = 299;

    /**
     * Horizontal accuracy value representing coarse accuracy.
     */
    public static final int ACCURACY_COARSE = Integer.MAX_VALUE;

    /**
     * A constant that shows the horizontal accuracy is unknown.
     */
    public static final int ACCURACY_UNKNOWN = -1;

    // -------------------------------------------------------------------------
    // prefix
    // -------------------------------------------------------------------------

    /**
     * A constant that adds E or W if longitude is desired, and adds N or S if latitude is desired. With this prefix the number
     * itself is written without a sign, even for west longitude or south latitude.
     */
    public static final int PREFIX_DIRECTION = 0;

    /**
     * A constant that adds - if longitude or latitude is under 0.
     */
    public static final int PREFIX_SIGN = 1;

    // -------------------------------------------------------------------------
    // altitude
    // -------------------------------------------------------------------------

    /**
     * A constant which shows that the altitude is unknown
     */
    public static final int ALTITUDE_UNKNOWN = Integer.MIN_VALUE;

    // private members


    /**
     * Latitude
     */
    private Degree latitude_data;

    /**
     * Longitude
     */
    private Degree longitude_data;

    /**
     * Altitude
     */
    private int altitude_data;

    /**
     * Error of position information
     */
    private int accuracy_data;

    /**
     * Earth ellipsoid type (0: WGS84, 1: Tokyo)
     */
    private int datum_type;

    /**
     * Acquisition time of location information
     */
    private long timestamp_data;

    
    /**
     * Internal result codes of checkDegreeString. Callers throw on FORMAT_ERROR first, so a badly
     * formed string is reported as such even when the other coordinate is out of range.
     */
    private final int CHECK_OK       = 0;
    private final int FORMAT_ERROR   = 1;
    private final int LIMIT_OVER_ERROR  = 2;

    /**
     * These exact lowercase spellings are the only values accepted for the "geo" parameter, and
     * getPointOfInterestURL writes them back the same way.
     */
    private final String GEO_DATUM_WGS84   = "wgs84";
    private final String GEO_DATUM_TOKYO   = "tokyo";

    private final String URL_PREFIX_POS  = "pos";
    private final String URL_PREFIX_GEO  = "geo";
    private final String URL_PREFIX_ERROR = "X-acc";
    
    /**
     * X-acc levels. "1" maps to ACCURACY_COARSE, "2" to ACCURACY_NORMAL and "3" to ACCURACY_FINE,
     * both when parsing and when building a point of interest URL.
     */
    private final String ERROR_LEVEL_1 = "1";
    private final String ERROR_LEVEL_2 = "2";
    private final String ERROR_LEVEL_3 = "3";

    /**
     * Location information that holds vertex coordinates representing latitude and longitude
     * 
     * @param latitude
     *            Latitude
     * @param longitude
     *            Longitude
     */
    public Location(final Degree latitude, final Degree longitude)
    {
        // Defaults are datum 0 (WGS84), accuracy 0 and the current time. The altitude is marked
        // unknown.
        this(latitude, longitude, ALTITUDE_UNKNOWN, LocationProvider.DATUM_WGS84, System.currentTimeMillis(), 0);
    }

    /**
     * Location information that holds information representing latitude, longitude and accuracy
     * 
     * @param url
     *            Point of interest URL
     */
    public Location(final String url)
    {
        // Uses the current time as the timestamp. The datum and accuracy come from the URL's own
        // parameters.
        this(url, ALTITUDE_UNKNOWN, System.currentTimeMillis());
    }

    /**
     * Location information that holds latitude and longitude necessary to discover where the user is at present, information
     * necessary to discover what degree the accuracy of latitude and longitude is, altitude information, information necessary to
     * discover what Earth ellipsoid is used if datum is used, and information of the acquisition time of location information.
     * 
     * @param latitude
     *            Latitude
     * @param longitude
     *            Longitude
     * @param altitude
     *            Altitude
     * @param datum
     *            Earth ellipsoid type
     * @param timestamp
     *            Acquisition time of location information
     * @param accuracy
     *            Error of position information
     * @throws java.lang.NullPointerException
     *             If latitude or longitude is null
     * @throws java.lang.IllegalArgumentException
     *             If the datum is not 0 (WGS84) or 1 (Tokyo); if the accuracy is less than ACCURACY_UNKNOWN; if latitude &lt; -90
     *             or latitude &gt; 90; if longitude &lt; -180 or longitude &gt;= 180
     */
    public Location(final Degree latitude, final Degree longitude, final int altitude, final int datum, final long timestamp,
            final int accuracy)
    {

        // The null check comes first so that getFixedPointNumber below is never called on null.
        if ((latitude == null) || (longitude == null))
            throw new NullPointerException();

        // datum
        if (!(datum == LocationProvider.DATUM_WGS84) && !(datum == LocationProvider.DATUM_TOKYO))
        {
            throw new IllegalArgumentException("Invalid datum");
        }

        // horizontal accuracy
        if (accuracy <= -2)
        {
            // Only -1 (ACCURACY_UNKNOWN) is allowed below zero. Any value of -2 or less is
            // rejected.
            throw new IllegalArgumentException("Invalid horizontal accuracy");
        }

        // latitude
        if (Math.abs(latitude.getFixedPointNumber()) > (90L * 2147483648L))
        {
            throw new IllegalArgumentException("Latitude is out of range");
        }

        // longitude
        if (((longitude.getFixedPointNumber() < -(180L * 2147483648L))) ||
                (longitude.getFixedPointNumber() >= (180L * 2147483648L)))
        {
            throw new IllegalArgumentException("Longitude is out of range");
        }

        this.latitude_data = latitude;
        this.longitude_data = longitude;
        this.altitude_data = altitude;
        this.datum_type = datum;
        this.timestamp_data = timestamp;
        this.accuracy_data = accuracy;

    }

    /**
     * Location information that holds latitude and longitude necessary to discover where the user is at present, information
     * necessary to discover what degree the accuracy of latitude and longitude is, altitude information, information necessary to
     * discover what Earth ellipsoid is used if datum is used, and information of the acquisition time of location information.
     * 
     * @param stringLatitude
     *            Latitude
     * @param stringLongitude
     *            Longitude
     * @param altitude
     *            Altitude
     * @param datum
     *            Earth ellipsoid type
     * @param timestamp
     *            Acquisition time of location information
     * @param accuracy
     *            Error of position information
     * @throws java.lang.NullPointerException
     *             If latitude or longitude is null
     * @throws java.lang.IllegalArgumentException
     *             If the datum is not 0 (WGS84) or 1 (Tokyo); if the accuracy is less than ACCURACY_UNKNOWN; if stringLatitude or
     *             stringLongitude has a different format than the defined format; if latitude or longitude is out of range
     */
    public Location(final String stringLatitude, final String stringLongitude, final int altitude, final int datum,
            final long timestamp, final int accuracy)
    {
        if ((stringLatitude == null) || (stringLongitude == null))
            throw new NullPointerException();

        // datum
        if (!(datum == LocationProvider.DATUM_WGS84) && !(datum == LocationProvider.DATUM_TOKYO))
            throw new IllegalArgumentException("Invalid datum");

        int ret1 = CHECK_OK;
        int ret2 = CHECK_OK;

        // checkDegreeString stores latitude_data or longitude_data itself, and only when it
        // returns CHECK_OK. Both strings are parsed before any exception is thrown.
        ret1 = this.checkDegreeString(0/* 0:latitude */, 0, stringLatitude);
        ret2 = this.checkDegreeString(1/* 1:longitude */, 0, stringLongitude);

        if ((ret1 == FORMAT_ERROR) || (ret2 == FORMAT_ERROR))
            throw new IllegalArgumentException("Invalid latitude/longitude string");

        // horizontal accuracy
        if (accuracy <= -2)
        {
            throw new IllegalArgumentException("Invalid horizontal accuracy");
        }

        // check latitude string
        if (ret1 == LIMIT_OVER_ERROR)
        {
            throw new IllegalArgumentException("Latitude is out of range");
        }

        // check longitude string
        if (ret2 == LIMIT_OVER_ERROR)
        {
            throw new IllegalArgumentException("Longitude is out of range");
        }

        // Latitude and longitude are not assigned here, because checkDegreeString has already
        // stored them.
        this.altitude_data = altitude;
        this.datum_type = datum;
        this.timestamp_data = timestamp;
        this.accuracy_data = accuracy;
    }

    /**
     * Parses a latitude or longitude string and stores the resulting degree.
     * 
     * @return CHECK_OK, FORMAT_ERROR or LIMIT_OVER_ERROR
     */
    private int checkDegreeString(int _type/* 0:latitude, 1:longitude */, int url, String degreeString)
    {
        int fpn = 0;

        int count = 0;
        int dotno = 0;
       
        boolean dms = false;
        boolean hasDirection = false;
        boolean minus_char = false;

        /*
         * Count the "." characters; more than three is a format error.
         */
        while (((dotno = degreeString.indexOf('.', dotno)) != (-1)))
        {
            if (count > 2)
            {
                return FORMAT_ERROR;
            }
            dotno++;
            count++;
        }

        /* One dot: decimal degrees, three dots: degrees.minutes.seconds.fraction */
        switch (count)
        {
        case 1:

            dms = false;
            break;

        case 3:

            dms = true;

            break;
        default:

            return FORMAT_ERROR;

        }

        int dotno1 = degreeString.indexOf('.');

        if ((degreeString.charAt(0) == '\0') && (degreeString.charAt(1) != '.'))
            return FORMAT_ERROR;
        /*
         * A leading N/S/E/W gives the direction; otherwise the string may only contain digits, dots and a leading '-'.
         */
        switch (degreeString.charAt(0))
        {

        // Falls through on purpose. W and S set the minus flag, and all four letters mark the
        // string as having a direction prefix.
        case 'W':
            minus_char = true;
            /* no break */
        case 'S':
            minus_char = true;
            /* no break */
        case 'E':
        case 'N':
            hasDirection = true;
            /* 0:latitude,1:longitude */

            if ((((degreeString.charAt(0) == 'N') || (degreeString.charAt(0) == 'S')) && (_type != 0))
                    || (((degreeString.charAt(0) == 'E') || (degreeString.charAt(0) == 'W')) && (_type != 1)))
                return FORMAT_ERROR;
            // After a direction letter no '-' is allowed, so characterCheck is called with allowMinus set
            // to false.
            if (this.characterCheck(false, degreeString.substring(1)) == false)
                return FORMAT_ERROR;

            break;

        default:

            // Without a direction letter, a single leading '-' is allowed.
            if (this.characterCheck(true, degreeString.substring(0)) == false)
                return FORMAT_ERROR;
            minus_char = (degreeString.charAt(0) == '-');

        }
        
        Degree degree = null;

        if (dms == true)
        {
            String degreeText = null;
            if (hasDirection == true)
            {
                degreeText = degreeString.substring(1/* skip the direction letter */, dotno1);

                // The sign is put back in front of the degree digits, so the range checks below
                // see south and west as negative.
                if (minus_char == true)
                    degreeText = "-" + degreeText;
            }
            else
            {
                degreeText = degreeString.substring(0, dotno1);
            }
            int s = 0;
            try
            {
                s = Integer.parseInt(degreeText);
            }
            catch (Exception e)
            {
                // The characters are already limited to digits, so a parse failure here means the
                // number is too large. It is reported as out of range, not as a format error.
                return LIMIT_OVER_ERROR;

            }

            /* Verification of the minutes/seconds part */
            String resultdms = degreeString.substring(dotno1 + 1);

            // The text after the first dot must be "mm.ss.ff", 8 characters long. A 9-character
            // "mm.ss.fff" is allowed only when url is 1.
            if (((url == 0) && (resultdms.length() != 8)) ||
                    (url == 1) && (resultdms.length() != 8) && (resultdms.length() != 9))
                return FORMAT_ERROR;

            if ((resultdms.charAt(2) != '.') || (resultdms.charAt(5) != '.'))
                return FORMAT_ERROR;

            int minutes = 0;
            try
            {
                
                // The minutes must be in the range 0 to 59.
                minutes =  Integer.parseInt(resultdms.substring(0, 2));
                
                if ((minutes < 0) || (minutes >= 60))
                    return FORMAT_ERROR;

                /* Seconds are kept in thousandths; a two-digit fraction gets a trailing "0". */
                if (resultdms.length() == 8)
                    fpn = Integer.parseInt(resultdms.substring(3, 5) + resultdms.substring(6) + "0");
                else
                    fpn = Integer.parseInt(resultdms.substring(3, 5) + resultdms.substring(6));

                // 60000 thousandths is 60 seconds, so the seconds must stay below one minute.
                if ((fpn < 0) || (fpn >= 60000))
                    return FORMAT_ERROR;
            }
            catch (Exception e)
            {
                return FORMAT_ERROR;
            }

            if (_type == 0/* latitude */)
            {
                // Exactly ±90 degrees is valid only with zero minutes and seconds.
                if (((s > 90) || (s < -90)) || ((s == 90) && ((minutes != 0.0) || (fpn != 0.0))) ||
                        ((s == -90) && ((minutes != 0.0) || (fpn != 0.0))))
                    return LIMIT_OVER_ERROR;
            }
            else if (_type == 1/* longitude */)
            {
                // Longitude must be in [-180, 180). At -180 the minutes and seconds must be zero.
                if (((s >= 180) || (s < -180)) || ((s == -180) && ((minutes != 0.0) || (fpn != 0.0))))
                {
                    return LIMIT_OVER_ERROR;
                }
            }
            try
            {
                // Divides by 10 to get centiseconds, so a third fraction digit is truncated. For
                // example, 15253 becomes 1525.
                degree = new Degree(s, minutes, fpn / 10 /* to centiseconds */);
                // "-0" parses as 0, so within one degree of 0 the sign read is put on the whole.
                if (minus_char && (s == 0))
                    degree = new Degree(-degree.getFixedPointNumber());

            }
            catch (Exception e)
            {
                return LIMIT_OVER_ERROR;
            }

        }
        else
        {
            String degreeText = null;
            if (hasDirection == true)
            {
                degreeText = degreeString.substring(1, dotno1);

                if (minus_char == true)
                    degreeText = "-" + degreeText;
            }
            else
            {
                degreeText = degreeString.substring(0, dotno1);

            }
            /* The fraction must have six digits */
            String fractionText = degreeString.substring(dotno1 + 1);

            // Decimal degrees need exactly six fraction digits, so "35.5" is rejected and
            // "35.500000" is accepted.
            if (fractionText.length() != 6)
            {
                return FORMAT_ERROR;
            }

            int wholeDegrees = 0;

            try
            {
                wholeDegrees = Integer.parseInt(degreeText);
            }
            catch (Exception e)
            {
                return LIMIT_OVER_ERROR;
            }
            try
            {
                // The six digits parse to a value from 0 to 999999, in millionths of a degree.
                fpn = Integer.parseInt(degreeString.substring(dotno1 + 1));
            }
            catch (Exception e)
            {
                return FORMAT_ERROR;
            }

            if (_type == 0/* latitude */)
            {
                // Exactly ±90 degrees is valid only when the fraction is zero.
                if (((wholeDegrees > 90) || (wholeDegrees < -90) ||
                        (wholeDegrees == 90) && (fpn != 0)) ||
                        ((wholeDegrees == -90) && (fpn != 0)))
                {
                    return LIMIT_OVER_ERROR;
                }
            }
            else if (_type == 1/* longitude */)
            {
                if (((wholeDegrees >= 180) || (wholeDegrees < -180)) ||
                        ((wholeDegrees == -180) && (fpn != 0)))
                {
                    return LIMIT_OVER_ERROR;
                }
            }

            /*
             * Whole degrees in fixed point with 2^31 units per degree, plus the converted fraction.
             */
            long fixedPoint = wholeDegrees * 2147483648L +
                    getFixedDecimalPart(fpn, minus_char);

            try
            {
                // The degree is stored only after every check above has passed.
                degree = new Degree(fixedPoint);
            }
            catch (Exception e)
            {
                return LIMIT_OVER_ERROR;
            }
        }

        if (_type == 0/* latitude */)
            this.latitude_data = degree;
        else
            this.longitude_data = degree;

        return CHECK_OK;
    }

    /**
     * Converts millionths of a degree to units of 2^31 per degree, rounding up. For example, fpn=1
     * gives 2147483648/1000000 = 2147 with a remainder, so the result is 2148. fpn=500000 gives
     * exactly 1073741824. The result is negated for a direction letter S or W, or a leading '-'.
     */
    private long getFixedDecimalPart(int fpn, boolean minus_char)
    {

        /*
         * Converts a six-digit decimal fraction of a degree to fixed point with 2^31 units per degree, rounding up.
         */
        long def;

        // The product 2^31 * 999999 fits in a long, so this multiplication cannot overflow.
        def = (2147483648L * fpn) / 1000000L;

        if ((2147483648L * fpn - def * 1000000L) != 0L)
        {
            def++;
        }

        /* In case of the minus sign */
        if (minus_char == true)
        {
            def *= -1L;

        }
        return def;
    }

    /**
     * Returns true when text contains only digits, dots and, if allowMinus is true, a single '-' as its
     * first character. An empty string returns true.
     */
    private boolean characterCheck(boolean allowMinus, String text)
    {
        boolean ret = true;
        for (int i = 0; i < text.length(); i++)
        {
            switch (text.charAt(i))
            {
            default:

                ret = false;
                break;
            // When a '-' is allowed, it falls through to the digit cases and is accepted.
            case '-':
                if (!allowMinus || (i > 0))
                { /* A minus sign is only allowed as the leading character. */
                    ret = false;
                    break;
                }
                /* no break */
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '.':
                break;

            }

            if (ret == false)
                break;
        }

        return (ret);
    }

    /**
     * Location information that holds latitude and longitude necessary to discover where the user is at present, information
     * necessary to discover what degree the accuracy of latitude and longitude is, altitude information, information necessary to
     * discover what Earth ellipsoid is used if datum is used, and information of the acquisition time of location information.
     * The position is given as a point of interest URL.
     * 
     * @param stringLocation
     *            Point of Interest URL latitude / longitude
     * @param altitude
     *            Altitude
     * @param timestamp
     *            Acquisition time of location information
     * @throws java.lang.NullPointerException
     *             If the stringLocation is a null
     * @throws java.lang.IllegalArgumentException
     *             If stringLocation is not a valid point of interest URL
     */
    public Location(final String stringLocation, final int altitude, final long timestamp)
    {
        if (stringLocation == null)
            throw new NullPointerException();

        int sp = -1, ep = -1, poslen = 0;

        String lat, lng, query, value;
        lat = lng = query = value = null;

        int ret1 = CHECK_OK, ret2 = CHECK_OK, datum = 0;


        /* Use only the part after the question mark (?), which may appear once at most. */
        int bp = stringLocation.indexOf('?');

        // A second '?' makes the URL invalid. When there is none, bp is -1 and the search starts
        // at index 0.
        if (stringLocation.indexOf('?', bp + 1) != (-1))
            throw new IllegalArgumentException("Illegal point of interest URL");
        if (bp == -1)
            query = stringLocation;
        else
            query = stringLocation.substring(bp + 1);

        /* Acquisition of pos */
        poslen = URL_PREFIX_POS.length();

        sp = query.indexOf(URL_PREFIX_POS + "=");

        // The key must start the query or follow '&', so that text such as "xpos=" is not taken
        // for "pos=".
        if ((sp == -1) || ((sp != 0) && (query.charAt(sp - 1) != '&')))
            throw new IllegalArgumentException("Illegal point of interest URL");

        // The value runs up to the next '&', or to the end of the query. Only the last value is
        // trimmed.
        ep = query.indexOf('&', sp + poslen + 1);
        if (ep != (-1))
            value = query.substring(sp + poslen + 1, ep);
        else
            value = query.substring(sp + poslen + 1).trim();

        /* Acquisition of latitude and longitude */
        if (value.indexOf('E', 0) == (-1))
        {
            if (value.indexOf('W', 0) == (-1))
            {
                throw new IllegalArgumentException("Illegal point of interest URL");
            }
        }

        /*
         * The longitude starts at the first 'E', or at the first 'W' if there is no 'E'.
         */
        if (value.indexOf('E', 0) != (-1))
            bp = value.indexOf('E', 0);
        else
            bp = value.indexOf('W', 0);

        // Rejects a pos value with no latitude before the longitude letter.
        if (bp == 0)
            throw new IllegalArgumentException("Illegal point of interest URL");

        lat = value.substring(0, bp);

        // Parsed with url set to 1, which allows a three-digit fraction of seconds. Any error
        // code, including out of range, is reported as an invalid URL.
        ret1 = checkDegreeString(0/* 0:latitude */, 1, lat);
        lng = value.substring(bp);

        ret2 = checkDegreeString(1/* 1:longitude */, 1, lng);

        if ((ret1 != CHECK_OK) || (ret2 != CHECK_OK))
            throw new IllegalArgumentException("Illegal point of interest URL");

        /* Acquisition of geo */
        poslen = URL_PREFIX_GEO.length();

        sp = query.indexOf(URL_PREFIX_GEO + "=");

        if ((sp == -1) || ((sp != 0) && (query.charAt(sp - 1) != '&')))
            throw new IllegalArgumentException("Illegal point of interest URL");

        ep = query.indexOf('&', sp + poslen + 1);
        if (ep != (-1))
            value = query.substring(sp + poslen + 1, ep);
        else
            value = query.substring(sp + poslen + 1).trim();

        /* Compare whether the character string is tokyo datum or wgs84. */
        if (value.equals(GEO_DATUM_TOKYO))
        {
            datum = LocationProvider.DATUM_TOKYO;
        }
        else if (value.equals(GEO_DATUM_WGS84))
        {
            datum = LocationProvider.DATUM_WGS84;
        }
        else
            throw new IllegalArgumentException("Illegal point of interest URL");
        
        // The datum is assigned before X-acc is validated, but a later exception still discards
        // the object.
        this.datum_type = datum;

        /* Acquisition of X-acc */
        sp = query.indexOf(URL_PREFIX_ERROR + "=");

        poslen = URL_PREFIX_ERROR.length();

        // When X-acc is absent, the accuracy is set to unknown and no error is raised.
        if (sp == (-1))
        {
            this.accuracy_data = ACCURACY_UNKNOWN;
        }
        else
        {
            // X-acc must also start the query or follow '&'.
            if (!((sp == 0) || (query.charAt(sp - 1) == '&')))
                throw new IllegalArgumentException("Illegal point of interest URL");

            ep = query.indexOf('&', sp + poslen + 1);
            if (ep != (-1))
                value = query.substring(sp + poslen + 1, ep);
            else
                value = query.substring(sp + poslen + 1).trim();

            if (value.equals(ERROR_LEVEL_1))
                this.accuracy_data = ACCURACY_COARSE;
            else if (value.equals(ERROR_LEVEL_2))
                this.accuracy_data = ACCURACY_NORMAL;
            else if (value.equals(ERROR_LEVEL_3))
                this.accuracy_data = ACCURACY_FINE;
            else
                throw new IllegalArgumentException("Illegal point of interest URL");

        }

        // Altitude and timestamp come from the arguments, because the URL does not carry them.
        this.altitude_data = altitude;

        this.timestamp_data = timestamp;

    }

    /**
     * Acquire the time of location information
     * 
     * @return the Acquisition of location information
     */
    public long getTimestamp()
    {
        return (timestamp_data);
    }

    /**
     * Refer to the Earth ellipsoid type.
     * 
     * @return earth ellipsoid type (0: WGS84, 1: Tokyo)
     */
    public int getDatum()
    {
        return datum_type;
    }

    /**
     * Coordinate transformation between earth ellipsoid types. If the destination is the same Earth ellipsoid type, this object
     * itself is returned.
     * 
     * @param toDatum
     *            destination earth ellipsoid type (0: WGS84, 1: Tokyo)
     * @return the converted Location Object
     * @throws java.lang.IllegalArgumentException
     *             If the destination datum is neither 0 nor 1
     */
    public Location transform(final int toDatum)
    {

        Location loc = null;
        Degree ld = null;
        Degree td = null;

        int altitude = altitude_data;

        if (!(toDatum == LocationProvider.DATUM_WGS84) && !(toDatum == LocationProvider.DATUM_TOKYO))
        {
            throw new IllegalArgumentException("Invalid datum");
        }

        // When the datum already matches, this same object is returned without a copy.
        if (toDatum == this.datum_type)
        {
            loc = this;
        }
        else
        {
            /* Convert position information. */
            transform0(toDatum, this.latitude_data.getFixedPointNumber(),
                    this.longitude_data.getFixedPointNumber(), this.altitude_data);

            /*
             * Read back the converted latitude, longitude and altitude and build a new Location from them.
             */
            ld = new Degree(getLatitude0());
            td = new Degree(getLongitude0());
            // An unknown altitude stays unknown, instead of being replaced by a converted value.
            if (this.altitude_data == Location.ALTITUDE_UNKNOWN)
                altitude = ALTITUDE_UNKNOWN;
            else
                altitude = getAltitude0();

            // The new Location runs through the validating constructor, so a converted point
            // outside the ranges makes this throw IllegalArgumentException.
            loc = new Location(ld, td, altitude, toDatum, timestamp_data,
                    this.accuracy_data);
        }

        return (loc);
    }

    /**
     * Get latitude
     * 
     * @return Latitude
     */
    public Degree getLatitude()
    {
        return latitude_data;
    }

    /**
     * Set latitude
     * 
     * @param latitude
     *            Latitude
     * @throws java.lang.NullPointerException
     *             If latitude is null
     * @throws java.lang.IllegalArgumentException
     *             If latitude &lt; -90 or latitude &gt; 90
     */
    public void setLatitude(final Degree latitude)
    {

        if (latitude == null)
        {
            throw new NullPointerException();
        }
        /* Reject latitude out of range. */
        if (Math.abs(latitude.getFixedPointNumber()) > (90L * 2147483648L))
        {
            throw new IllegalArgumentException("Latitude is out of range");

        }
        
        this.latitude_data = latitude;
    }

    /**
     * Acquires latitude with a character string of the specified format.<BR>
     * 
     * <PRE>
     * mode 1: ddd.dddddd   --- decimal degrees with six fraction digits
     * mode 0: ddd.mm.ss.ss --- degrees, minutes, seconds and centiseconds
     * </PRE>
     * 
     * @param prefix
     *            PREFIX_SIGN or PREFIX_DIRECTION
     * @param mode
     *            Format (0: degrees/minutes/seconds, 1: decimal degrees)
     * @return Latitude character string
     * @throws java.lang.IllegalArgumentException
     *             If prefix or mode is not a valid value
     */
    public String getLatitudeString(final int prefix, final int mode)
    {
        long degree = 0;
        long frac = 0;
        long dms = 0;

        int degreeTmp;
        String degreesFMT = null;
        String degree_fgs = null;

        String dmsTmp = null;
        String minute = null;
        String seconds = null;
        String centiseconds = null;

        if ((prefix != PREFIX_SIGN) && (prefix != PREFIX_DIRECTION))
        {
            throw new IllegalArgumentException("Invalid prefix");
        }
        if ((mode != 0) && (mode != 1))
        {
            throw new IllegalArgumentException("Invalid unit");
        }

        /* Decimal degrees format */
        if (mode != 0)
        {
            boolean fg = false;

            fg = false;
            // The sign is handled separately and the absolute value is converted, so -0.5 degrees
            // prints as "-0.500000" or "S0.500000".
            frac = latitude_data.getFixedPointNumber();
            if (frac < 0)
            {
                fg = true;
                frac = Math.abs(frac);
            }
            degree = frac / 2147483648L;
            long after_fraction_point = frac - degree * 2147483648L;
            // The fraction is truncated, not rounded. For example, 1073741824 * 1000000 /
            // 2147483648 = 500000, and a value just below that prints as 499999.
            dms = (after_fraction_point * 1000000L)
                    / 2147483648L;

            if (prefix == PREFIX_SIGN)
            {
                degree_fgs = String.valueOf(degree);
                if (fg)
                    degree_fgs = "-" + degree_fgs;
            }
            else
            {
                degree_fgs = fg ? "S" + String.valueOf(degree) : "N" +
                    String.valueOf(degree);

            }

            dmsTmp = String.valueOf(dms);
            // Pads to six digits, so 5000 is written as "005000".
            while (dmsTmp.length() < 6)
            {
                dmsTmp = "0" + dmsTmp;
            }
            return (degree_fgs + "." + dmsTmp);
        }
        else
        {
            // The DMS parts come from Degree. Minutes, seconds and centiseconds are each padded to
            // two digits, so 3025 centiseconds prints as "30.25".
            degreeTmp = latitude_data.getDegreePart();

            // Within one degree of 0 the degree part is 0, so the sign comes from the fixed point.
            if (prefix == PREFIX_SIGN)
                degreesFMT = ((latitude_data.getFixedPointNumber() < 0) && (degreeTmp == 0) ? "-" : "") + degreeTmp;
            else
            {
                if (latitude_data.getFixedPointNumber() >= 0)
                {
                    degreesFMT = "N" + degreeTmp;
                }
                else
                {
                    degreesFMT = "S" + Math.abs(degreeTmp);
                }
            }

            minute = String.valueOf(latitude_data.getMinutePart());
            if (minute.length() == 1)
                minute = "0" + minute;

            seconds = (String.valueOf((latitude_data.getCentisecondPart()) / 100));
            if (seconds.length() == 1)
                seconds = "0" + seconds;

            centiseconds = (String.valueOf((latitude_data.getCentisecondPart()) % 100));
            if (centiseconds.length() == 1)
                centiseconds = "0" + centiseconds;

            return (degreesFMT + "." + minute + "." + seconds + "." + centiseconds);
        }

    }

    /**
     * Get longitude
     * 
     * @return Longitude
     */
    public Degree getLongitude()
    {
        return longitude_data;
    }

    /**
     * Set longitude
     * 
     * @param longitude
     *            Longitude
     * @throws java.lang.NullPointerException
     *             If longitude is null
     * @throws java.lang.IllegalArgumentException
     *             If longitude &lt; -180 or longitude &gt;= 180
     */
    public void setLongitude(final Degree longitude)
    {

        if (longitude == null)
        {
            throw new NullPointerException();
        }

        /* Reject longitude out of range. */
        if (((longitude.getFixedPointNumber() < -(180L * 2147483648L)) ||
                (longitude.getFixedPointNumber() >= (180L * 2147483648L))))
        {

            throw new IllegalArgumentException("Longitude is out of range");

        }

        this.longitude_data = longitude;

    }

    /**
     * Acquire longitude with the specified character string format.
     * 
     * <PRE>
     * mode 1: ddd.dddddd   --- decimal degrees with six fraction digits
     * mode 0: ddd.mm.ss.ss --- degrees, minutes, seconds and centiseconds
     * </PRE>
     * 
     * @param prefix
     *            PREFIX_SIGN or PREFIX_DIRECTION
     * @param mode
     *            Format (0: degrees/minutes/seconds, 1: decimal degrees)
     * @return Longitude character string
     * @throws java.lang.IllegalArgumentException
     *             If prefix or mode is not a valid value
     */
    public String getLongitudeString(final int prefix, final int mode)
    {
        long degree = 0;
        long frac = 0;
        long dms = 0;

        int degreeTmp;
        String degreesFMT = null;
        String degree_fgs = null;

        String dmsTmp = null;
        String minute = null;
        String seconds = null;
        String centiseconds = null;
        boolean fg = false;

        int dms_degree = 0;
        int dms_minute = 0;
        int dms_seconds = 0;

        if ((prefix != PREFIX_SIGN) && (prefix != PREFIX_DIRECTION))
        {
            throw new IllegalArgumentException("Invalid prefix");
        }
        if ((mode != 0) && (mode != 1))
        {
            throw new IllegalArgumentException("Invalid unit");
        }
        if (mode != 0)
        {
            /*
             * Exactly 180 degrees is written as west longitude.
             */
            fg = false;
            frac = longitude_data.getFixedPointNumber();
            // A stored value of exactly +180 is written as west, giving "W180.000000" or
            // "-180.000000".
            if (frac == (180L * 2147483648L))
            {
                frac *= -1L;
            }
            if (frac < 0)
            {
                fg = true;
                frac = Math.abs(frac);
            }
            degree = frac / 2147483648L;
            long after_fraction_point = frac - degree * 2147483648L;

            dms = (after_fraction_point * 1000000L)
                    / 2147483648L;

            if (prefix == PREFIX_SIGN)
            {
                degree_fgs = String.valueOf(degree);
                if (fg)
                    degree_fgs = "-" + degree_fgs;
            }
            else
            {
                degree_fgs = fg ? "W" + String.valueOf(degree) : "E" +
                    String.valueOf(degree);
            }

            dmsTmp = String.valueOf(dms);
            while (dmsTmp.length() < 6)
            {
                dmsTmp = "0" + dmsTmp;
            }

            /* Decimal degrees format */
            return (degree_fgs + "." + dmsTmp);
        }
        else
        {
            degreeTmp = longitude_data.getDegreePart();
            dms_degree = longitude_data.getDegreePart();
            dms_minute = longitude_data.getMinutePart();
            dms_seconds = longitude_data.getCentisecondPart();

            /*
             * Exactly 180 degrees is written as west longitude.
             */
            if ((dms_degree == 180) && (dms_minute == 0) && (dms_seconds == 0))
                degreeTmp *= -1;

            // Within one degree of 0 the degree part is 0, so the sign comes from the fixed point.
            if (prefix == PREFIX_SIGN)
                degreesFMT = ((longitude_data.getFixedPointNumber() < 0) && (degreeTmp == 0) ? "-" : "") + degreeTmp;
            else
            {
                if ((degreeTmp >= 0) && (longitude_data.getFixedPointNumber() >= 0))
                {
                    degreesFMT = "E" + degreeTmp;
                }
                else
                {
                    degreesFMT = "W" + Math.abs(degreeTmp);
                }
            }

            minute = String.valueOf(dms_minute);
            if (minute.length() == 1)
                minute = "0" + minute;

            // getCentisecondPart holds seconds * 100 plus centiseconds, so the value is split with
            // /100 and %100.
            seconds = (String.valueOf((dms_seconds) / 100));
            if (seconds.length() == 1)
                seconds = "0" + seconds;

            centiseconds = (String.valueOf((dms_seconds) % 100));
            if (centiseconds.length() == 1)
                centiseconds = "0" + centiseconds;

            /* DMS format */
            return (degreesFMT + "." + minute + "." + seconds + "." + centiseconds);
        }
    }

    /**
     * Get altitude information
     * 
     * @return altitude elevation of position information
     */
    public int getAltitude()
    {
        return altitude_data;
    }

    /**
     * Set altitude information
     * 
     * @param altitude
     *            Altitude
     */
    public void setAltitude(final int altitude)
    {
        this.altitude_data = altitude;
    }

    /**
     * Acquire the accuracy of position information
     * 
     * @return the accuracy width of position information
     */
    public int getAccuracy()
    {
        return (accuracy_data);
    }

    /**
     * Builds the point of interest URL parameters for this position.
     * 
     * @return point of interest URL parameters
     */
    public String getPointOfInterestURL()
    {

        String posParam = "pos=";
        String geoParam = "&geo=";
        String accuracyParam = "&X-acc=";
        String url = null;
        String datumName = null;

        String str_latitude, str_longitude;

        str_latitude = str_longitude = null;

        /* Take out latitude and longitude in DMS format with direction letters. */
        str_latitude = this.getLatitudeString(PREFIX_DIRECTION, 0);

        str_longitude = this.getLongitudeString(PREFIX_DIRECTION, 0);

        /* Form "pos=N##.##.##.##E###.##.##.##". */
        url = posParam + str_latitude + str_longitude;

        /*
         * "&geo=wgs84" or "&geo=tokyo" is appended.
         */
        switch (datum_type)
        {
        case LocationProvider.DATUM_TOKYO:

            datumName = GEO_DATUM_TOKYO;
            url = url + geoParam + datumName;
            break;

        case LocationProvider.DATUM_WGS84:

            datumName = GEO_DATUM_WGS84;
            url = url + geoParam + datumName;
            break;
        }

        if (accuracy_data != ACCURACY_UNKNOWN)
        {
            url = url + accuracyParam;

            /*
             * Accuracy level: 3 up to ACCURACY_FINE, 2 up to ACCURACY_NORMAL, otherwise 1.
             */
            if (accuracy_data <= ACCURACY_FINE /* 49 */)
                url = url + ERROR_LEVEL_3 /* "3" */;
            else if (accuracy_data <= ACCURACY_NORMAL)
                url = url + ERROR_LEVEL_2 /* "2" */;
            else
                url = url + ERROR_LEVEL_1 /* "1" */;

        } /* end if */

        return (url);

    }

    // -------------------------------------------------------------------------
    // native
    // -------------------------------------------------------------------------
    private native static void transform0(int datum, long lat, long lon, int altitude);

    private native static long getLatitude0();

    private native static long getLongitude0();

    private native static int getAltitude0();

}
