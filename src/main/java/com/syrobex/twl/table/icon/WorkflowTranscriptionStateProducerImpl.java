/*
 * Builds the ordered matcher list once, bound to the given local state tracker, and answers each
 * findState call by scanning that list, so local state is read at lookup time rather than cached.
 */
package com.syrobex.twl.table.icon;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;

public class WorkflowTranscriptionStateProducerImpl implements WorkflowTranscriptionStateProducer {
    private final ImmutableList mMatchers;

    public WorkflowTranscriptionStateProducerImpl(LocalTranscriptionStateTracker aStateTracker) {
        mMatchers = WorkflowTranscriptionStateUtils.buildMatcherList(aStateTracker);
    }

    @Override
    public WorkflowTranscriptionState findState(TranscriptionistWorklistItem aItem) {
        return WorkflowTranscriptionStateUtils.findIconForItem(aItem, mMatchers);
    }

}
