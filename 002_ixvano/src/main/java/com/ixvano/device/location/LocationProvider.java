package com.ixvano.device.location;

import com.ixvano.device.DeviceException;

/**
 * The LocationProvider class provides location information positioning services of a device.
 */
public final class LocationProvider {
    /**
     * WGS84 datum.
     */
    public static final int DATUM_WGS84 = 0x00;

    /**
     * Tokyo datum.
     */
    public static final int DATUM_TOKYO = 0x01;

    /**
     * Short expression, i.e. dd.dddddd.
     */
    public static final int UNIT_DEGREE = 0x01;

    /**
     * Long expression, i.e. ddmmss.ss.
     */
    public static final int UNIT_DMS = 0x00;

    private static native void checkPermission(byte[] nParam);

    /* Default timeout in seconds */
    private static final int DEFAULT_TIMEOUT = 30;

    /* Default unit */
    private static int preferredUnit = UNIT_DEGREE;
    /* Default datum */
    private static int preferredDatum = DATUM_WGS84;

    private int useDatumType = DATUM_WGS84;
    /**
     * Copied from the static preference when the object is built, so later preference changes do
     * not affect existing providers.
     */
    private int useUnitType = preferredUnit;
    private volatile boolean nowPositioning = false;
    private static volatile boolean useGPSResource = false;

    /**
     * Initializes a newly created LocationProvider object for use by the application.
     */
    LocationProvider() {
    }

    /**
     * Gets the LocationProvider.
     * 
     * @return LocationProvider object.
     */
    public static LocationProvider getLocationProvider() {
        String nsParam = new String("getLocationProveder");
        // Throws before any provider is created if the permission check fails.
        checkPermission(nsParam.getBytes());
        return new LocationProvider();
    }

    /**
     * Gets the current location of the device.
     * 
     * @return The Location object which contains specified location information.
     * @throws DeviceException
     *             Thrown if another method is executed in another thread, the location information is already obtained.
     * @throws LocationException
     *             An error was detected during execution of the method.
     */
    public Location getLocation() throws LocationException {
        return getLocation(DEFAULT_TIMEOUT);
    }

    /**
     * Gets the current location of the device.
     * 
     * @param nTimeout
     *            Determines the timeout value (in seconds) of a timeout for the method. Cannot be negative.
     * @return The Location object with location information.
     * @throws IllegalArgumentException
     *             If the timeout is negative.
     * @throws DeviceException
     *             Thrown if another method is executed in another thread, the location information is already obtained.
     * @throws LocationException
     *             An error was detected during execution of the method.
     */
    public Location getLocation(int nTimeout) throws LocationException {

        String strInfo = null;
        int[] nCommaPlaces = new int[5];
        String strLongitude = null, strLatitude = null;
        int type = DATUM_WGS84;
        int nAltitude = 0;
        int nAccuracy = 0;
        synchronized (LocationProvider.class) {
            if (nTimeout < 0) {
                throw new IllegalArgumentException("Timeout is negative");
            } else if (useGPSResource == true) {
                throw new DeviceException(DeviceException.BUSY_RESOURCE, "Already obtaining location information");
            }

            // Sets the flag in use to true.
            useGPSResource = true;
            nowPositioning = true;
        }

        // Obtain of location information and its interpretation
        strInfo = getLocation0(useDatumType, useUnitType, nTimeout);

        // Both flags are cleared before the reply is parsed, so a parse failure never leaves the
        // resource marked busy; an exception from getLocation0 itself skips this reset.
        nowPositioning = false;
        useGPSResource = false;

        // Success reply is split into six comma-separated fields, located by the five comma
        // positions; a reply with no comma is treated as a numeric error code instead.
        if ((nCommaPlaces[0] = strInfo.indexOf(',')) != -1) {
            for (int i = 1; i < nCommaPlaces.length; i++) {
                // If fewer than five commas exist, the missing positions become -1 and the
                // substring calls below throw StringIndexOutOfBoundsException, which is not
                // wrapped in LocationException.
                nCommaPlaces[i] = strInfo.indexOf(',', nCommaPlaces[i - 1] + 1);
            }

            // The leading field must be numeric; its value is not used
            Integer.parseInt(strInfo.substring(0, nCommaPlaces[0]));

            try {
                type = Integer.parseInt(strInfo.substring(nCommaPlaces[0] + 1, nCommaPlaces[1]));
            } catch (Exception e) {
                throw new LocationException(0, "Invalid data");
            }

            // Only the two supported datum codes, 0 and 1, are accepted; any other value means the
            // reply is malformed.
            if (type != DATUM_WGS84 && type != DATUM_TOKYO) {
                throw new LocationException(0, "Invalid data");
            }

            strLatitude = strInfo.substring(nCommaPlaces[1] + 1, nCommaPlaces[2]);
            strLongitude = strInfo.substring(nCommaPlaces[2] + 1, nCommaPlaces[3]);
            // Altitude is not carried in the reply, so Integer.MIN_VALUE is passed to Location in
            // every case.
            nAltitude = Location.ALTITUDE_UNKNOWN;

            // When the last comma ends the string, the accuracy field is empty and accuracy is
            // reported as -1 rather than parsed.
            if (nCommaPlaces[4] != (strInfo.length() - 1)) {
                int nAccuracyLevel = 0;

                try {
                    nAccuracyLevel = Integer.parseInt(strInfo.substring(nCommaPlaces[4] + 1));
                } catch (Exception e) {
                    throw new LocationException(0, "Invalid data");
                }

                // The device's accuracy level 1..3 maps to a distance bound: 1 gives
                // Integer.MAX_VALUE, 2 gives 299 and 3 gives 49; any other level is invalid data.
                switch (nAccuracyLevel) {
                case 1:
                    nAccuracy = Location.ACCURACY_COARSE;
                    break;
                case 2:
                    nAccuracy = Location.ACCURACY_NORMAL;
                    break;
                case 3:
                    nAccuracy = Location.ACCURACY_FINE;
                    break;
                default:
                    throw new LocationException(0, "Invalid data");
                }
            } else {
                nAccuracy = Location.ACCURACY_UNKNOWN;
            }
        } else {
            // Error processing
            switch (Integer.parseInt(strInfo)) {
            case 1:
                throw new LocationException(0, "Invalid data");
            case 2:
                throw new LocationException(1);
            case 3:
                throw new LocationException(2);
            case 4:
                throw new LocationException(3);
            case 5:
                throw new LocationException(4);
            case 6:
                throw new DeviceException(DeviceException.RACE_CONDITION);
            }
        }

        try {
            return new Location(strLatitude, strLongitude, nAltitude, type, System.currentTimeMillis(), nAccuracy);
        } catch (Exception e) {
            throw new LocationException(0, "Invalid data");
        }
    }

    /**
     * Suspends the getLocation process currently being executed.
     */
    public void interrupt() {
        // Only cancels when this instance has a request in progress; otherwise the call does
        // nothing.
        if (nowPositioning == true) {

            interrupt0();
        }
    }

    /**
     * Retrieves the location information.
     * 
     * @param type
     *            Datum type
     * @param form
     *            Information unit type
     * @param nTimeout
     *            Timeout in seconds
     * @return String result
     */
    private static native String getLocation0(int type, int form, int nTimeout);

    /**
     * Cancels the process.
     */
    private static native void interrupt0();

}
