/*
 * Supplies a worklist item's transcription owner as a sortable value: the owner's person name,
 * title-cased, or an empty string when no name is set. A separate static helper reads the owner's
 * user name.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

public final class LockOwnerExtractor implements TranscriptionistWorklistItemComparableExtractor {

    /**
     * An unassigned item gives "" rather than null, so it sorts with a plain string compare.
     */
    @Override
    public Comparable extractValue(final TranscriptionistWorklistItem item) {
        final WorklistPersonName personName = item.getProperty(TranscriptionistWorklistItem.TranscriptionOwnerPersonName);

        if (personName == null) {
            return "";
        }

        return ExtractorUtilities.toTitleCase(personName);
    }

    /**
     * Reads the owner's user name, not the person name used for sorting, and returns it as stored,
     * without the empty-string substitution or title-casing.
     */
    public static String extractOwnerUserName(final TranscriptionistWorklistItem item) {
        return item.getProperty(TranscriptionistWorklistItem.TranscriptionOwnerUserName);
    }
}
