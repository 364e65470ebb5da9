package com.syrobex.rwl.dictation.transfermanager;

import com.google.common.collect.ImmutableList;

/**
 * Receives progress events for converting one stored dictation.
 */
public interface ConversionListener {

    /**
     * Call when the conversion has started
     *
     * @param uniqueId String
     * @param workflowItemIds ImmutableList<WorkflowItemId>
     */
    void conversionStarted(String uniqueId, ImmutableList workflowItemIds);

    /**
     * Called before work begins, so a dictation state exists for every listed item.
     */
    void ensureDictationStateExists(ImmutableList workflowItemIds, boolean addendum, boolean linked);

    /**
     * Call when the conversion completed successfully
     * @param uniqueId String
     * @param data final TransferMetaData
     */
    void conversionCompleted(String uniqueId, TransferMetaData data);

    /**
     * Call when the conversion was cancelled
     * @param uniqueId String
     * @param workflowItemIds List<WorkflowItemId>
     * @param reason String
     * @param displayToUser boolean: Should the reason be displayed to the user
     */

    void conversionCancelled(String uniqueId, ImmutableList workflowItemIds, String reason, boolean displayToUser);
}
