/*
 * Yields the tracker's local transcription state for the item's dictation id, so items can be
 * ordered by their local state.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;

public final class LocalStateExtractor implements TranscriptionistWorklistItemComparableExtractor {

    private final LocalTranscriptionStateTracker mTracker;

    public LocalStateExtractor(final LocalTranscriptionStateTracker tracker) {
        mTracker = tracker;
    }

    @Override
    public Comparable extractValue(final TranscriptionistWorklistItem item) {
        // The tracker's result is cast to Comparable; a dictation with no local state gives null.
        return (Comparable) mTracker.getLocalState(item.getDictationId());
    }
}
