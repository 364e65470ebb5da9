/*
 * Yields the name of the item's server TranscriptionState as its comparable lock value.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

public class LockStateExtractor implements TranscriptionistWorklistItemComparableExtractor {

    @Override
    public Comparable extractValue(final TranscriptionistWorklistItem item) {
        final TranscriptionState transcriptionState = item.getProperty(TranscriptionistWorklistItem.TranscriptionState);

        if (transcriptionState == null) {
            // A missing state gives "", so unstated items still produce a non-null string value.
            return "";
        }

        return transcriptionState.getName();
    }
}
