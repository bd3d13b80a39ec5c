package com.talviro.mobileclient.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic for absences and conferences.
 */
public class DateUtil {

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whether now lies in [from, to]. A null end is an absence without end.
     */
    public static boolean isCurrentTimeBetween(Date from, Date to) {
        Date now = new Date();
        return !now.before(from) && (to == null || !now.after(to));
    }

    public static Date dateAdd(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * An absence reason's default duration in minutes. It is either a number of minutes
     * ("1440") or a time of day "HH:mm", which lasts until that time next comes ("00:00" = the
     * end of today). No duration (null or "") is 0.
     */
    public static int processDefaultDuration(String defaultDuration) {
        if (defaultDuration == null || defaultDuration.isEmpty())
            return 0;
        String[] time = defaultDuration.split(":");
        if (time.length == 1)
            return Integer.parseInt(time[0]);

        Calendar now = Calendar.getInstance();
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        end.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        if (!end.after(now))
            end.add(Calendar.DAY_OF_MONTH, 1);
        // Rounded up, so that now plus the duration, rounded down to the minute, is that time.
        long millis = end.getTimeInMillis() - now.getTimeInMillis();
        return (int) ((millis + 59999) / 60000);
    }

    /**
     * The end time cut to the whole minute. An end that is then not in the future (a duration of
     * 0) gives null: the absence has no end.
     */
    public static Date roundDownDate(Date date) {
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date rounded = calendar.getTime();
        return rounded.after(new Date()) ? rounded : null;
    }
}
