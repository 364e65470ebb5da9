/*
 * Parses compact date-time strings (YYYYMMDD, YYYYMMDDhhmm, YYYYMMDDhhmmss with an optional
 * fraction) and seconds-since-midnight strings into integer fields. Static helpers do the
 * stateless work: extractFields and extractTimeSinceMidnight split strings into int arrays, and
 * the format methods turn Dates back into compact text. An instance keeps the last parsed fields,
 * with -1 marking unset ones; setDateToParse fills the date and the time, while
 * setSecondsSinceMidnightToParse replaces only the time. Calling setDateToParse after the seconds
 * setter wipes the time that setter stored, so the date must be set first when combining the two.
 */
package DateUtilities;

import StringUtilities.StringConverter;

import com.syrobex.lib.logging.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

// ---------------------------------------------------------------------
// DateExtractor - Extract a date from a String
// ---------------------------------------------------------------------
@SuppressWarnings("deprecation")
public class DateExtractor
{
    private static final String          mDebugKey = "DateExtractor";
    /**
     * Sentinel for a missing date: midnight on 1 January of year 1 in the default time zone,
     * created once so that isDateInvalid can compare against it and getInvalidDate can hand back
     * the same instance.
     */
    private static final Date            INVALID_DATE_TIME = new GregorianCalendar(1, Calendar.JANUARY, 1).getTime();

    // Extracted fields
    private int                          mYear         = -1;
    private int                          mMonth        = -1;
    private int                          mDay          = -1;
    private int                          mHour         = -1;
    private int                          mMinute       = -1;
    private int                          mSecond       = -1;
    private int                          mMillis       = -1;
    /**
     * True only when the last successful setDateToParse input was exactly 8 characters;
     * getDateString then leaves out the time part.
     */
    private boolean                      mOnlyDateSpecified = false;

    /**
     * Optional sink for parse failure messages; the no-argument constructor leaves it null.
     */
    private Debug                        mDebug        = null;


    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------
    public DateExtractor()
    {
    }


    // ---------------------------------------------------------------------
    // Constructor with Debug
    // ---------------------------------------------------------------------
    public DateExtractor(Debug debug)
    {
        this();
        mDebug = debug;
    }


