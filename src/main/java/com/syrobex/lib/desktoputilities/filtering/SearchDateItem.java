/*
 * Enumerates date-range choices for filters, each with an id string for storage and a display
 * label. getDate turns a choice into a cut-off Date relative to the TimeProvider's current time.
 * It does this by shifting a GregorianCalendar by a field and a negative amount, or it returns
 * null for choices with no single cut-off. resolveId maps a stored id back to its constant and
 * throws on any id it does not know.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DateUtilities.DateUtilities;

import TimeUtilities.TimeProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public enum SearchDateItem {
    ALL_DATES("ALL_DATES", "All Dates") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            // Null here means this choice carries no cut-off date; the study date converter treats
            // ALL_DATES as no restriction at all.
            return null;
        }
    },
    TODAY("TODAY", "Today") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            long timeStamp = timeProvider.getCurrentTime();
            // Takes the current instant from the provider and passes it to
            // DateUtilities.getTodayAt with all four time components set to zero.
            return DateUtilities.getTodayAt(new Date(timeStamp), 0, 0, 0, 0);
        }
    },
    LAST_TEN_YEARS("LAST_TEN_YEARS", "Last Ten years") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            // Moving by -10 on Calendar.YEAR keeps the month, day and time of day and lands ten
            // years earlier.
            return getDate(timeProvider, Calendar.YEAR, -10);
        }
    },
    LAST_FIVE_YEARS("LAST_FIVE_YEARS", "Last Five years") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.YEAR, -5);
        }
    },
    LAST_THREE_YEARS("LAST_THREE_YEARS", "Last Three years") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.YEAR, -3);
        }
    },
    LAST_TWO_YEARS("LAST_TWO_YEARS", "Last Two years") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.YEAR, -2);
        }
    },
    LAST_YEAR("LAST_YEAR", "Last year") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.YEAR, -1);
        }
    },
    OVER_30_DAYS("OVER_30_DAYS", "Over 30 Days") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            // This range needs an upper bound rather than a lower one, so it returns null and the
            // study date converter builds its term separately.
            return null;
        }
    },
    LAST_30_DAYS("LAST_30_DAYS", "Last 30 Days") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            // Adding to DAY_OF_YEAR carries into the year. For example, 30 days back from the 10th
            // day of a year lands in the previous December.
            return getDate(timeProvider, Calendar.DAY_OF_YEAR, -30);
        }
    },
    /**
     * The constant name starts with an underscore because a Java identifier cannot begin with a
     * digit; its id has no underscore.
     */
    _60_TO_90_DAYS("60_TO_90_DAYS", "60 to 90 Days") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            // A two-sided range cannot be a single date, so the study date converter builds both
            // bounds itself.
            return null;
        }
    },
    LAST_7_DAYS("LAST_7_DAYS", "Last 7 Days") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.DAY_OF_YEAR, -7);
        }
    },
    LAST_2_HOURS("LAST_2_HOURS", "Last 2 Hours") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            // Hour-based choices keep the current minutes and seconds. For example, -2 hours from
            // 14:35 gives 12:35.
            return getDate(timeProvider, Calendar.HOUR_OF_DAY, -2);
        }
    },
    LAST_6_HOURS("LAST_6_HOURS", "Last 6 Hours") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.HOUR_OF_DAY, -6);
        }
    },
    LAST_12_HOURS("LAST_12_HOURS", "Last 12 Hours") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.HOUR_OF_DAY, -12);
        }
    },
    LAST_24_HOURS("LAST_24_HOURS", "Last 24 Hours") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.HOUR_OF_DAY, -24);
        }
    },
    LAST_48_HOURS("LAST_48_HOURS", "Last 48 Hours") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.HOUR_OF_DAY, -48);
        }
    },
    /**
     * The id "BEFORE_18_YEARS" differs from the constant name, and resolveId only accepts the id.
     */
    UNDER_18_YEARS("BEFORE_18_YEARS", "Younger than 18 Years") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.YEAR, -18);
        }
    },
    OVER_18_YEARS("OVER_18_YEARS", "Older than 18 Years") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            return getDate(timeProvider, Calendar.YEAR, -18);
        }
    },
    ALL_AGES("ALL_AGES", "All Ages") {
        @Override
        public Date getDate(final TimeProvider timeProvider) {
            // Returns null, like ALL_DATES: no cut-off date.
            return null;
        }
    };

    private final String mLabel;
    /**
     * The id is the value written to preferences and looked up again by resolveId, kept separate
     * from the display label.
     */
    private final String mId;

    private SearchDateItem(final String id, final String label) {
        mId = id;
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getId() {
        return mId;
    }

    public abstract Date getDate(final TimeProvider timeProvider);

    /**
     * Converts a String to a SearchDateItem. The string is assumed to be
     * the id value of SearchDateItem enumeration.
     *
     * @param id the string to convert.
     * @return the SearchDateItem indicated by id.
     */
    public static SearchDateItem resolveId(final String id) {
        // Compares against getId(), not name(). So "BEFORE_18_YEARS" resolves to UNDER_18_YEARS,
        // while "UNDER_18_YEARS" throws. A null id matches nothing and also throws.
        for (SearchDateItem item : SearchDateItem.values()) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        throw new RuntimeException("\"" + id + "\" is unknown. It cannot be converted to a SearchDateItem.") {
        };
    }

    /**
     * Builds a fresh GregorianCalendar in the default time zone, sets it to the provider's current
     * time and adds the amount to the field. For example, (Calendar.YEAR, -5) gives the same
     * moment five years earlier.
     */
    public static Date getDate(final TimeProvider timeProvider, final int calendarField, final int amount) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeProvider.getCurrentTime());
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }
}
