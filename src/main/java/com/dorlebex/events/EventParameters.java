/*
 * Supplies the device's UTC offset, taken from the default TimeZone at the current instant so that
 * daylight saving time counts.
 */
package com.dorlebex.events;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Values sent with every event upload.
 */
public class EventParameters {

    /**
     * The device's current offset from UTC, as "+hh:mm" or "-hh:mm".
     */
    public static String getCurrentTimezoneOffset() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The offset in ms is turned into whole minutes; e.g. -210 minutes gives sign "-", 210/60
        // = 3 and 210%60 = 30, so "-03:30".
        return String.format(Locale.US, "%s%02d:%02d", offsetMinutes < 0 ? "-" : "+",
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
    }
}
