package mobileclient.talviro.com.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in minutes, the unit of absence durations and working hours.
 */
public class DateUtil {

    private static final long MINUTE_MS = 60 * 1000L;

    /**
     * @return date moved forward by the given number of minutes (backward when negative)
     */
    public static Date dateAdd(Date date, int minutes) {
        return new Date(date.getTime() + minutes * MINUTE_MS);
    }

    /**
     * @return whole minutes from earlier to later (negative when later is before earlier)
     */
    public static int dateDiff(Date later, Date earlier) {
        return (int) ((later.getTime() - earlier.getTime()) / MINUTE_MS);
    }

    /**
     * @return true when both dates fall on the same calendar day
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Turns an absence reason's default duration into minutes from now. A plain number is a
     * duration in minutes ("90" gives 90). A time of day "HH:mm" lasts until that time next
     * comes, so "00:00" is the end of the current day (at 22:30 it gives 90).
     *
     * @throws NumberFormatException if the value is neither
     */
    public static int processDefaultDuration(String defaultDuration) {
        String value = defaultDuration.trim();
        if (!value.contains(":")) {
            return Integer.parseInt(value);
        }
        String[] parts = value.split(":");
        int hour = Integer.parseInt(parts[0].trim());
        int minute = Integer.parseInt(parts[1].trim());

        Calendar now = Calendar.getInstance();
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, hour);
        end.set(Calendar.MINUTE, minute);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        if (!end.after(now)) {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dateDiff(end.getTime(), now.getTime());
    }
}
