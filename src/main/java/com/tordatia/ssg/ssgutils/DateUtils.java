/*
 * Static date and time helpers that work in the device's default time zone and keep no state,
 * creating a new Calendar or formatter on each call. They cover same-day and current-hour checks,
 * midnight and end-of-day bounds, the time left until the next full hour, formatting with the
 * day-month-year patterns, and a 15-day cutoff.
 */
package com.tordatia.ssg.ssgutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static final String DAY_FORMAT = "dd-MM-yyyy";
    public static final String DAY_HOUR_FORMAT = "dd-MM-yyyy HH:mm";

    /**
     * A fixed 86,400,000 ms, so it does not match a 23- or 25-hour daylight-saving day.
     */
    public static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
    public static final long HOUR_MILLIS = 1000 * 60 * 60;
    public static final String DAY_HOUR_ONLY_FORMAT = "dd-MM-yyyy HH";

    public static boolean isSameDay(Date date, Date currentDate){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        Calendar todayCalendar = Calendar.getInstance(TimeZone.getDefault());

        calendar.setTime(date);
        todayCalendar.setTime(currentDate);
        // Both day-of-year and year must match, so the same day of year in different years
        // compares unequal.
        return calendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR);
    }

    public static boolean isCurrentHour(long date) {
        // The calendar-day check is needed because the hour of day alone would also match that
        // hour on any other day.
        return isSameDay(new Date(date), new Date()) && getHourOfDay(date) == getHourOfDay(System.currentTimeMillis());
    }

    private static Date getNextHour() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(new Date());
        // Adding an hour and then zeroing minutes, seconds and millis gives the next boundary:
        // 14:37:12.500 becomes 15:00:00.000, and any time in the 23 o'clock hour rolls into the
        // next day.
        calendar.add(Calendar.HOUR, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Long getTimeToNextHourInMillis() {
        Date nextHour = getNextHour();
        Date currentDate = new Date();
        // Continuing the example, the result is 1,367,500 ms (22 min 47.5 s). The clock is read
        // again here after getNextHour, so the value can be a few ms short.
        return nextHour.getTime() - currentDate.getTime();
    }

    public static long getStartOfDayInMillis() {
        return getStartOfDayInMillis(System.currentTimeMillis());
    }

    public static long getStartOfDayInMillis(long date) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTime(new Date(date));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getEndOfDayInMillis(long date){
        // The next day's start, so that a 23- or 25-hour day ends at its own midnight.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(DateUtils.getStartOfDayInMillis(date));
        cal.add(Calendar.DATE, 1);
        return cal.getTimeInMillis() - 1;
    }

    public static boolean isValidDate(Date date) {
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        try{
            calendar.setTime(date);
            calendar.getTime();
            return true;
        }catch(Exception e){
            return false;
        }
    }

    public static boolean isToday(long date) {
        return android.text.format.DateUtils.isToday(date);
    }

    public static int getHourOfDay(long date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(new Date(date));
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String getDateString(long date) {
        return getDateString(date, DAY_FORMAT);
    }

    public static String getDateString(long date, String pattern) {
        Date result = new Date(date);
        // Uses the default locale and time zone. With DAY_FORMAT a day renders as a two-digit day,
        // a two-digit month and a four-digit year joined by dashes.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(result);
    }

    /**
     * @description get cutoff date of metadata tracking
     */
    public static long getMetadataCutoff(){
        Calendar calendar = Calendar.getInstance();
        // Moves back fifteen calendar days and then truncates to that day's local midnight.
        calendar.add(Calendar.DATE, -15);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
