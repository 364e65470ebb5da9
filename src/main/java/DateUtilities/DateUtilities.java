package DateUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses and builds the date and time strings of DICOM, ISO 8601 and HL7, and computes ages and
 * expiries, and reads the dates that the program itself writes: a date yyyyMMdd with the time as
 * seconds since midnight, through {@link DateExtractor}. A fresh format is made for each call,
 * since DateFormat is not thread-safe.
 */
public class DateUtilities
{
    private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    /** The DICOM time layouts, longest first: HHmmss.SSS, HHmmss, HHmm, HH, and with colons. */
    private static final String[] DICOM_TIME_PATTERNS = { "HHmmss.SSS", "HHmmss", "HHmm", "HH", "HH:mm:ss.SSS", "HH:mm:ss", "HH:mm" };

    /** The layouts that parseDateTime accepts, most specific first. */
    private static final String[] DATE_TIME_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMddHHmmss", "yyyyMMdd" };

    private DateUtilities()
    {
    }

    private static DateFormat format(String pattern)
    {
        // Locale.US keeps parsing and output independent of the default locale. Non-lenient
        // parsing rejects out-of-range fields, such as month 13, instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        return format;
    }

    /** Parses the whole text with the pattern, or gives null. */
    private static Date parse(String pattern, String text)
    {
        ParsePosition position = new ParsePosition(0);
        Date date = format(pattern).parse(text, position);
        // Requires the whole text to be used, so trailing text after a valid prefix gives null
        // rather than a date. The text must not be null.
        return position.getIndex() == text.length() && position.getErrorIndex() < 0 ? date : null;
    }

    /**
     * @return The DICOM date (yyyyMMdd, or the old yyyy.MM.dd) at midnight, or null if the text
     *  is null or no such date.
     */
    public static Date getDate(String dicomDate)
    {
        if (dicomDate == null)
        {
            return null;
        }
        // Trimmed because DICOM values are padded with trailing spaces.
        String text = dicomDate.trim();
        Date date = parse("yyyyMMdd", text);
        return date != null ? date : parse("yyyy.MM.dd", text);
    }

    /**
     * @return The DICOM date and time together; a null or empty time gives the date alone, a
     *  time that does not parse gives null.
     */
    public static Date getDate(String dicomDate, String dicomTime)
    {
        return getDate(getDate(dicomDate), dicomTime);
    }

    /**
     * @return The date's day at the DICOM time; a null or empty time gives the date alone, a time
     *  that does not parse gives null.
     */
    public static Date getDate(Date date, String dicomTime)
    {
        if (date == null || dicomTime == null || dicomTime.trim().length() == 0)
        {
            return date;
        }
        Date time = parseTime(dicomTime.trim());
        if (time == null)
        {
            return null;
        }
        // Both calendars use the default zone, so the hour fields carry over as they read.
        Calendar timeFields = Calendar.getInstance();
        timeFields.setTime(time);
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        result.set(Calendar.HOUR_OF_DAY, timeFields.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, timeFields.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, timeFields.get(Calendar.SECOND));
        result.set(Calendar.MILLISECOND, timeFields.get(Calendar.MILLISECOND));
        return result.getTime();
    }

    private static Date parseTime(String text)
    {
        // DICOM allows up to six fraction digits; milliseconds keep three.
        int dot = text.indexOf('.');
        // Cuts the fraction to three digits: "123456.789012" becomes "123456.789". A shorter
        // fraction is read by SSS as a count of milliseconds, so ".5" gives 5 ms, not 500.
        if (dot >= 0 && text.length() > dot + 4)
        {
            text = text.substring(0, dot + 4);
        }
        // The first layout that matches the whole text wins.
        for (int i = 0; i < DICOM_TIME_PATTERNS.length; i++)
        {
            Date time = parse(DICOM_TIME_PATTERNS[i], text);
            if (time != null)
            {
                return time;
            }
        }
        return null;
    }

    /**
     * @return The DICOM time (HHmmss, optionally with a fraction) on 1 January 1970.
     * @throws ParseException if the text is no DICOM time
     */
    public static Date parseDicomTime(String dicomTime) throws ParseException
    {
        // A null time gives a ParseException rather than a NullPointerException.
        Date time = dicomTime == null ? null : parseTime(dicomTime.trim());
        if (time == null)
        {
            throw new ParseException("Not a DICOM time: " + dicomTime, 0);
        }
        return time;
    }

    /** @return The date as a DICOM date, yyyyMMdd. */
    public static String getDicomDateString(Date date)
    {
        return format("yyyyMMdd").format(date);
    }

    /** @return The time of the date as a DICOM time, HHmmss. */
    public static String getDicomTimeString(Date date)
    {
        // Milliseconds are dropped.
        return format("HHmmss").format(date);
    }

    /** @return The date and time as HL7 writes them, yyyyMMddHHmmss. */
    public static String getHl7DateTime(Date date)
    {
        return format("yyyyMMddHHmmss").format(date);
    }

    /** @return The date as an ISO 8601 date, yyyy-MM-dd. */
    public static String formatIsoDate(Date date)
    {
        return format("yyyy-MM-dd").format(date);
    }

