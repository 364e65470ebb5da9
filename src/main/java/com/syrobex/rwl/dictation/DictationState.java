/*
 * Defines the operations a dictation session's state exposes: starting dictation asynchronously or
 * synchronously, addenda, transferring, parking, finishing and cancelling. It gives access to the
 * underlying DictationLockController and a locking error handler.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.WorklistLockingErrorHandler;

public interface DictationState {

    void setWorklistLockingErrorHandler(WorklistLockingErrorHandler worklistLockingErrorHandler);

    DictationLockController getDictationLockController();

    boolean isAddendumStarted();

    void startAddendum();

    void transitionToDone();

    void cancel();

    void resumeTransferring(boolean closeOldReportWindows, boolean databaseManyToMany);

    void setParked(boolean parked);

    void transitionToTransferring();

    void transitionToTransferringDraft();

    void transitionToLongTermParked();

    void startDictation();

    DictationLockStatus startSynchronousDictation();

    void ensureDictationLockControllerExists();

    void finishLoadingDraft();

    void startAsynchronousAddendumRequest(DictationLockController.DictationIoFinishListener dictationIoFinishListener);

}
