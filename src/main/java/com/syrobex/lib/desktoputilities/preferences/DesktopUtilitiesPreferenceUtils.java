package com.syrobex.lib.desktoputilities.preferences;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.preferences.NullPreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Map;
import java.util.Set;

public class DesktopUtilitiesPreferenceUtils {

    public static final String QUICK_TEXT_MANAGER_NODE_NAME = "Manager Table";

    private static final String QUICK_TEXT_NODE_NAME = "Quick Text";

    public static final String QUICK_TEXT_SHORTCUT_CHARACTER_SEQUENCE_NODE = "Shortcut Character Sequences";

    public static final String EDITOR_SPELL_CHECK_NODE_NAME = "Editor spell check";

    public static final String EDITOR_SPELL_CHECK_ENABLED_KEY = "Spell check enabled";

    private DesktopUtilitiesPreferenceUtils() {
    }

    public static PreferenceNodeInterface getQuickTextPreferences(final PreferenceNodeInterface preference) {
        return preference.preferenceNodeInterface(QUICK_TEXT_NODE_NAME);
    }

    private static PreferenceNodeInterface getQuickTextShortcutPreferences(final PreferenceNodeInterface preference) {
        return getQuickTextPreferences(preference).preferenceNodeInterface(QUICK_TEXT_SHORTCUT_CHARACTER_SEQUENCE_NODE);
    }

    /**
     * Get whether spell checking in the editor is enabled in the user preferences.
     *
     * @param preference a preference node.
     * @return true if spell-checking is enabled, false otherwise.
     */
    public static boolean getSpellCheckEnabledPreference(final PreferenceNodeInterface preference) {
        // A null node reports disabled, even though the stored default is enabled.
        if (preference instanceof NullPreferenceNodeInterface) {
            return false;
        }

        final PreferenceNodeInterface prefs = preference.preferenceNodeInterface(EDITOR_SPELL_CHECK_NODE_NAME);
        // If the key has never been written, spell check counts as enabled.
        return prefs.getBoolean(EDITOR_SPELL_CHECK_ENABLED_KEY, true);
    }

    /**
     * Set whether spell checking in the editor is enabled.
     *
     * @param preference a preference node.
     * @param enabled whether spell checking should be enabled.
     */
    public static void setSpellCheckEnabledPreference(final PreferenceNodeInterface preference, final boolean enabled) {
        final PreferenceNodeInterface prefs = preference.preferenceNodeInterface(EDITOR_SPELL_CHECK_NODE_NAME);
        // The current effective value is passed as the third argument, next to the new value.
        prefs.putBoolean(EDITOR_SPELL_CHECK_ENABLED_KEY, enabled, getSpellCheckEnabledPreference(preference));
    }


    /**
     * Returns a Map where the indices are the unique id of Quick Text and the values are the character
     * sequences associated with that Quick Text
     *
     * @param texts Set of QuickText objects to find the shortcut character sequences for
     */
    @SuppressWarnings("unchecked")
    public static Map getQuickTextShortcutCharacterSequences(
            final PreferenceNodeInterface preference, final Set texts) {

        // The shortcuts are stored one level below the Quick Text node, keyed by each text's
        // unique id.
        PreferenceNodeInterface mmrPreferences = getQuickTextShortcutPreferences(preference);
        // Gets the default shortcuts which are used to assign shortcuts that haven't been set in preferences
        Map defaultShortcuts = QuickTextUtilities.generateDefaultShortCuts(texts);
        Map shortcutMap = Maps.newHashMap();
        for (Object mmrTextObj : texts) {
            // Every element must be a QuickText, or the cast throws.
            QuickText quickText = (QuickText)mmrTextObj;
            String id = QuickTextUtilities.getQuickTextUniqueId(quickText);

            // Get existing value of the shortcut and set default value if it doesn't exist
            String shortcut = mmrPreferences.get(id, (String)defaultShortcuts.get(id));
            // A text with no stored value and no default is mapped to null.
            shortcutMap.put(id, shortcut);
        }
        return shortcutMap;
    }

    /**
     * Quick lookup method to get the shortcut character sequence for a given QuickText
     *
     * @param sequences Map from #getQuickTextShortcutCharacterSequences
     * @param text Quick Text to find the shortcut character sequence for
     */
    @SuppressWarnings("unchecked")
    public static String getQuickTextShortcutCharacterSequence(final Map sequences, final QuickText text) {
        // This returns null for texts that were not in the set used to build the map.
        return (String)sequences.get(QuickTextUtilities.getQuickTextUniqueId(text));
    }

    /**
     * Method that puts a Preference of the shortcut character sequence into the preferences.
     *
     * @param shortcut Value to store in the Preferences
     * @param text Quick Text to setup Preferences for
     */
    public static void setQuickTextShortCutCharacterSequence(
            final PreferenceNodeInterface preference, final String shortcut, final QuickText text,
            final String defaultShortcuts) {

        PreferenceNodeInterface mmrPreferences = getQuickTextShortcutPreferences(preference);
        String id = QuickTextUtilities.getQuickTextUniqueId(text);
        // Get existing value of the shortcut and if it doesn't exist
        // set default value (the in text default value this method will override)
        mmrPreferences.put(id, shortcut, mmrPreferences.get(id, defaultShortcuts));
    }

    /**
     * Remove the preference storing the character sequence associated with a recently deleted quick text
     *
     * @param quickText the text to find the character sequence for
     */
    public static void removeQuickTextShortCutCharacterSequence(
            final PreferenceNodeInterface preference, final QuickText quickText) {
        // Call this after deletion, so a later text with the same id does not inherit the
        // shortcut.
        getQuickTextShortcutPreferences(preference).remove(QuickTextUtilities.getQuickTextUniqueId(quickText));
    }


    /**
     * Builds a map from the shortcut forms of the Quick Texts, which can be inserted by typing the shortcut form
     * on the keyboard, to the Quick Texts themselves.
     *
     * @param texts Set containing Quick Text objects
     */
    @SuppressWarnings("unchecked")
    public static ImmutableMap buildQuickTextMap(final Set texts, final PreferenceNodeInterface preference) {

        Map shortcutMap = getQuickTextShortcutCharacterSequences(preference, texts);
        return buildQuickTextMap(texts, shortcutMap);
    }

    /**
     * Helper method to construct the quick text map from a set of quick text
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static ImmutableMap buildQuickTextMap(final Set texts, final Map shortcutMap) {

        // ImmutableMap.builder throws on build if two texts share a shortcut, so duplicate
        // shortcuts fail the whole map.
        Builder mmrTextMap = ImmutableMap.builder();
        for (Object text : texts) {
            QuickText quickText = (QuickText)text;
            String shortcut = QuickTextUtilities.getQuickTextShortCut(quickText, shortcutMap);
            // Texts without a shortcut are left out, so they cannot be inserted by typing.
            if (shortcut != null) {
                mmrTextMap.put(shortcut, quickText);
            }
        }
        return mmrTextMap.build();
    }
}
