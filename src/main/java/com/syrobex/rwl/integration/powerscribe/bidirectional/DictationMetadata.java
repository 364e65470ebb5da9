/*
 * Mutable record for one dictation. The workflow item is fixed at construction, while the state,
 * report id, read-only flag and addendum action are changed later through setters. No setter
 * validates its input.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeCommunicator;
import com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum;

import javax.swing.Action;

/**
 * What the worklist knows of one dictation open in PowerScribe: its order, its panel state, the
 * PowerScribe report (mroId) and whether that report was opened for viewing only.
 */
public class DictationMetadata {

    private final WorkflowItemId mAssociatedWorkflowItemId;
    private PowerScribeDictationStateEnum mState;
    /**
     * Starts at PowerscribeCommunicator.NO_REPORT_OPENED until setMroId is called, so comparing
     * against that constant tells whether a report has been recorded yet.
     */
    private int mMroId = PowerscribeCommunicator.NO_REPORT_OPENED;
    private boolean mReadOnly;
    /**
     * Stays null until setAddendumAction is called, so callers of getAddendumAction must handle
     * null.
     */
    private Action mAddendumAction;

    public DictationMetadata(WorkflowItemId associatedWorkflowItemId, PowerScribeDictationStateEnum state) {
        mAssociatedWorkflowItemId = associatedWorkflowItemId;
        mState = state;
    }

    public WorkflowItemId getAssociatedWorkflowItemId() {
        return mAssociatedWorkflowItemId;
    }

    public PowerScribeDictationStateEnum getState() {
        return mState;
    }

    public void setState(PowerScribeDictationStateEnum state) {
        mState = state;
    }

    public int getMroId() {
        return mMroId;
    }

    public void setMroId(int mroId) {
        mMroId = mroId;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    public Action getAddendumAction() {
        return mAddendumAction;
    }

    public void setAddendumAction(Action addendumAction) {
        mAddendumAction = addendumAction;
    }

    @Override
    public String toString() {
        // Example: mroId 42 with the read-only flag set prints as "DictationMetadata [<item>,
        // <state>, mroId=42, read-only]". The item and the state print through their own toString.
        return "DictationMetadata [" + mAssociatedWorkflowItemId + ", " + mState + ", mroId=" + mMroId
                + (mReadOnly ? ", read-only]" : "]");
    }
}
