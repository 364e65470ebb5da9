/*
 * Builds names and resolves child nodes for the transcriptionist worklist's stored preferences.
 * Under a root node there is a "Gui" node and a "Local Gui" node. The to-transcribe panel settings
 * sit below both of them, and the item record system settings sit below "Gui" only. Filter
 * settings live in a per-site node directly under the root rather than under either GUI node.
 * Filter entries inside that node are keyed by a fixed prefix plus the filter name. Suffix lengths
 * are checked so that a whole key never exceeds 80 characters.
 */
package com.syrobex.twl.preferences;

import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class TranscriptionistWorklistPreferenceUtils {

    private static final String ROAMING_GUI_NODE_NAME = "Gui";
    private static final String LOCAL_GUI_NODE_NAME = "Local Gui";
    private static final String TO_TRANSCRIBE_PANEL_NODE_NAME = "ToTranscribePanel";
    public static final String TWITEM_RECORD_SYSTEM_NODE_NAME = "Transcriptionist Worklist Item Record System";

    /**
     * Each pattern matches its node name followed by any characters, so a node named "Gui" plus
     * any suffix is covered by the first one.
     */
    public static final String PREFERENCES_ROAMING_GUI_REGEX = ROAMING_GUI_NODE_NAME + ".*";
    public static final String PREFERENCES_LOCAL_GUI_REGEX = LOCAL_GUI_NODE_NAME + ".*";

    public static final String TO_TRANSCRIBE_TABLE_PREFERENCE_KEY = "ToTranscribe Table";
    public static final String TO_TRANSCRIBE_FILTERS_NODE = "ToTranscribe Filters";
    public static final String FILTER_KEY_PREFIX = "Filter ";
    public static final String SELECTED_FILTERS_KEY = "Selected Filters";
    public static final String RECENT_FILTERS_KEY = "Recent Filters";
    public static final String LOCKED_FILTERS_KEY = "Locked Filters";
    public static final String FILTER_PANEL_DIVIDER_LOCATION_KEY = "Filter Panel Divider";

    public static PreferenceNodeInterface getRoamingTranscriptionSystemPreferences(PreferenceNodeInterface rootPrefs) {
        return getRoamingTranscriptionistWorklistGuiPreferences(rootPrefs).preferenceNodeInterface(TWITEM_RECORD_SYSTEM_NODE_NAME);
    }

    public static PreferenceNodeInterface getRoamingToTranscribePanelPreferences(PreferenceNodeInterface rootPrefs) {
        return getRoamingTranscriptionistWorklistGuiPreferences(rootPrefs).preferenceNodeInterface(TO_TRANSCRIBE_PANEL_NODE_NAME);
    }

    public static PreferenceNodeInterface getLocalToTranscribePanelPreferences(PreferenceNodeInterface rootPrefs) {
        return getLocalTranscriptionistWorklistGuiPreferences(rootPrefs).preferenceNodeInterface(TO_TRANSCRIBE_PANEL_NODE_NAME);
    }

    /**
     * Gets the saved Twl preferences for gui elements
     *
     * @param rootPrefs The root preferences node.
     * @return All the gui elements of the Twl
     */
    private static PreferenceNodeInterface getRoamingTranscriptionistWorklistGuiPreferences(
            PreferenceNodeInterface rootPrefs) {
        return rootPrefs.preferenceNodeInterface(ROAMING_GUI_NODE_NAME);
    }

    public static PreferenceNodeInterface getLocalTranscriptionistWorklistGuiPreferences(
            PreferenceNodeInterface rootPrefs) {
        return rootPrefs.preferenceNodeInterface(LOCAL_GUI_NODE_NAME);
    }

    /**
     * Example: site key "A1" gives "ToTranscribe Filters A1". A null key gives "ToTranscribe
     * Filters null" through string concatenation.
     */
    public static String getSiteFilterPreferencesNodeName(String siteKey) {
        return TO_TRANSCRIBE_FILTERS_NODE + " " + siteKey;
    }

    /**
     * For a filter named "Pending" the key is "Filter Pending". Keys built here are the ones
     * isFilterKey recognizes.
     */
    public static String getFilterKey(TableFilterDefinition filterDefinition) {
        return FILTER_KEY_PREFIX + filterDefinition.getName();
    }

    /**
     * A null suffix counts as length 0 and is therefore valid. Any other suffix may have at most
     * getMaxFilterKeySuffixLength characters.
     */
    public static boolean isValidFilterKeySuffix(String filterKeySuffix) {
        int keySuffixLength = filterKeySuffix != null ? filterKeySuffix.length() : 0;
        return keySuffixLength <= getMaxFilterKeySuffixLength();
    }

    /**
     * The prefix "Filter " has 7 characters, so a suffix may have up to 73, which keeps prefix
     * plus suffix within 80.
     */
    public static int getMaxFilterKeySuffixLength() {
        return 80 - FILTER_KEY_PREFIX.length();
    }
    
    /**
     * Unlike isValidFilterKeySuffix, this throws NullPointerException on a null key.
     */
    public static boolean isFilterKey(String key) {
        return key.startsWith(FILTER_KEY_PREFIX);
    }

    /**
     * Resolves the per-site filter node directly under the given root, not under either GUI node.
     */
    public static PreferenceNodeInterface filtersPreferenceNode(PreferenceNodeInterface rootPrefs, String siteKey) {
        String nodeName = getSiteFilterPreferencesNodeName(siteKey);
        return rootPrefs.preferenceNodeInterface(nodeName);
    }

}
