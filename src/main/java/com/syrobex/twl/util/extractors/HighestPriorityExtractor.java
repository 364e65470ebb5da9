/*
 * Yields an item's highest priority key, computed by
 * TranscriptionistWorklistItemUtils.getHighestPriorityKey against the priority map given at
 * construction.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;

import java.util.Map;

public class HighestPriorityExtractor implements TranscriptionistWorklistItemComparableExtractor {

    /**
     * Kept as passed in; changes to the caller's map show in later extractions.
     */
    private final Map mPriorityKeyMap;

    public HighestPriorityExtractor(final Map priorityKeyMap) {
        mPriorityKeyMap = priorityKeyMap;
    }

    @Override
    public WorklistPropertyKey extractValue(final TranscriptionistWorklistItem item) {
        return TranscriptionistWorklistItemUtils.getHighestPriorityKey(item, mPriorityKeyMap);
    }
}