    /** @return The date and time as ISO 8601, yyyy-MM-dd'T'HH:mm:ss, in the default zone. */
    public static String formatIsoDateTime(Date date)
    {
        // No zone offset is written, so reading the text back depends on the reader's zone.
        return format("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    /**
     * @return The ISO 8601 date (yyyy-MM-dd) at midnight.
     * @throws ParseException if the text is no such date
     */
    public static Date parseIsoDate(String isoDate) throws ParseException
    {
        Date date = isoDate == null ? null : parse("yyyy-MM-dd", isoDate.trim());
        if (date == null)
        {
            throw new ParseException("Not an ISO date: " + isoDate, 0);
        }
        return date;
    }

    /**
     * @return The date and time in one of the ISO 8601 or DICOM layouts.
     * @throws ParseException if the text fits none of them
     */
    public static Date parseDateTime(String dateTime) throws ParseException
    {
        if (dateTime != null)
        {
            // Turns a trailing "Z" into "+0000" and "+01:00" into "+0100", the form the Z pattern
            // letter reads.
            String text = dateTime.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            // Because the whole text must match, "yyyy-MM-dd" does not accept a text that also
            // carries a time. That text reaches the longer layouts instead.
            for (int i = 0; i < DATE_TIME_PATTERNS.length; i++)
            {
                Date date = parse(DATE_TIME_PATTERNS[i], text);
                if (date != null)
                {
                    return date;
                }
            }
        }
        throw new ParseException("Not a date and time: " + dateTime, 0);
    }

    /** @return The date and time as shown to the user in GMT, yyyy-MM-dd HH:mm:ss. */
    public static String formatGmtDisplayDateTime(Date date)
    {
        DateFormat format = format("yyyy-MM-dd HH:mm:ss");
        // Set on this fresh format only, so the output does not depend on the default zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Moves a date read as GMT to the same wall clock time in the current time zone, by taking
     * off the current zone's offset. Each call moves it again; null stays null.
     */
    public static Calendar changeToCurrentTimeZone(Calendar calendar)
    {
        if (calendar == null)
        {
            return null;
        }
        long millis = calendar.getTimeInMillis();
        Calendar result = Calendar.getInstance();
        // Uses the offset at the given instant. With a default zone of +01:00, 12:00 GMT becomes
        // 11:00 GMT, which shows as 12:00 local.
        result.setTimeInMillis(millis - TimeZone.getDefault().getOffset(millis));
        return result;
    }

    /** @return The date's day at the given time of day. */
    public static Date getTodayAt(Date date, int hour, int minute, int second, int millisecond)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /** @return The whole days from then to now, counted by calendar day. */
    public static long daysElapsedSince(Date now, Date then)
    {
        // Both days are taken at noon, so a 23 or 25 hour day across a daylight saving change
        // still rounds to one day.
        long nowDay = getTodayAt(now, 12, 0, 0, 0).getTime();
        long thenDay = getTodayAt(then, 12, 0, 0, 0).getTime();
        return Math.round((double) (nowDay - thenDay) / MILLIS_PER_DAY);
    }

    /** @return The age on the date of someone born on the birth date. */
    public static DicomAgeString calculateAge(Date birthDate, Date date)
    {
        if (birthDate == null || date == null)
        {
            return null;
        }
        // Date comes first, so the days run from the birth date to the date. A birth date after
        // the date gives a negative count.
        return DicomAgeString.fromDays(daysElapsedSince(date, birthDate));
    }

    /** @return The DICOM age string for the age on the date of someone born on the birth date. */
    public static String getDicomAge(Date birthDate, Date date)
    {
        DicomAgeString age = calculateAge(birthDate, date);
        return age == null ? null : age.toString();
    }

    /** @return The DICOM age string for two DICOM dates. */
    public static String getDicomAge(String birthDate, String date)
    {
        // A date that does not parse becomes null, and so does the age.
        return getDicomAge(getDate(birthDate), getDate(date));
    }

    /**
     * @return True if the expiry lies from now to the given hours ahead; a null expiry never
     *  expires.
     */
    public static boolean isDateExpiring(long now, Date expiry, int hours)
    {
        if (expiry == null)
        {
            return false;
        }
        long left = expiry.getTime() - now;
        // The int hours multiply as long, so large hour counts do not overflow. Both ends are
        // inclusive, and a passed expiry gives false.
        return left >= 0 && left <= hours * MILLIS_PER_HOUR;
    }

    /** @return The whole hours from now to the expiry, negative once it has passed. */
    public static long getExpirationDateInHours(long now, Date expiry)
    {
        // Division truncates toward zero: 90 minutes left gives 1, 90 minutes past gives -1, and
        // the first hour past gives 0.
        return (expiry.getTime() - now) / MILLIS_PER_HOUR;
    }

    /**
     * @param date The date, yyyyMMdd or yyyyMMddhhmmss
     * @param secondsSinceMidnight The time of day as seconds since midnight, or empty for none
     * @return The date, {@link DateExtractor#getInvalidDate()} if it does not parse, or null for a
     *  null date.
     */
    public static Date parseSyrobexDate(String date, String secondsSinceMidnight)
    {
        if (date == null)
        {
            return null;
        }
        try
        {
            DateExtractor extractor = new DateExtractor();
            extractor.setDateToParse(date);
            // An empty time string means the date alone.
            if (secondsSinceMidnight != null && secondsSinceMidnight.length() > 0)
            {
                extractor.setSecondsSinceMidnightToParse(secondsSinceMidnight);
            }
            return extractor.getCalendar().getTime();
        }
        catch (RuntimeException e)
        {
            // Any RuntimeException gives the marker date, not null. Null is kept for a null date,
            // so callers must check isInvalidSyrobexDate.
            return DateExtractor.getInvalidDate();
        }
    }

    /** @return True if the date is the one that marks a date that did not parse. */
    public static boolean isInvalidSyrobexDate(Date date)
    {
        return DateExtractor.isDateInvalid(date);
    }
}
