/*
 * Pairs each TimeFormat with a localized label for the appearance preferences. getUiString builds
 * the combo text from that label and the current time formatted by the wrapped format. getStyle
 * and getFromStyle convert to and from the wrapped format's ordinal. The two item methods split
 * the constants by whether their format reports a locale style.
 */
package MelvaVo;

import TimeUtilities.TimeFormat;

import com.syrobex.lib.guiutilities.localization.LocalizedObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * TimeFormatOption.  Wrap TimeFormat so we can track save
 * values vs. what is displayed in the UI.
 *
 * Locale defined instances ( TimeFormat.LOCALE_x ) appear
 * in the locale group.
 */
public enum TimeFormatOption implements
        LocalizedObject
{
    /**
     * Labels are looked up once, when the enum is initialised. The three 12-hour constants share
     * one label and the three 24-hour constants share another, so only the sample time in
     * getUiString tells them apart.
     */
    LOCALE_FULL( TimeFormat.LOCALE_FULL, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.Full.Label" ) ),
    LOCALE_LONG( TimeFormat.LOCALE_LONG, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.Long.Label" ) ),
    LOCALE_MEDIUM( TimeFormat.LOCALE_MEDIUM, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.Medium.Label" ) ),
    LOCALE_SHORT( TimeFormat.LOCALE_SHORT, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.Short.Label" ) ),
    LONG_12HR( TimeFormat.LONG_12HR, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.12Hour.Label" ) ),
    MEDIUM_12HR( TimeFormat.MEDIUM_12HR, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.12Hour.Label" ) ),
    SHORT_12HR( TimeFormat.SHORT_12HR, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.12Hour.Label" ) ),
    LONG_24HR( TimeFormat.LONG_24HR, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.24Hour.Label" ) ),
    MEDIUM_24HR( TimeFormat.MEDIUM_24HR, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.24Hour.Label" ) ),
    SHORT_24HR( TimeFormat.SHORT_24HR, PreferencesMessages.getMessage( "AppearancePreferencePane.TimeFormat.24Hour.Label" ) );

    private final TimeFormat m_timeFormat;
    private final String m_label;

    TimeFormatOption(
            TimeFormat timeFormat,
            String label
    )
    {
        m_timeFormat = timeFormat;
        m_label = label;
    }

    /**
     * output string displayed under the time format
     * label in the preference panel combos.
     * has the style label and a sample string.
     */
    @Override
    public String getUiString() {
        // The result is the label followed by a sample in square brackets. The sample uses the
        // moment of the call, so repeated calls can return different strings.
        return MessageFormat.format( "{0} [ {1} ]", m_label, m_timeFormat.getTimeInstance().format( new Date() ) );
    }

    public int getStyle() {
        // The style is the ordinal of the wrapped TimeFormat, not of this enum constant, and the
        // two orderings need not match.
        return m_timeFormat.ordinal();
    }

    public static TimeFormatOption[] getLocaleTimeFormatItems() {
        return getTimeFormatItems( true );
    }

    public static TimeFormatOption[] getCustomTimeFormatItems() {
        return getTimeFormatItems( false );
    }

    /**
     * @return corresponding time instance to the given
     * style ordinal ( style values are the enum instance ordinals )
     */
    public static TimeFormatOption getFromStyle( int style ) {
        // This stays null when no constant wraps a format with that ordinal, so an unknown style
        // yields null; the first match in declaration order wins.
        TimeFormatOption ans = null;

        for ( TimeFormatOption tfo : TimeFormatOption.values() ) {
            if ( tfo.m_timeFormat.ordinal() == style ) {
                ans = tfo;
                break;
            }
        }

        return ans;
    }

    private static TimeFormatOption[] getTimeFormatItems( boolean isLocale ) {
        ArrayList< TimeFormatOption > cache = new ArrayList< TimeFormatOption >();

        for ( TimeFormatOption tfo : TimeFormatOption.values() ) {
            // The result keeps declaration order, and every constant lands in exactly one of the
            // two lists depending on styleIsLocale.
            if ( tfo.m_timeFormat.styleIsLocale() == isLocale ) {
                cache.add( tfo );
            }
        }

        return cache.toArray( new TimeFormatOption[ 0 ] );
    }
}
