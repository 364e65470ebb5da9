/*
 * Parses and formats yyyy-MM-dd dates and millisecond timestamps on GMT calendars, and counts
 * whole calendar days between a date and now. Each call builds its own SimpleDateFormat, so no
 * formatter state is shared between calls or threads. Day comparisons go through daysBetween and
 * isSameDay, which compare year and day of year.
 */
package MelvaVo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility methods for dealing with Dates, Calendars and Timestamps, all in GMT.
 */
public class DateUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmssSSS";

    private static final String TIMEZONE_ID = "GMT";
    
    public static Date parseDate(String date) throws ParseException {
        final SimpleDateFormat dateFmt = new SimpleDateFormat(DATE_PATTERN);
        dateFmt.setCalendar(utcCalendar());
        return dateFmt.parse(date);
    }
    
    public static String formatDate(Date date) {
        final SimpleDateFormat dateFmt = new SimpleDateFormat(DATE_PATTERN);
        dateFmt.setCalendar(utcCalendar());
        return dateFmt.format(date);
    }
    
    public static String timestampNow() {
        final SimpleDateFormat ts = new SimpleDateFormat(TIMESTAMP_PATTERN);
        final Calendar c = utcCalendar();
        ts.setCalendar(c);

        return ts.format(c.getTime());
    }
    
    public static boolean isSameDayAsToday(String aDate) throws ParseException, IOException {

        final Calendar todayCal = utcCalendar();
        final Calendar aDateCal = utcCalendar();
        aDateCal.setTime(parseDate(aDate));

        return isSameDay(aDateCal, todayCal);
    }

    /**
     * A future date makes daysSince return -1, so such a date counts as older only when days is
     * below -1.
     */
    public static boolean isOlderThanDays(int days, String date) throws ParseException, IOException {
        long lastActivityAge = daysSince(date);
        return lastActivityAge > days;
    }
    
    public static long daysSince(String date) throws ParseException, IOException {
        return daysBetween(parseDate(date), utcCalendar().getTime());
    }
    
    /**
     * Steps a copy of the earlier calendar forward one day at a time until it lands on the same
     * GMT day as the later one or passes it. For example, an earlier value at midnight and a later
     * value at noon two days on give 2. Returns -1 when later is not after earlier.
     */
    private static long daysBetween(Date earlier, Date later) {
        final Calendar earlierCal = utcCalendar();
        earlierCal.setTime(earlier);
        final Calendar laterCal = utcCalendar();
        laterCal.setTime(later);

        if (laterCal.after(earlierCal)) {
            int days = 0;
            while (!isSameDay(earlierCal, laterCal) && laterCal.after(earlierCal)) {
                earlierCal.add(Calendar.DAY_OF_YEAR, 1);
                days++;
            }
            return days;
        } else {
            return -1;
        }
    }

    private static boolean isSameDay(Calendar earlierCal, Calendar laterCal) {
        // Year is compared as well because DAY_OF_YEAR repeats every year.
        return (earlierCal.get(Calendar.YEAR) == laterCal.get(Calendar.YEAR))
                && (earlierCal.get(Calendar.DAY_OF_YEAR) == laterCal.get(Calendar.DAY_OF_YEAR));
    }
    
    public static Calendar utcCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID));
    }
}
