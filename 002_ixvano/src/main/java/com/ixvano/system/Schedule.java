package com.ixvano.system;

import com.ixvano.util.ScheduleDate;

/** 
* Classes that handle appointments units.
*/
public final class Schedule {

    /**
     * Prohibition of generating class
     */
    private Schedule() {
    }

    /**
     * Gets the value that indicates which types of appointments can be handled. 
     * 
     * @return Value that shows the types that can be dealt with in the appointments. 0 indicates
     *          that no type can be handled.
     * @see #addEntry addEntry
     */
    public static int getSupportedTypes() {
        return getSupportedTypes0();
    }

    /** 
     * Adds an appointment.
     * 
     * @param name Appointment name data. May be null. If it is longer than 100 characters, the first 100 characters are used. 
     * @param eventDateTime Date and time of the appointment. If null, a default <code>ScheduleDate</code> of type 1 is used. 
     * @param precedesSelected true: pop up before the appointment date and time. false: pop up at the appointment date and time. 
     * @return true if the appointment was added, false if adding it failed.
     * @throws InterruptedOperationException If the operation is interrupted.
     * @see #getSupportedTypes getSupportedTypes
     */
    public static boolean addEntry(String name, ScheduleDate eventDateTime, boolean precedesSelected)
            throws InterruptedOperationException {
        int result;
        // if null was specified,use default time
        if (eventDateTime == null) {
            // A null date is replaced by a ScheduleDate built with type 1.
            eventDateTime = new ScheduleDate(1);
        }

        if (name == null) {
            result = addEntry0(null, eventDateTime, precedesSelected);
        }
        else { // longer than 100 characters
            // Cut at 100 characters; this is the value that MAX_DESCRIPTION_LENGTH names.
            if (name.length() > MAX_DESCRIPTION_LENGTH) {
                result = addEntry0(name.substring(0, MAX_DESCRIPTION_LENGTH).getBytes(), eventDateTime,
                        precedesSelected);
            }
            else {
                result = addEntry0(name.getBytes(), eventDateTime, precedesSelected);
            }
        }

        // Only -1 counts as failure; every other native result reports success.
        if (result == -1) {
            return false;
        }
        return true;
    }

    /**
     * 100(Maximum number of characters of schedule name)
     */
    private static final int MAX_DESCRIPTION_LENGTH = 100;

    /** 
     * 
     * @param name Subscription name 
     * @param eventDate Event's date 
     * @param precedesSel true:Pop up before the designated point false:Pop up at the pointed date and time. 
     */
    private static native int addEntry0(final byte[] name, final ScheduleDate eventDate,
            final boolean precedesSel);

    private static native int getSupportedTypes0();
}
