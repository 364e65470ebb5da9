/*
 * Pairs a text label with a workflow item id as an immutable value object, alongside three string
 * constants naming dictation results.
 */
package com.syrobex.rwl.integration.fileBased;

import com.syrobex.datamodels.worklist.WorkflowItemId;

public class DictationSystemMessage
{
    private final WorkflowItemId mItemId;
    private final String mLabel;

    public DictationSystemMessage(final String label, final WorkflowItemId workflowItemId)
    {
        this.mLabel = label;
        this.mItemId = workflowItemId;
    }

    /**
     * @return Returns the mItemId.
     */
    public WorkflowItemId getWorkflowItemId()
    {
        return mItemId;
    }

    /**
     * @return Returns the mLabel.
     */
    public String getLabel()
    {
        return mLabel;
    }

    /**
     * These are plain result-label constants; nothing in this class checks that a label passed to
     * the constructor is one of them.
     */
    public static final String RESULT_DICTATED = "Dictated";
    public static final String RESULT_SUSPENDED = "Suspended";
    public static final String RESULT_CANCELED = "Canceled";
}
