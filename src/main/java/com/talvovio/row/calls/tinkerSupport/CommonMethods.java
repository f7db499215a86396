package com.talvovio.row.calls.tinkerSupport;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CommonMethods {

    /**
     * Calendar days from the given date to today: 0 for today, 1 for yesterday.
     */
    public static int DateDiffValue(Calendar date) {
        Calendar day = startOfDay(date);
        Calendar today = startOfDay(Calendar.getInstance());
        // Rounded, so a day with a daylight-saving change still counts as one.
        return Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (float) TimeUnit.DAYS.toMillis(1));
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * The value in the given pattern: ("00", 5) gives "05".
     */
    public static String customFormat(String pattern, int value) {
        return new DecimalFormat(pattern).format(value);
    }
}
