/*
 * Yields a display organization for an item from the first order's OrganizationCode. The code is
 * looked up in the site organization map, and the code itself is the fallback when no usable name
 * is mapped.
 */
package com.syrobex.twl.util.extractors;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils;

import java.util.Map;

public class OrganizationNameExtractor implements TranscriptionistWorklistItemComparableExtractor {

    private final Map mOrganizationCodeMap;

    public OrganizationNameExtractor(final Map organizationCodeMap) {
        mOrganizationCodeMap = organizationCodeMap;
    }

    @Override
    public Comparable extractValue(final TranscriptionistWorklistItem worklistItem) {
        final TranscriptionistOrderMetadata firstOrderMetadata =
            TranscriptionistWorklistItemUtils.getFirstOrderMetadata(worklistItem);
        final String organizationCode = (String) firstOrderMetadata
            .getProperty(TranscriptionistOrderMetadata.OrganizationCode);

        // No code on the first order gives null rather than a lookup.
        if (organizationCode == null) {
            return null;
        }

        final String organizationName = (String) mOrganizationCodeMap.get(organizationCode);
        // A missing or blank mapped name falls back to the raw code. With map {"RAD" ->
        // "Radiology"}, "RAD" gives "Radiology" while "ER" gives "ER".
        if (StringCheck.isStringBlank(organizationName)) {
            return organizationCode;
        }

        return organizationName;
    }
}
