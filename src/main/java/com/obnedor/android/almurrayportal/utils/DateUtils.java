package com.obnedor.android.almurrayportal.utils;

import java.text.DateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Date and time of the given epoch milliseconds, short form, in the device's locale.
     */
    public static String formatDateTime(long timeInMillis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(timeInMillis));
    }
}
