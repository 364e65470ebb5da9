package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.WorklistDraft;

/**
 * Receives addendum state changes and exactly one of the two ioFinished calls per start request.
 */
public interface AddendumStateListener
{
    /**
     * Called whenever the addendum state changes.
     */
    void stateChanged(AddendumStateManager.AddendumState addendumState);

    /**
     * Dispatched on the event thread when the addendum was started and the server gave back draft data.
     */
    void ioFinished(WorklistDraft newlyAcquiredDraftData);

    /**
     * Dispatched on the event thread when the "start addendum" operation finished without any draft data from the
     * server, including when the operation failed.
     */
    void ioFinished();
}
