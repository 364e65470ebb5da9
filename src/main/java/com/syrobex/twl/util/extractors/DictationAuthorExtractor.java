/*
 * Yields an item's dictation author name as a String, delegating to a TWItemPropertyExtractor
 * built on each call for that property.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

public class DictationAuthorExtractor implements TranscriptionistWorklistItemComparableExtractor {

    public String extractValue(final TranscriptionistWorklistItem item) {
        return (String) new TWItemPropertyExtractor(TranscriptionistWorklistItem.DictationAuthorPersonName)
            .extractValue(item);
    }
}
