/*
 * Transfer manager for dictations without audio. It plugs a NoAudioSoundStoreManager into
 * AbstractTransferManager and supplies the runnable for each step. Conversion uses
 * DefaultConversionRunnable, and upload uses NoAudioUploadRunnable, which works only on the meta
 * data store. Saving a draft returns the runnable from
 * DraftUploadRunnable.createNoDraftUploadRunnable for the draft's workflow item ids. Pending
 * conversion items are read from the meta data store.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.syrobex.multimethodreporting.lib.ReportConversionService1;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices4;
import com.syrobex.worklistservice.lib.WorkflowServices5;
import com.syrobex.worklistservice.lib.WorklistServices1;

import java.io.IOException;
import java.util.List;

public class NoAudioTransferManager
    extends AbstractTransferManager {
    /**
     * Cached from the data service user so that every upload runnable gets the same user name.
     */
    private final String mPacsUsername;
    private final Notifier mNotifier;

    public NoAudioTransferManager(
        final WorklistServices1 worklistServices1,
        final WorkflowServices1 workflowServices1,
        final WorkflowServices4 workflowServices4,
        final WorkflowServices5 workflowServices5,
        final ReportConversionService1 reportConversionService,
        final WorklistAuditSender auditSender,
        final Notifier notifier,
        final String pacsIdentifier,
        final WorklistDataServiceUser worklistDataServiceUser,
        final String pacsSpecificNoAudioDirectory) {

        // The same user name goes to the store manager, which uses it when building unique ids.
        super(
            worklistServices1,
            workflowServices1,
            workflowServices4,
            workflowServices5,
            reportConversionService,
            auditSender,
            notifier,
            pacsIdentifier,
            worklistDataServiceUser,
            new NoAudioSoundStoreManager(
                notifier, pacsIdentifier,
                worklistDataServiceUser.getUsername(),
                pacsSpecificNoAudioDirectory));

        mPacsUsername = worklistDataServiceUser.getUsername();
        mNotifier = notifier;
    }

    /**
     * Pulls every service from the data service and passes null as the no-audio directory; how
     * null is handled is up to the store manager's base class.
     */
    public NoAudioTransferManager(
        final WorklistDataService worklistDataService,
        final WorklistAuditSender auditSender,
        final Notifier notifier) {
        this(worklistDataService.getWorklistServices(),
                worklistDataService.getWorkflowServices(),
                worklistDataService.getWorkflowServices4(),
                worklistDataService.getWorkflowServices5(),
                worklistDataService.getReportConversionService(),
                auditSender,
                notifier,
                worklistDataService.getPacsIdentifier(),
                worklistDataService.getUser(),
                null);
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractTransferManager#createConversionRunnable(java.lang.String,
     *      com.syrobex.rwl.dictation.transfermanager.TransferMetaData)
     */
    @Override
    public Runnable createConversionRunnable(
        final String dictationUniqueId,
        final TransferMetaData metaData) {
        // A fresh conversion listener is created for each runnable.
        return new DefaultConversionRunnable(dictationUniqueId,
            metaData, createConversionListener());
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractTransferManager#createAudioUploadRunnable(java.lang.String,
     *      com.syrobex.rwl.dictation.transfermanager.TransferMetaData)
     */
    @Override
    public Runnable createAudioUploadRunnable(
        final String uniqueId,
        final TransferMetaData metaData) {
        // Only the meta data store is passed, because these uploads have no sound store.
        return new NoAudioUploadRunnable(
            uniqueId, mPacsUsername, mNotifier, metaData,
            createAudioUploadListener(),
            getStoreManager().getMetaDataStore(),
            getWorkflowServices1(),
            getWorkflowServices5(),
            getAuditSender());
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractTransferManager#createSaveDraftRunnable(java.lang.String,
     *      com.syrobex.rwl.dictation.transfermanager.DraftMetaData)
     */
    @Override
    public Runnable createSaveDraftRunnable(
        final String uniqueId,
        final DraftMetaData metaData) {
        // uniqueId is not used; the runnable is built from the draft's workflow item ids.
        return DraftUploadRunnable.createNoDraftUploadRunnable(
                metaData.getBasicMetaData().getAllWorkflowItemIds(), createDraftSavedListener());
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractTransferManager#getConversionItems()
     */
    @Override
    public List getConversionItems()
        throws IOException {
        // We don't use the wav store for NoAudio, so just need the metadata
        // items.
        return getStoreManager().getMetaDataStore().getItems();
    }
}
