/*
 * Formats a signed millisecond duration as short text of days, hours and minutes, such as "1 d 2 h
 * 5 min". A zero minute part at the end is left out, and durations under a minute become "< 1 min"
 * or "-1 min".
 */
package com.syrobex.rwl.util;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;

public final class DurationFormatter {

    public static String format(long durationMilliseconds) {
        // Each single-unit pattern gives the total in that unit, so hour2 and minute3 below are
        // remainders: 93,900,000 ms gives day 1, hour 26 and minute 1565, so hour2 is 2 and
        // minute3 is 5.
        int day = Integer.parseInt(DurationFormatUtils.formatDuration(durationMilliseconds, "d"));
        int minute = Integer.parseInt(DurationFormatUtils.formatDuration(durationMilliseconds, "m"));
        int hour = Integer.parseInt(DurationFormatUtils.formatDuration(durationMilliseconds, "H"));
        int day2 = Math.abs(day);
        int minute2 = Math.abs(minute);
        int hour2 = Math.abs(hour) - (24 * day2);
        int minute3 = minute2 - (60 * hour2) - (day2 * 24 * 60);

        String txt;
        // The branch is chosen from magnitudes, but the signed day, hour or minute is what gets
        // printed, so the leading figure keeps any minus sign.
        if (day2 > 0) {
            if (hour2 > 0) {
                txt = day + " d " + hour2 + " h " + appendValueNotZero(minute3, " min");
            } else if (minute3 > 0) {
                txt = day + " d " + hour2 + " h " + minute3 + " min";
            } else {
                txt = day + " d";
            }
        } else {
            if (hour2 > 0) {
                txt = hour + " h " + appendValueNotZero(minute3, " min");
            } else {
                if (durationMilliseconds < 0L && minute3 == 0) {
                    txt = "-1 min";
                } else {
                    if (minute3 > 0) {
                        txt = minute + " min";
                    } else {
                        txt = "< 1 min";
                    }
                }
            }
        }
        // Removes the trailing space left when appendValueNotZero returns an empty string, so "2 h
        // " becomes "2 h".
        return StringUtils.strip(txt);
    }

    private static String appendValueNotZero(int value, String suffix) {
        String result = "";
        if (value > 0) {
            result = (value + suffix);
        }
        return result;
    }
}
