package com.syrobex.datamodels.worklist.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class WorklistOrderUtilsTest {

    /**
     * Kept long so that -360 * DAY, about 31.1 billion milliseconds, does not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** 360 days back from a January date lands in January of the previous year, not two years back. */
    @Test
    void findsADateAlmostAYearBeforeAJanuaryDay() {
        Calendar start = new GregorianCalendar(2021, Calendar.JANUARY, 10, 11, 0);
        Calendar result = Calendar.getInstance();
        // 360 days before 10 January 2021 is 16 January 2020, since the span back to 10 January
        // 2020 is 366 days.
        result.setTime(WorklistOrderUtils.findDate(start.getTime(), -360 * DAY));
        assertEquals(2020, result.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, result.get(Calendar.MONTH));
    }
}
