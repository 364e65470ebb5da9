/*
 * Sort and display value for whether a worklist item is an addendum, returned as the Boolean from
 * isAddendum.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

public class AddendumStateExtractor implements TranscriptionistWorklistItemComparableExtractor {
    @Override
    public Boolean extractValue(final TranscriptionistWorklistItem item) {
        return item.isAddendum();
    }
}
