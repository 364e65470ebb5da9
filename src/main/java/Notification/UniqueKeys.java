/*
 * Builds time strings at hour, ten-minute and minute precision from either the system clock or a
 * fixed time.
 */
package Notification;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UniqueKeys {

    /**
     * SimpleDateFormat is not thread-safe, which is why every public method that uses these shared
     * formatters is synchronized.
     */
    private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH");
    private static final SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

    /**
     * A value of -1 means "use the current clock". Any other value is taken as epoch milliseconds
     * and fixes the time used.
     */
    public static long mCurrentTime = -1;

    public static synchronized String getCurrentHour() {
        Date date = getDate();
        return HOUR_FORMAT.format(date);
    }

    public static synchronized String getTensOfMinutes() {
        Date date = getDate();
        String result = MINUTE_FORMAT.format(date);
        // Replaces the last minute digit with 0, so 47 minutes becomes 40 and all times within the
        // same ten minutes give one string.
        return result.substring(0, result.length() - 1) + "0";
    }

    public static synchronized String getMinutes() {
        Date date = getDate();
        return MINUTE_FORMAT.format(date);
    }

    private static Date getDate() {
        Date date = (mCurrentTime == -1) ? new Date() : new Date(mCurrentTime);
        return date;
    }

}
