/*
 * Yields the item's DictationDate property directly as the value used to compare worklist items.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

import java.util.Date;

public class DictationDateExtractor implements TranscriptionistWorklistItemComparableExtractor {

    public Date extractValue(final TranscriptionistWorklistItem item) {
        return item.getProperty(TranscriptionistWorklistItem.DictationDate);
    }
}
