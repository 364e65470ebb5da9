package TimeUtilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The ways to show a time of day: the locale's own styles, or a fixed 12 or 24 hour layout.
 * A style is stored as the ordinal, so the order of the constants must not change.
 */
public enum TimeFormat
{
    /**
     * LOCALE_FULL to LOCALE_SHORT have a null pattern, and that null is what styleIsLocale()
     * tests.
     */
    LOCALE_FULL(DateFormat.FULL, null),
    LOCALE_LONG(DateFormat.LONG, null),
    LOCALE_MEDIUM(DateFormat.MEDIUM, null),
    LOCALE_SHORT(DateFormat.SHORT, null),
    /**
     * The fixed layouts pass 0 as the locale style. It is never read, because getTimeInstance uses
     * the pattern whenever one is set.
     */
    LONG_12HR(0, "h:mm:ss.SSS a"),
    MEDIUM_12HR(0, "h:mm:ss a"),
    SHORT_12HR(0, "h:mm a"),
    LONG_24HR(0, "HH:mm:ss.SSS"),
    MEDIUM_24HR(0, "HH:mm:ss"),
    SHORT_24HR(0, "HH:mm");

    private final int mLocaleStyle;
    private final String mPattern;

    private TimeFormat(int localeStyle, String pattern)
    {
        mLocaleStyle = localeStyle;
        mPattern = pattern;
    }

    /** @return True if this format is one of the locale's own. */
    public boolean styleIsLocale()
    {
        return mPattern == null;
    }

    /** @return True if the stored style (an ordinal) is one of the locale's own formats. */
    public static boolean styleIsLocale(int style)
    {
        // An out-of-range ordinal, such as -1 or 10, gives false instead of throwing.
        return style >= 0 && style < values().length && values()[style].styleIsLocale();
    }

    /** @return A new format for times in this style. */
    public DateFormat getTimeInstance()
    {
        // A new DateFormat is built on every call. DateFormat keeps mutable parse state, so one
        // instance should not be shared across threads.
        return styleIsLocale() ? DateFormat.getTimeInstance(mLocaleStyle) : new SimpleDateFormat(mPattern);
    }
}
