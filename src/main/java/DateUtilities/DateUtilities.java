package DateUtilities;

import java.util.Date;

/**
 * The date utilities of {@link DateUtilities_2}, and the dates that the program itself writes:
 * a date yyyyMMdd with the time as seconds since midnight, read through {@link DateExtractor}.
 */
public class DateUtilities extends DateUtilities_2
{
    protected DateUtilities()
    {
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
            if (secondsSinceMidnight != null && secondsSinceMidnight.length() > 0)
            {
                extractor.setSecondsSinceMidnightToParse(secondsSinceMidnight);
            }
            return extractor.getCalendar().getTime();
        }
        catch (RuntimeException e)
        {
            return DateExtractor.getInvalidDate();
        }
    }

    /** @return True if the date is the one that marks a date that did not parse. */
    public static boolean isInvalidSyrobexDate(Date date)
    {
        return DateExtractor.isDateInvalid(date);
    }
}
