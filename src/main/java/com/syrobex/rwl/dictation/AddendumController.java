package com.syrobex.rwl.dictation;

/**
 * Drives an addendum through its lifecycle; the transition methods move it between loading,
 * transferring, parked and done.
 */
public interface AddendumController
{
    void finishedLoadingDraft();

    void transitionToTransferring();

    /**
     * This is called when the addendum is actually started.
     */
    void startAddendum();

    void cancel();

    void setParked(boolean isParked);

    void transitionToDone();

    void transitionToTransferringDraft();

    /**
     * This does a "Start Addendum" request that returns draft data if there is any. The listener will be called
     * when the operation is completed.
     */
    void startAsynchronousAddendumRequest(DictationLockController.DictationIoFinishListener listener);

    void transitionToLongTermParked();
}
