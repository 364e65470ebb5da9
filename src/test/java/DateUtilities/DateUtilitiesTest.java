/*
 * Checks the date helpers of DateUtilities, DateExtractor and DateStringBuilder against values
 * built by the local date helper, so the expected and the parsed values are both in the default
 * time zone. Each test covers one group of helpers: DICOM date and time strings, seconds since
 * midnight, the program's date-plus-seconds format, DICOM ages, strings built from a Calendar, and
 * seconds since the epoch.
 */
package DateUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateUtilitiesTest {

    private static Date date(int year, int month, int day, int hour, int minute, int second) {
        // month is one-based here and shifted down by one for GregorianCalendar's zero-based
        // month, so 3 means March and 12 means December.
        return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
    }

    @Test
    void dicomDatesAndTimesParseAndBuild() throws ParseException {
        assertEquals(date(2021, 3, 7, 0, 0, 0), DateUtilities.getDate("20210307"));
        assertEquals(date(2021, 3, 7, 0, 0, 0), DateUtilities.getDate("2021.03.07"));
        // Month 13 is rejected with null rather than rolled into the next year, so the date parse
        // is not lenient.
        assertNull(DateUtilities.getDate("20211307"));
        // The fraction .123456 of a second becomes 123 milliseconds, with the digits past the
        // millisecond dropped, so the expected value adds 123 to the whole-second time.
        assertEquals(date(2021, 3, 7, 14, 5, 9).getTime() + 123, DateUtilities.getDate("20210307", "140509.123456").getTime());
        // An empty time string leaves the result at midnight, while an unparseable one (next
        // assertion) makes the whole result null.
        assertEquals(date(2021, 3, 7, 0, 0, 0), DateUtilities.getDate("20210307", ""));
        assertNull(DateUtilities.getDate("20210307", "bad"));
        assertEquals("20210307", DateUtilities.getDicomDateString(date(2021, 3, 7, 14, 5, 9)));
        assertEquals("140509", DateUtilities.getDicomTimeString(date(2021, 3, 7, 14, 5, 9)));
        assertEquals("2021-03-07", DateUtilities.formatIsoDate(DateUtilities.parseIsoDate("2021-03-07")));
        assertThrows(ParseException.class, () -> DateUtilities.parseIsoDate("07/03/2021"));
        assertEquals(date(2021, 3, 7, 14, 5, 9), DateUtilities.parseDateTime("20210307140509"));
    }

    @Test
    void secondsSinceMidnightComeFromDicomTimes() {
        // 22 hours, 11 minutes and 33 seconds give 22 × 3600 + 11 × 60 + 33 = 79893, returned as a
        // string.
        assertEquals("79893", DateExtractor.getSecondsSinceMidnight("221133", null));
    }

    @Test
    void programDatesParseWithSecondsSinceMidnight() {
        // 3725 seconds past midnight is 3600 + 120 + 5, that is 1:02:05 on the given day.
        assertEquals(date(2020, 1, 2, 1, 2, 5), DateUtilities.parseSyrobexDate("20200102", "3725"));
        // A date string too short to parse gives a value flagged as invalid rather than null; only
        // a null date string gives null.
        assertTrue(DateUtilities.isInvalidSyrobexDate(DateUtilities.parseSyrobexDate("2020", "")));
        assertNull(DateUtilities.parseSyrobexDate(null, ""));
    }

    @Test
    void agesUseTheLargestFittingUnit() {
        Date birth = date(2000, 5, 10, 0, 0, 0);
        // Ages count whole elapsed units as three digits plus a unit letter: twenty full years on
        // the birthday, nineteen one day before it, three months when less than a year has passed,
        // and days when less than a month has passed.
        assertEquals("020Y", DateUtilities.getDicomAge(birth, date(2020, 5, 10, 0, 0, 0)));
        assertEquals("019Y", DateUtilities.getDicomAge(birth, date(2020, 5, 9, 0, 0, 0)));
        assertEquals("003M", DateUtilities.getDicomAge("20000510", "20000815"));
        assertEquals("012D", DateUtilities.getDicomAge(birth, date(2000, 5, 22, 0, 0, 0)));
        assertTrue(DateUtilities.calculateAge(birth, date(2001, 1, 1, 0, 0, 0))
            .compareTo(DateUtilities.calculateAge(birth, date(2000, 6, 30, 0, 0, 0))) > 0);
    }

    @Test
    void dateStringsBuiltFromCalendars() {
        Calendar calendar = new GregorianCalendar(2019, Calendar.DECEMBER, 31, 23, 59, 58);
        assertEquals("20191231", DateStringBuilder.getYyyyMmDdFromCalendar(calendar));
        assertEquals("235958", DateStringBuilder.getHhMmSsFromCalendar(calendar));
        assertEquals("2019-12-31T23:59:58", DateUtilities.formatIsoDateTime(calendar.getTime()));
    }

    @Test
    void secondsSinceEpochAreTakenAsSeconds() {
        Date instant = date(2021, 3, 7, 14, 5, 9);
        assertEquals("20210307140509", DateStringBuilder.getYyyyMmDdHhMmSsFromSecondsSinceEpoch(instant.getTime() / 1000));
    }
}
