package com.syrobex.lib.desktoputilities.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date formats of the worklist screens; no date gives an empty text.
 */
public class DateFormatter {

    /**
     * MMM is the month abbreviation in the default locale.
     */
    private static final String DATE_TIME_PATTERN = "MMM dd, yyyy HH:mm";
    private static final String DATE_TIME_SECONDS_PATTERN = "MMM dd, yyyy HH:mm:ss";
    /**
     * Fixed width and sorting as text sorts the dates, for table columns.
     */
    private static final String COLUMN_PATTERN = "yyyy/MM/dd HH:mm";

    private DateFormatter() {
    }

    /**
     * @param withSeconds whether the time shows its seconds
     */
    public static String formatDateTime(Date date, boolean withSeconds) {
        return format(date, withSeconds ? DATE_TIME_SECONDS_PATTERN : DATE_TIME_PATTERN);
    }

    public static String formatDateInColumns(Date date) {
        return format(date, COLUMN_PATTERN);
    }

    private static String format(Date date, String pattern) {
        // A new SimpleDateFormat on each call, because the class is not thread-safe. The default
        // locale and time zone apply.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
