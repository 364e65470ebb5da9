/*
 * Base for date formatters: subclasses supply the short, date and time forms, and formatParsed
 * turns a string into a Date before formatting it.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import StringUtilities.StringCheck;

import java.util.Date;

public abstract class DateTextFormatter {
    public abstract String formatShort(Date date);

    public abstract String formatDate(Date date);

    public abstract String formatTime(Date date);

    public String formatParsed(String str) {
        Date date = DateUtilities.getDate(str);
        if (date != null) {
            return formatDate(date);
        }
        // Reached only when getDate gave null; non-blank input is echoed, so "x" becomes "Invalid
        // date (x)".
        if (StringCheck.isStringBlank(str)) {
            return "Invalid date";
        }
        return "Invalid date (" + str + ")";
    }
}
