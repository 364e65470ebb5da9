/*
 * Transfer form of TranscriptionistQueryResult that holds the result items and the degraded flag.
 * readResolve turns these back into a TranscriptionistQueryResult.
 */
package com.syrobex.transcriptionistworklistservice.lib.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistQueryResult;

import java.util.List;

public class TranscriptionistQueryResultTransferObject1 {
    @SuppressWarnings({ "unchecked" })
    private List mItems;
    private boolean mDegradedMode;
    
    public TranscriptionistQueryResultTransferObject1() {
        
    }
    
    @SuppressWarnings({ "unchecked" })
    public TranscriptionistQueryResultTransferObject1(final TranscriptionistQueryResult aResult) {
        mDegradedMode = aResult.isDegraded();
        // Lists.newArrayList copies the items into a new list, so later changes to the source
        // result's list do not reach this object.
        mItems = Lists.newArrayList(aResult.getItems());
    }
    
    public TranscriptionistQueryResult readResolve() {
        // Passes mItems itself, not a copy, to the rebuilt result.
        return new TranscriptionistQueryResult(mItems, mDegradedMode);
    }
}
