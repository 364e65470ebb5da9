package com.syrobex.lib.desktoputilities.filtering;

import java.util.prefs.Preferences;

public class TableFilterPreferenceUtils {
    public static final String FILTER_KEY_PREFIX = "Filter ";

    public static final String SELECTED_FILTERS_KEY = "Selected Filters";

    public static final String RECENT_FILTERS_KEY = "Recent Filters";

    public static final String LOCKED_FILTERS_KEY = "Locked Filters";

    /**
     * Retrieves the preference key for a given patient list filter.
     *
     * @param filterDefinition
     *            the filter definition for which to retrieve the preference key.
     * @return the preference key for the given filter definition.
     */
    public static String getFilterKey(final TableFilterDefinition filterDefinition) {
        // The key is the prefix plus the name. Preferences rejects keys longer than
        // MAX_KEY_LENGTH, so names must fit getMaxFilterKeySuffixLength.
        return FILTER_KEY_PREFIX + filterDefinition.getName();
    }

    /**
     * @param keySuffix
     *            the proposed key suffix.
     * @return returns true if the key suffix does not exceed the maximum key suffix length
     */
    public static boolean isValidFilterKeySuffix(final String keySuffix) {
        final int maxLength = getMaxFilterKeySuffixLength();
        // A null suffix counts as length 0 and is therefore valid.
        final int keySuffixLength = keySuffix != null ? keySuffix.length() : 0;
        final boolean valid = keySuffixLength <= maxLength;
        return valid;
    }

    public static int getMaxFilterKeySuffixLength() {
        // MAX_KEY_LENGTH is 80 and "Filter " is 7 characters, which leaves 73 for the name.
        return Preferences.MAX_KEY_LENGTH - FILTER_KEY_PREFIX.length();
    }

    public static boolean isFilterKey(final String key) {
        // A null key throws NullPointerException.
        return key.startsWith(FILTER_KEY_PREFIX);
    }
}
