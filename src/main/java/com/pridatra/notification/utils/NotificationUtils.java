/*
 * Computes epoch milliseconds for the next occurrence of a wall-clock hour and minute in the
 * default time zone: today's time while it is still ahead, otherwise the same time tomorrow.
 * Example: at 21:30, asking for 9:00 gives a time already past today, so tomorrow at 9:00 is
 * returned. Seconds and milliseconds are zeroed.
 */
package com.pridatra.notification.utils;

import java.util.Calendar;

public class NotificationUtils {

    public static long getNextAlarmPushTime(int hour, int minutes) {
        long time = getTimeInMillisForHourMinute(hour, minutes);
        // A time equal to the current millisecond counts as today, since only strictly earlier
        // times move to tomorrow.
        if (time < System.currentTimeMillis()) {
            // Push the alert definitely tomorrow
            time = getTomorrowTimeInMillisForHourMinute(hour, minutes);
        }
        return time;
    }

    public static long getTimeInMillisForHourMinute(int hour, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getTomorrowTimeInMillisForHourMinute(int hour, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


}
