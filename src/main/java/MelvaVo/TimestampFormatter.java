/*
 * Formats a timestamp as a bracketed log prefix. It shows only the time when the timestamp falls
 * on the current day and the full date and time otherwise. format compares the time against the
 * present through Calendar fields and chooses one of two SimpleDateFormat patterns.
 */
package MelvaVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimestampFormatter
{
    public static final String TIME_PATTERN = "[HH:mm:ss] ";

    public static final String DATE_TIME_PATTERN = "[MM/dd/yyyy HH:mm:ss] ";

    public static String format(Date time)
    {
        String pattern = patternFor(time, new Date());
        return new SimpleDateFormat(pattern).format(time);
    }

    private static String patternFor(Date time, Date now)
    {
        Calendar log = Calendar.getInstance();
        log.setTime(time);

        Calendar cur = Calendar.getInstance();
        cur.setTime(now);

        return patternFor(log, cur);
    }

    /**
     * Year, month and day of year are compared; any difference gives the date pattern, e.g. 23:59
     * yesterday shows the date while 00:05 today shows only the time.
     */
    public static String patternFor(Calendar log, Calendar cur)
    {
        // build the pattern
        if (differsInFields(log, cur, Calendar.YEAR,
            Calendar.MONTH, Calendar.DAY_OF_YEAR))
        {
            // Month/Day/Year
            return DATE_TIME_PATTERN;
        }
        else
        {
            // Hour/Minute/Second
            return TIME_PATTERN;
        }
    }

    private static boolean differsInFields(Calendar log, Calendar cur,
                                             int ... fields)
    {
        // Null arguments count as no difference, so the time-only pattern is chosen.
        if (fields == null || log == null || cur == null)
        {
            return false;
        }

        for (int field : fields)
        {
            int a = log.get(field);
            int b = cur.get(field);

            if (Math.abs(a - b) > 0)
            {
                return true;
            }
        }

        return false;
    }
}
