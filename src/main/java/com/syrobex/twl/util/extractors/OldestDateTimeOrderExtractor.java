/*
 * Yields the oldest date an item holds for one procedure step property chosen at construction. The
 * search is delegated to the data-model TranscriptionistWorklistItemUtils.extractOldestDate, so
 * one class serves several date columns.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep.TranscriptionistProcedureStepProperty;
import com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils;

import java.util.Date;

public class OldestDateTimeOrderExtractor implements TranscriptionistWorklistItemComparableExtractor {

    /**
     * Which procedure step date is searched; fixed per instance.
     */
    private final TranscriptionistProcedureStepProperty mDateProperty;

    public OldestDateTimeOrderExtractor(final TranscriptionistProcedureStepProperty dateProperty) {
        mDateProperty = dateProperty;
    }

    @Override
    public Date extractValue(final TranscriptionistWorklistItem item) {
        return TranscriptionistWorklistItemUtils.extractOldestDate(item, mDateProperty);
    }
}
