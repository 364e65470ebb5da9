/*
 * Builds the worklist's site configuration from a control file. create first checks that the
 * required sections exist, then reads the priority codes into WorklistPropertyKey objects keyed by
 * code. It picks the key with ordering 1 as the stat priority, then reads the organization and
 * modality lookup maps, the search interval with a fallback, and the priority highlight color
 * maps. The result is held in final fields and returned unchanged by the getters. The priority,
 * organization and modality maps are wrapped unmodifiable before storage.
 */
package com.syrobex.twl.util;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringSplit;

import com.google.common.collect.Maps;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.desktoputilities.util.ControlFileUtils;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.logging.DebugManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultTranscriptionistWorklistSiteConfiguration implements TranscriptionistWorklistSiteConfiguration {

    /**
     * Used by create when the settings section has no periodicSearchIntervalMinutes entry.
     */
    public static final int DEFAULT_PERIODIC_SEARCH_INTERVAL = 5;

    // Control file sections
    private static final String SECTION_TRANSCRIPTIONIST_WORKLIST_SETTINGS = "TranscriptionistWorklistSettings";

    /**
     * Required section: validateControlData rejects a control file without it.
     */
    private static final String SECTION_TRANSCRIPTIONIST_WORKLIST_PRIORITY_CODES = "TranscriptionistWorklistPriorityCodes";

    /**
     * Optional section: parseOrganizationCodeList turns its absence into an empty map.
     */
    private static final String SECTION_TRANSCRIPTIONIST_WORKLIST_ORGANIZATION_CODE_LIST =
            "TranscriptionistWorklistOrganizationCodeList";

    private static final String SECTION_TRANSCRIPTIONIST_WORKLIST_MODALITY_LIST = "TranscriptionistWorklistModalityList";

    // Control file keys
    private static final String PERIODIC_SEARCH_INTERVAL_KEY = "periodicSearchIntervalMinutes";

    // validation references
    private static final List REQUIRED_CONTROL_FILE_SECTIONS = CollectionUtilities.finalList(
            SECTION_TRANSCRIPTIONIST_WORKLIST_PRIORITY_CODES, SECTION_TRANSCRIPTIONIST_WORKLIST_MODALITY_LIST);

    /**
     * Prefix passed to ControlFileUtils.extractPriorityColorMaps to find the theme sections.
     */
    private static final String TRANSCRIPTIONIST_PRIORITY_THEME_SECTION_PREFIX =
            "TranscriptionistWorklistPriorityTheme-";

    private final int mPeriodicSearchInterval;

    private final Map mPriorityCodeToHrString;

    private final Map mOrganizationCodeToHrString;

    private final Map mModalityToHrString;

    private final WorklistPropertyKey mStatCasePriority;

    /**
     * Stored exactly as extractPriorityColorMaps returns it, without an unmodifiable wrapper,
     * unlike the three lookup maps.
     */
    private final Map mPriorityHighlightColorMaps;

    /**
     * Private, so instances come only from create, after validation and parsing.
     */
    private DefaultTranscriptionistWorklistSiteConfiguration(final int periodicSearchInterval,
            final Map priorityCodeToHrString, final Map organizationCodeToHrString, final Map modalityToHrString,
            final WorklistPropertyKey statCasePriority, final Map priorityHighlightColorMaps) {
        mPeriodicSearchInterval = periodicSearchInterval;
        mPriorityCodeToHrString = priorityCodeToHrString;
        mOrganizationCodeToHrString = organizationCodeToHrString;
        mModalityToHrString = modalityToHrString;
        mStatCasePriority = statCasePriority;
        mPriorityHighlightColorMaps = priorityHighlightColorMaps;
    }

    public static DefaultTranscriptionistWorklistSiteConfiguration create(final ControlFile controlFile)
            throws ControlFileException {
        // Runs before any parsing so a missing required section fails as a ControlFileException
        // instead of yielding empty maps.
        validateControlData(controlFile);

        final Map priorityCodeToHrString = Collections.unmodifiableMap(parsePriorityList(controlFile));
        // Throws IllegalArgumentException when no priority has ordering 1. For example, a section
        // with only Priority_2 and Priority_3 makes create fail with this unchecked exception
        // rather than ControlFileException.
        final WorklistPropertyKey statCasePriority = findStatCasePriority(priorityCodeToHrString);
        final Map organizationCodeToHrString = Collections.unmodifiableMap(parseOrganizationCodeList(controlFile));
        final Map modalityToHrString = Collections.unmodifiableMap(parseModalityList(controlFile));
        final int periodicSearchInterval = controlFile.getInt(SECTION_TRANSCRIPTIONIST_WORKLIST_SETTINGS,
                PERIODIC_SEARCH_INTERVAL_KEY, DEFAULT_PERIODIC_SEARCH_INTERVAL);
        final Map priorityHighlightColorMaps =
                ControlFileUtils.extractPriorityColorMaps(controlFile, TRANSCRIPTIONIST_PRIORITY_THEME_SECTION_PREFIX);

        return new DefaultTranscriptionistWorklistSiteConfiguration(periodicSearchInterval, priorityCodeToHrString,
                organizationCodeToHrString, modalityToHrString, statCasePriority, priorityHighlightColorMaps);
    }

    private static void validateControlData(final ControlFile controlFile) throws ControlFileException {
        // The list is raw, so it is cast to iterate section names as Strings.
        for (final String requiredControlFileSection : (List<String>) REQUIRED_CONTROL_FILE_SECTIONS) {
            controlFile.requireSection(requiredControlFileSection);
        }
    }

    @Override
    public Map getPriorityKeyMap() {
        return mPriorityCodeToHrString;
    }

    @Override
    public WorklistPropertyKey getStatCasePriorityKey() {
        return mStatCasePriority;
    }

    @Override
    public Map getModalityMap() {
        return mModalityToHrString;
    }

    @Override
    public Map getOrganizationCodeMap() {
        return mOrganizationCodeToHrString;
    }

    @Override
    public int getPeriodicSearchInterval() {
        return mPeriodicSearchInterval;
    }

    @Override
    public Map getPriorityHighlightColorMaps() {
        return mPriorityHighlightColorMaps;
    }

    @SuppressWarnings("unchecked")
    private static Map parseOrganizationCodeList(final ControlFile controlFile) {
        final Map organizationCodeList = controlFile
                .GetSectionOrdered(SECTION_TRANSCRIPTIONIST_WORKLIST_ORGANIZATION_CODE_LIST);

        // An absent section comes back as null here. An empty mutable map is returned so create
        // can always wrap it.
        if (organizationCodeList == null) {
            return Maps.newHashMap();
        }

        return organizationCodeList;
    }

    @SuppressWarnings("unchecked")
    private static Map parseModalityList(final ControlFile controlFile) {
        final Map modalityList = controlFile.GetSectionOrdered(SECTION_TRANSCRIPTIONIST_WORKLIST_MODALITY_LIST);

        if (modalityList == null) {
            return Maps.newHashMap();
        }

        return modalityList;
    }

    private static Map parsePriorityList(final ControlFile controlFile) {
        // matches() needs the whole key to fit, so "Priority_1" yields ordering 1, while
        // "Priority_1a" or "priority_1" are skipped. The digits become the ordering.
        final Pattern pattern = Pattern.compile("^Priority_(\\d+)");
        // LinkedHashMap keeps the order in which codes are put, following the key order of
        // GetSectionOrdered.
        final Map priorityMap = new LinkedHashMap();

        if (controlFile == null) {
            return priorityMap;
        }

        final Map priorityKeys = controlFile.GetSectionOrdered(SECTION_TRANSCRIPTIONIST_WORKLIST_PRIORITY_CODES);

        if (priorityKeys == null) {
            return priorityMap;
        }

        // Keys that are not Priority_<digits> entries are silently ignored.
        for (final Object o : priorityKeys.keySet()) {
            final String key = (String) o;
            final Matcher matcher = pattern.matcher(key);
            if (!matcher.matches()) {
                continue;
            }

            final String priorityValue = controlFile.GetStringValue(SECTION_TRANSCRIPTIONIST_WORKLIST_PRIORITY_CODES,
                    key);

            // Blank values are skipped without a warning, unlike malformed ones.
            if (StringCheck.isStringBlank(priorityValue)) {
                continue;
            }

            // The value is "code|label": "S|Stat" under Priority_1 becomes key "S" mapped to
            // WorklistPropertyKey("S", "Stat", 1). A value without "|" logs a warning and is
            // skipped, and parts after the second are ignored.
            final List values = StringSplit.split(priorityValue, "|");
            if (values.size() < 2) {
                DebugManager.getDefault().printWarning("Invalid Priority Value: " + priorityValue);
                continue;
            }

            // A repeated code replaces the earlier key but keeps its original map position. Digits
            // beyond int range make new Integer throw NumberFormatException.
            priorityMap.put(values.get(0), new WorklistPropertyKey((String) values.get(0), (String) values.get(1),
                    new Integer(matcher.group(1))));
        }

        return priorityMap;
    }

    private static WorklistPropertyKey findStatCasePriority(final Map priorityKeyMap) {
        // Returns the first ordering-1 key in map iteration order.
        for (final Object o : priorityKeyMap.values()) {
            final WorklistPropertyKey propertyKey = (WorklistPropertyKey) o;
            if (propertyKey.getOrdering() == 1) {
                return propertyKey;
            }
        }

        throw new IllegalArgumentException("Priority key map does not contain a priority 1 key");
    }
}
