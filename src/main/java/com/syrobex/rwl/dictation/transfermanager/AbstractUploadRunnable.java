/*
 * Uploads one stored dictation or addendum to the PACS workflow service and reports progress to an
 * UploadListener. run signals the start, makes sure a dictation state exists, calls upload,
 * deletes the local files and signals completion. Any TransferException along the way goes to
 * signalCancellation instead, which bumps the failure count and either leaves the upload for a
 * later retry or moves the files to the failure store. Subclasses supply how audio is read,
 * removed and moved. upload prefers WorkflowServices5 when present and falls back to the legacy
 * WorkflowServices1, which refuses linked orders.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices5;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class AbstractUploadRunnable implements Runnable {
    /**
     * Age limit for turning a locked dictation into an addendum: 30 days, which is 2,592,000,000
     * ms.
     */
    private static final int CONVERT_TO_ADDENDUM_STALENESS_DAYS = 30;

    private static final String ADDENDUM_ACTION = "addendum";
    private static final String DICTATION_ACTION = "dictation";

    /**
     * Key of this upload's entry in mMetaDataStore, which is used to count failures.
     */
    private final String mUniqueId;
    private final DataStore mMetaDataStore;
    private final WorkflowServices1 mWorkflowServices1;
    private final WorkflowServices5 mWorkflowServices5;
    private final WorklistAuditSender mAuditSender;
    private final UploadListener mUploadListener;
    private final String mPacsUsername;
    private final TransferMetaData mMetaData;
    private final Notifier mNotifier;

    public AbstractUploadRunnable(String uniqueId, String pacsUsername, TransferMetaData metaData,
            UploadListener uploadListener, DataStore metaDataStore, WorkflowServices1 workflowServices1,
            WorkflowServices5 workflowServices5, Notifier notifier, WorklistAuditSender auditSender) {
        mUniqueId = uniqueId;
        mPacsUsername = pacsUsername;
        mMetaData = metaData;
        mUploadListener = uploadListener;
        mMetaDataStore = metaDataStore;
        mWorkflowServices1 = workflowServices1;
        mWorkflowServices5 = workflowServices5;
        mAuditSender = auditSender;
        mNotifier = notifier;
    }

    @Override
    public final void run() {
        try {
            signalUploadStarted();
            BasicMetaData basicData = mMetaData.getBasicMetaData();
            mUploadListener.ensureDictationStateExists(basicData.getAllWorkflowItemIds(), basicData.isAddendum(),
                    basicData.isLinked(), false);
            upload(mMetaData);
            removeFilesAndHandleException();
            signalUploadComplete();
        } catch (TransferException e) {
            signalCancellation(e, e.getMessage());
        }
    }

    private void signalUploadStarted() {
        mUploadListener.uploadStarted(mMetaData.getBasicMetaData().getAllWorkflowItemIds());
    }

    private void signalUploadComplete() {
        mUploadListener.uploadCompleted(mMetaData.getBasicMetaData().getAllWorkflowItemIds());
    }

    public abstract void removeFiles() throws TransferException;

    private void removeFilesAndHandleException() {
        try {
            removeFiles();
        } catch (TransferException e) {
            DebugUtilities.printException("Unexpected exception while attempting the cleanup the temporary files.", e);
        }
    }

    public final String getUniqueId() {
        return mUniqueId;
    }

    /**
     * The failure count is incremented before checkTooManyFailures runs, and an IOException while
     * incrementing is only logged. When the limit is reached, the files move to the failure store
     * and the reason is flagged for display. Otherwise the reason is not shown and a retry note is
     * appended.
     */
    private void signalCancellation(Throwable e, String reason) {
        DebugUtilities.printException("Failed to finalize " + mUniqueId + " on the PACS. " + reason, e);

        try {
            DiskStoreItem metaDataStoreItem = mMetaDataStore.getItem(mUniqueId);
            MetaDataStoreUtils.incrementFailureCount(metaDataStoreItem, TransferMetaData.class.getClass());
        } catch (IOException exception) {
            DebugUtilities.printException(
                    "signalCancellation: Unexpected exception while trying to increment the failure count.", exception);
        }

        boolean show = false;
        String longReason = reason;
        boolean tooMany = TransferRunnableUtils.checkTooManyFailures(
                mMetaDataStore, mUniqueId, mPacsUsername, "Finalization failed.", e, mNotifier, mMetaData.getBasicMetaData().toString());
        if (tooMany) {
            moveToFailureStoreAndHandleExceptions();

            longReason +=  " Please see your PACS administrator.";
            show = true;
        } else {
            longReason += " MelvaVo will try again in a few minutes.";
        }

        mUploadListener.uploadCancelled(mUniqueId, mMetaData.getBasicMetaData().getAllWorkflowItemIds(), longReason, show);
    }

    public abstract void moveToFailureStore() throws TransferException;

    private void moveToFailureStoreAndHandleExceptions() {
        try {
            moveToFailureStore();
        } catch (TransferException e) {
            DebugUtilities.printException("Unexpected exception while attempting to move files to the failure store", e);
        }
    }

    /**
     * Reads the audio first; a read failure gives a message that warns of duplicates.
     * data.isAddendum chooses between addendum and dictation. Every failure is rethrown as
     * TransferException, with a UI message naming the action and the leading patient and
     * accession.
     */
    public final void upload(TransferMetaData data) throws TransferException {
        String actionName;
        if (data.isAddendum()) {
            actionName = ADDENDUM_ACTION;
        } else {
            actionName = DICTATION_ACTION;
        }
        DebugManager.getDefault().printTrace("Uploading the " + actionName
                + " for : " + formatUiString(data));
        // Declared final so it is assigned once inside the try; on a read failure the method
        // throws before the value is used.
        final WorklistAudioData wavFile;
        try {
            wavFile = readAudioData();
        } catch (IOException e) {
            final String uiMessage = createFailureToReadAudioUiString(data, actionName);
            throw new TransferException(uiMessage, e);
        }

        try {
            if (data.isAddendum()) {
                addAddendum(data, wavFile);
            } else {
                addDictation(data, wavFile);
            }
        } catch (WorkflowLockingException e) {
            final String uiMessage = createFailureToUploadUiString(data, actionName);
            if (data.isAddendum()) {
                throwUploadFailureTransferException(data, actionName, e);
            } else {
                try {
                    handleLockingExceptionDictation(data, wavFile, e, uiMessage);
                } catch (UploadIllegalStateException ex){
                    throwUploadFailureTransferException(data, actionName, ex);
                }
            }
        } catch (ServiceException e) {
            throwUploadFailureTransferException(data, actionName, e);
        } catch (UploadIllegalStateException e) {
            throwUploadFailureTransferException(data, actionName, e);
        }
    }

    /**
     * The message is built from the action name that is passed in, so each caller decides whether
     * it reads dictation or addendum.
     */
    private static void throwUploadFailureTransferException(TransferMetaData data, String actionName, Exception e)
            throws TransferException {
        final String uiString = createFailureToUploadUiString(data, actionName);
        throw new TransferException(uiString, e);
    }

    public abstract WorklistAudioData readAudioData() throws IOException;

    private static String createFailureToUploadUiString(TransferMetaData data, String actionName) {
        return "Unable to finalize the " + actionName + " for " + formatUiString(data) + ".";
    }

    private static String createFailureToReadAudioUiString(TransferMetaData data, String actionName) {
        return "Unable to finalize the " + actionName + " for " + formatUiString(data) + ". Duplicates may occur.";
    }

    /**
     * Only the leading item appears here; linked items are left out of user messages.
     */
    private static String formatUiString(TransferMetaData data) {
        BasicMetaData basicMetaData = data.getBasicMetaData();
        WorkflowItemId leadingItemId = basicMetaData.getLeadingItemId();
        return "patient id: " + leadingItemId.getPatientId() + " accession number: "
                + leadingItemId.getAccessionNumber();
    }

    public final DataStore getMetaDataStore() {
        return mMetaDataStore;
    }

    /**
     * Conversion happens only when the PACS lock state is dictated, transcribe-locked or
     * transcribed; any other state fails with the original message. parolineTime is now minus 30
     * days. A dictation created 31 days ago falls before it and fails, while one created 29 days
     * ago goes on to addAddendum. A ServiceException from that attempt is reported with the
     * addendum action name.
     */
    private void handleLockingExceptionDictation(TransferMetaData data, WorklistAudioData wavFile,
            WorkflowLockingException e, String uiMessage) throws TransferException, UploadIllegalStateException {
        final String newState = e.getLockState();
        if (!ImmutableSet.of("dictated", "transcribe-locked", "transcribed")
                .contains(newState)) {
            throw new TransferException(uiMessage, e);
        }
        DebugUtilities.printTrace("Could not send dictation to the PACS as its state on the PACS is "
                + e.getLockState() + " by " + e.getLockOwnerName() + " for " + formatUiString(data));
        long currentTime = System.currentTimeMillis();
        long parolineTime = currentTime - TimeUnit.DAYS.toMillis(CONVERT_TO_ADDENDUM_STALENESS_DAYS);
        if (data.getCreationDate().getTime() < parolineTime) {
            DebugUtilities.printWarning("Cannot convert dictation to an addendum as the dictation is older than "
                    + CONVERT_TO_ADDENDUM_STALENESS_DAYS + " days. " + formatUiString(data));
            throw new TransferException(uiMessage);
        }

        DebugUtilities.printTrace("Will try to upload the dictation as an addendum for " + formatUiString(data));
        try {
            addAddendum(data, wavFile);
        } catch (ServiceException addendumException) {
            final String actionName = ADDENDUM_ACTION;
            throwUploadFailureTransferException(data, actionName, addendumException);
        }
    }

    /**
     * With WorkflowServices5, all item IDs and the linked flag go into one call. The legacy path
     * accepts only the leading item and refuses up front, before contacting the service, when any
     * linked items exist. Audit events, one per item ID, are sent only after the service call
     * returns.
     */
    private void addDictation(TransferMetaData data, WorklistAudioData wavFile)
            throws ServiceException, UploadIllegalStateException {
        long start = System.currentTimeMillis();
        if (mWorkflowServices5 != null) {
            mWorkflowServices5.finishDictations(
                    TransferMetaDataUtils.extractAllWorkflowItemIds(data), data.getCreationDate(), wavFile, data.isLinked());
        } else {
            final ImmutableSet<WorkflowItemId> linkedItems = data.getBasicMetaData().getLinkedItems();
            if (!linkedItems.isEmpty()) {
                throw new UploadIllegalStateException("Can not finish dictation for linked orders on legacy workflow service");
            }
            mWorkflowServices1.finishDictation(data.getBasicMetaData().getLeadingItemId(), data.getCreationDate(), wavFile);
        }
        printSendingMessage(DICTATION_ACTION, start);

        auditDictationComplete(data);
    }

    private void auditDictationComplete(TransferMetaData data) {
        for (WorkflowItemId itemId : TransferMetaDataUtils.extractAllWorkflowItemIds(data)) {
            mAuditSender.auditDictationCompleted(itemId.getAccessionNumber());
        }
    }

    /**
     * Uses the same service choice and the same linked-order rule as addDictation, but sends no
     * audit events.
     */
    private void addAddendum(TransferMetaData data, WorklistAudioData wavFile)
            throws ServiceException, UploadIllegalStateException {
        long start = System.currentTimeMillis();
        if (mWorkflowServices5 != null) {
            mWorkflowServices5.addAddenda(
                    TransferMetaDataUtils.extractAllWorkflowItemIds(data), data.getCreationDate(), wavFile, data.isLinked());
        } else {
            final ImmutableSet<WorkflowItemId> linkedItems = data.getBasicMetaData().getLinkedItems();
            if (!linkedItems.isEmpty()) {
                throw new UploadIllegalStateException("Can not add addendum for linked orders on legacy workflow service");
            }
            mWorkflowServices1.addAddendum(data.getBasicMetaData().getLeadingItemId(), data.getCreationDate(), wavFile);

        }
        printSendingMessage(ADDENDUM_ACTION, start);
    }

    /**
     * Wall-clock duration in milliseconds since start, logged as a trace.
     */
    private void printSendingMessage(String actionName, long start) {
        long finish = System.currentTimeMillis();
        long duration = finish - start;
        DebugUtilities.printTrace(">> Sending " + actionName + " took: " + duration + " ms");
    }
}