    /**
     * Formats only the date part as yyyyMMdd, the same layout extractFields reads from the first
     * eight characters; a null Calendar returns null.
     */
    public static String getDate(final Calendar aDateTime)
    {
        if (aDateTime == null)
        {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not safe to share between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        return formatter.format(aDateTime.getTime());
    }



    public static String getDate(final Date aDateTime)
    {
        // Uses the same yyyyMMdd layout for a Date, formatted in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(aDateTime);
    }



    public static String getTime(final Date aDateTime)
    {
        // Hours use the 24-hour pattern HH, so 3 p.m. gives 15, followed by the minutes and
        // seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        return formatter.format(aDateTime);
    }



    // ---------------------------------------------------------------------
    // getDateTime - get the date as yyyymmddhhmmss
    // ---------------------------------------------------------------------
    public static String getDateTime(final Date aDateTime)
    {
        // Produces fourteen digits, the full form that extractFields and setDateToParse accept
        // back.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(aDateTime);
    }



    // ---------------------------------------------------------------------
    // extractFields - extract YYYYMMDDHHMMSS.12345 from dateTime to an int array
    // ---------------------------------------------------------------------
    public static int[] extractFields(String dateTime)
    {
        try
        {
            // A null input yields null rather than an exception, which setDateToParse relies on to
            // detect a missing date.
            if (dateTime == null)
            {
                return null;
            }
            // extract the date fields to an integer array
            // (the 12 character format without seconds gets "00" appended)
            if (dateTime.length() == 12)
            {
                dateTime += "00";
            }
            // Slots are year, month, day, hour, minute, second and fraction; Java zero-fills the
            // array, so an 8-character date leaves every time slot at 0.
            int[] dateInt = new int[7];
            // Length decides the layout: 14 or more characters (including a padded 12) parse the
            // time, exactly 8 parse only the date, and any other length, such as 10 or 13, is
            // rejected.
            if (dateTime.length() >= 14)
            {
                // Hour, minute and second sit at fixed offsets 8, 10 and 12, two digits each.
                dateInt[3] = Integer.parseInt(dateTime.substring(8, 10));  // hour
                dateInt[4] = Integer.parseInt(dateTime.substring(10, 12)); // min
                dateInt[5] = Integer.parseInt(dateTime.substring(12, 14)); // sec

                // The text after the period is parsed as a plain integer, so a trailing period
                // with no digits fails through the NumberFormatException handler.
                if ((dateTime.length() >= 15))
                {
                    // if there's a period
                    if (!dateTime.substring(14,15).equals("."))
                    {
                        throw new IllegalArgumentException("Inputs with more than 14 characters require a '.' " +
                            "to separate the fractional component of seconds. I got (" + dateTime + "), with length: "
                               + dateTime.length());
                    }

                    // fractional part, starting one character after the period
                    dateInt[6] = Integer.parseInt(dateTime.substring(15));  // msec
                }
            }
            else if (dateTime.length() != 8)
            {
                throw new IllegalArgumentException("Input should be 8, 12 or at least 14 characters " +
                    "in length. I got (" + dateTime + "), with length: " + dateTime.length());
            }

            // For every accepted length, the date digits come from the first eight characters.
            dateInt[0] = Integer.parseInt(dateTime.substring(0, 4));   // year
            dateInt[1] = Integer.parseInt(dateTime.substring(4, 6));   // month
            dateInt[2] = Integer.parseInt(dateTime.substring(6, 8));   // day

            return (dateInt);
        }
        catch (NumberFormatException e)
        {
            // Rethrow a new IllegalArgumentException, while stealing the stack trace.
            IllegalArgumentException ex = new IllegalArgumentException("Unable to parse input (" + dateTime
                    + ") with length: " + dateTime.length() + ". Got a NumberFormatException " + e);
            // Keeping the original stack trace makes the report point at the failed parseInt call
            // instead of this line.
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }



    // ---------------------------------------------------------------------
    // extractTimeSinceMidnight - extract time from a seconds since midnight to hours, minutes, seconds, milliseconds
    // ---------------------------------------------------------------------
    public static int[] extractTimeSinceMidnight(String secondsSinceMidnight)
    {
        double timeSinceMidnight = 0;

        try
        {
            // Text that is not a number returns null instead of throwing.
            timeSinceMidnight = Double.parseDouble(secondsSinceMidnight);
        }
        catch (NumberFormatException e)
        {
            // error converting
            return (null);
        }

        // extract the date fields to an integer array
        int[] dateInt = new int[4];

        // Each unit subtracts the larger units already taken and then truncates: 3723.5 gives 1
        // hour, 2 minutes, 3 seconds and 500 milliseconds.
        dateInt[0] = (int)(timeSinceMidnight/3600); // get hours
        dateInt[1] = (int)((timeSinceMidnight - (dateInt[0] * 3600))/60); // get minutes
        dateInt[2] = (int)(timeSinceMidnight - (dateInt[0] * 3600) - (dateInt[1]*60)); // get seconds
        dateInt[3] = (int)(1000 * (timeSinceMidnight - (dateInt[0] * 3600) - (dateInt[1]*60) - dateInt[2])); //get milliseconds

        return (dateInt);
    }



    // ---------------------------------------------------------------------
    // setDateToParse - set the date to parse
    // ---------------------------------------------------------------------
    public void setDateToParse(String dateYYYYMMDDhhmmss)
    {
        // initialize
        mSecond = -1;
        mMinute = -1;
        mHour   = -1;
        mDay    = -1;
        mMonth  = -1;
        mYear   = -1;
        // Milliseconds are set to 0, not -1, so once hour, minute and second are parsed,
        // getCalendar applies the time with a zero millisecond field.
        mMillis = 0;

        // extract all of the fields into an int array
        int[] dateFields = extractFields(dateYYYYMMDDhhmmss);
        // extractFields throws on a bad length or on non-digits, and the fields keep their reset
        // values when it does.
        if (dateFields != null)
        {
            mYear   = dateFields[0];
            mMonth  = dateFields[1];
            mDay    = dateFields[2];
            mHour   = dateFields[3];
            mMinute = dateFields[4];
            mSecond = dateFields[5];

            // check to see whether just a date was specified
            mOnlyDateSpecified = dateYYYYMMDDhhmmss.length() == 8;
        }
        else if (mDebug != null)
        {
            // Reached only for a null input and logged only when a Debug was supplied; the fields
            // stay unset.
            mDebug.print(mDebugKey,
                         "Unable to convert dateYYYYMMDDhhmmss String = [" +
                            dateYYYYMMDDhhmmss + "] into parsed date: YYYYMMDDhhmmss");
        }
    }



    // ---------------------------------------------------------------------
    // setSecondsSinceMidnightToParse - set time from seconds since midnight
    // ---------------------------------------------------------------------
    public void setSecondsSinceMidnightToParse(String secondsSinceMidnight)
    {
        // initialize
        mMillis = -1;
        mSecond = -1;
        mMinute = -1;
        mHour   = -1;

        // extract all of the fields into an int array
        int[] timeFields = extractTimeSinceMidnight(secondsSinceMidnight);
        // A successful parse fills all four time fields, mMillis included, which getCalendar needs
        // before it applies any time.
        if (timeFields != null)
        {
            mHour   = timeFields[0];
            mMinute = timeFields[1];
            mSecond = timeFields[2];
            mMillis = timeFields[3];
        }
        else
        {
            mDebug.print(mDebugKey,
                         "Unable to convert secondsSinceMidnight string = [" +
                            secondsSinceMidnight + "] into parsed time: hhmmss");
        }
    }



    // ---------------------------------------------------------------------
    // getCalendar - get the GregorianCalendar object for the parsed date
    // ---------------------------------------------------------------------
    public Calendar getCalendar()
    {
        // No calendar is built without a year, month and day; this is also the state after a
        // failed or null parse.
        if (mYear == -1 || mMonth == -1 || mDay == -1)
        {
            if (mDebug != null)
            {
                mDebug.print(mDebugKey, "mYear, mMonth, and mDay not set, unable to create GregorianCalendar");
            }
            return (null);
        }

        // The 1-based month is first mapped to Calendar's 0-based constants, so a month outside 1
        // to 12 throws IllegalArgumentException here.
        GregorianCalendar dateClass = new GregorianCalendar(
            mYear, getGregorianCalendarMonth(mMonth), mDay);

        // The time is applied only when all four time fields are set; otherwise the calendar stays
        // at midnight of the parsed day.
        if (mHour != -1 && mMinute != -1 && mSecond != -1 && mMillis != -1)
        {
            dateClass.set(GregorianCalendar.HOUR_OF_DAY, mHour);
            dateClass.set(GregorianCalendar.MINUTE, mMinute);
            dateClass.set(GregorianCalendar.SECOND, mSecond);
            dateClass.set(GregorianCalendar.MILLISECOND, mMillis);
        }

        return (dateClass);
    }



    // ---------------------------------------------------------------------
    // getYear - get the year
    // ---------------------------------------------------------------------
    public int getYear()
    {
        // Each getter returns -1 while its field is unset.
        return (mYear);
    }



    // ---------------------------------------------------------------------
    // getMonth - get the month (1 - 12)
    // ---------------------------------------------------------------------
    public int getMonth()
    {
        return (mMonth);
    }



    // ---------------------------------------------------------------------
    // getDay - get the day
    // ---------------------------------------------------------------------
    public int getDay()
    {
        return (mDay);
    }



    // ---------------------------------------------------------------------
    // getHour - get the hour
    // ---------------------------------------------------------------------
    public int getHour()
    {
        return (mHour);
    }



    // ---------------------------------------------------------------------
    // getMinute - get the minute
    // ---------------------------------------------------------------------
    public int getMinute()
    {
        return (mMinute);
    }



    // ---------------------------------------------------------------------
    // getSecond - get the second
    // ---------------------------------------------------------------------
    public int getSecond()
    {
        return (mSecond);
    }



    // ---------------------------------------------------------------------
    // getMillis - get the millisecond
    // ---------------------------------------------------------------------
    public int getMillis()
    {
        // Zero after setDateToParse, the truncated fraction after setSecondsSinceMidnightToParse,
        // and -1 if that parse failed.
        return (mMillis);
    }



    // ---------------------------------------------------------------------
    // getDateOnlyStringRaw - get the date without the time (YYYYMMDD)
    // ---------------------------------------------------------------------
    public String getDateOnlyStringRaw()
    {
        // Each field is passed to StringConverter.getPaddedString with '0' and width 2, and the
        // three results are joined with no separator.
        return (StringConverter.getPaddedString(new Integer(mYear).toString(), '0', 2) +
            StringConverter.getPaddedString(new Integer(mMonth).toString(), '0', 2) +
                StringConverter.getPaddedString(new Integer(mDay).toString(), '0', 2));
    }



    // ---------------------------------------------------------------------
    // getDateOnlyString - get the date without the time as a string
    // ---------------------------------------------------------------------
    public String getDateOnlyString()
    {
        // Uses the same fields and padding as the raw form, separated by slashes.
        return (StringConverter.getPaddedString(new Integer(mYear).toString(), '0', 2) + "/" +
            StringConverter.getPaddedString(new Integer(mMonth).toString(), '0', 2) + "/" +
            StringConverter.getPaddedString(new Integer(mDay).toString(), '0', 2));
    }



    // ---------------------------------------------------------------------
    // getTimeOnlyStringRaw - get the time without the date (hhmmss)
    // ---------------------------------------------------------------------
    public String getTimeOnlyStringRaw()
    {
        // Reads the hour, minute and second fields the same way; unset fields are passed in as -1.
        return (StringConverter.getPaddedString(new Integer(mHour).toString(), '0', 2) +
            StringConverter.getPaddedString(new Integer(mMinute).toString(), '0', 2) +
                StringConverter.getPaddedString(new Integer(mSecond).toString(), '0', 2));
    }



    // ---------------------------------------------------------------------
    // getTimeOnlyString - get the time without the date as a string
    // ---------------------------------------------------------------------
    public String getTimeOnlyString()
    {
        return (StringConverter.getPaddedString(new Integer(mHour).toString(), '0', 2) + ":" +
            StringConverter.getPaddedString(new Integer(mMinute).toString(), '0', 2) + ":" +
            StringConverter.getPaddedString(new Integer(mSecond).toString(), '0', 2));
    }



    // ---------------------------------------------------------------------
    // getDateString - get the date and time as a string
    // ---------------------------------------------------------------------
    public String getDateString()
    {
        // An 8-character input carries no time, so only the date is shown; every other accepted
        // input gets the date, a space, then the time.
        if (mOnlyDateSpecified)
        {
            return getDateOnlyString();
        }
        else
        {
            return getDateOnlyString() + " " + getTimeOnlyString();
        }
    }



    // ---------------------------------------------------------------------
    // getGregorianCalendarMonth - get the month for a GregorianCalendar (0 - 11)
    // ---------------------------------------------------------------------
    private int getGregorianCalendarMonth(int intUsualMonth)
    {
        // Converts the usual 1-based month to Calendar's 0-based constant, so 3 gives MARCH, which
        // is 2; any other value, such as 0 or 13, throws.
        if (intUsualMonth == 1)
        {
            return (GregorianCalendar.JANUARY);
        }
        else if (intUsualMonth == 2)
        {
            return (GregorianCalendar.FEBRUARY);
        }
        else if (intUsualMonth == 3)
        {
            return (GregorianCalendar.MARCH);
        }
        else if (intUsualMonth == 4)
        {
            return (GregorianCalendar.APRIL);
        }
        else if (intUsualMonth == 5)
        {
            return (GregorianCalendar.MAY);
        }
        else if (intUsualMonth == 6)
        {
            return (GregorianCalendar.JUNE);
        }
        else if (intUsualMonth == 7)
        {
            return (GregorianCalendar.JULY);
        }
        else if (intUsualMonth == 8)
        {
            return (GregorianCalendar.AUGUST);
        }
        else if (intUsualMonth == 9)
        {
            return (GregorianCalendar.SEPTEMBER);
        }
        else if (intUsualMonth == 10)
        {
            return (GregorianCalendar.OCTOBER);
        }
        else if (intUsualMonth == 11)
        {
            return (GregorianCalendar.NOVEMBER);
        }
        else if (intUsualMonth == 12)
        {
            return (GregorianCalendar.DECEMBER);
        }
        else
        {
            throw new IllegalArgumentException("Month should be a value between 1 and 12 but is " + intUsualMonth);
        }
    }



    /**
     * Return in string format the second since formatedTime since midnight.
     * @param formatedTime is the time as in HHMMSS format.
     *
     * @return a string representing the seconds value or empty string if the format was not recognized.
     *
     * Examples:
     * "221133" (22:11:33) -> 79893
     * "000000" (00:00:00) -> 0
     * "22113" -> ""
     * "ajs22" -> ""
     * null -> ""
     */
    public static String getSecondsSinceMidnight(String formatedTime, Debug debug)
    {
        // A null time is logged through the given Debug and answered with an empty string, the
        // same signal used for unparseable input.
        if (formatedTime == null)
        {
            debug.printError( "NULL String provided (expected a string formated as HHMMSS): returning empty String");
            return "";
        }
        try
        {
            // midnight parsed the same way serves as the reference point
            long beginTime = DateUtilities.parseDicomTime("000000.000").getTime();
            // Both times go through DateUtilities.parseDicomTime, so the accepted formats and the
            // ParseException for rejected input come from there.
            long fromMidnight = DateUtilities.parseDicomTime(formatedTime).getTime();

            // The difference in milliseconds is divided by 1000 and truncated; for 221133 that is
            // 22*3600 + 11*60 + 33 = 79893.
            return "" + (fromMidnight - beginTime) / 1000L;
        }
        catch (ParseException e)
        {
            debug.printError("Unable to get seconds from '" + formatedTime + "', " + e);
            return "";
        }
    }



    public static void testSecondsSinceMidnight(String formatedTime, String expected, boolean work)
    {
        // Runs one case through a stdout Debug; an empty result counts as failure, and work says
        // whether success was expected.
        String result = getSecondsSinceMidnight(formatedTime, new Debug("tester", "stdout", ""));

        if (result.equals(""))
        {
            if (work)
            {
                System.out.println("Input (" + formatedTime + ") should have worked but didn't.");
            }
            else
            {
                System.out.println("OK");
            }
        }
        else
        {
            if (work)
            {
                // A successful call must also match the expected value exactly as text.
                if (expected.equals(result))
                {
                    System.out.println("OK");
                }
                else
                {
                    System.out.println("ERROR: got (" + result + "), expected (" + expected + ") with input (" + formatedTime + ")");
                }
            }
            else
            {
                System.out.println("Input (" + formatedTime + ") should have not worked, but did with result: " + result);
            }
        }
    }



    public static boolean isDateInvalid(final Date aDate)
    {
        // Date equality compares the instant, so any Date at the sentinel's time counts as
        // invalid, not just the shared instance.
        return INVALID_DATE_TIME.equals(aDate);
    }



    public static Date getInvalidDate()
    {
        // Returns the shared sentinel, so callers that store it can later test it with
        // isDateInvalid.
        return INVALID_DATE_TIME;
    }



    public static void main(String[] args)
    {
        System.out.println("Testing....");
        // Covers a normal time, midnight, a five-digit input, non-digits and null, matching the
        // examples on getSecondsSinceMidnight.
        testSecondsSinceMidnight("221133",  "79893", true);
        testSecondsSinceMidnight("000000",  "0", true);
        testSecondsSinceMidnight("22113",   "",  false);
        testSecondsSinceMidnight("ajs22",   "",  false);
        testSecondsSinceMidnight(null,      "",  false);
    }
}
