/*
 * Upload step for dictations that carry no audio. readAudioData supplies null in place of audio
 * data. After an upload, removeFiles deletes only the meta data entry, and on failure
 * moveToFailureStore moves only that entry. Each wraps store IOExceptions in TransferException.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices5;

import java.io.IOException;

public class NoAudioUploadRunnable
    extends AbstractUploadRunnable
{

    public NoAudioUploadRunnable(
        final String uniqueId,
        final String pacsUsername,
        final Notifier notifier,
        final TransferMetaData metaData,
        final UploadListener uploadListener,
        final DataStore metaDataStore,
        final WorkflowServices1 workflowServices1,
        final WorkflowServices5 workflowServices5,
        final WorklistAuditSender auditSender) {

        super(uniqueId, pacsUsername, metaData, uploadListener,
            metaDataStore, workflowServices1,
            workflowServices5, notifier, auditSender);
    }

    @Override
    public WorklistAudioData readAudioData()
        throws IOException {
        // Null stands for "no audio" for this upload; every call returns it.
        return null;
    }

    @Override
    public void removeFiles()
        throws TransferException {
        try {
            // The meta data entry is the only stored file for these dictations, so removing it is
            // the whole cleanup.
            getMetaDataStore().remove(getUniqueId());
        }
        catch (final IOException rie) {
            throw new TransferException("Unable to delete the metadata file for "
                + getUniqueId()
                + ". Duplicates might be created on server side.", rie);
        }
    }

    @Override
    public void moveToFailureStore()
        throws TransferException {
        try {
            // As in removeFiles, only the meta data entry exists to move.
            getMetaDataStore().moveToFailureStore(getUniqueId());
        }
        catch (final IOException ioe) {
            throw new TransferException(
                "Unable to move the"
                    + " metadata file to the failure"
                    + " store for " + getUniqueId(), ioe);
        }
    }
}
