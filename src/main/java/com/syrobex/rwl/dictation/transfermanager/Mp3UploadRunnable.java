/*
 * Upload step for MP3 dictations, filling in AbstractUploadRunnable's hooks: where the audio comes
 * from and how to clean up. readAudioData reads the stored MP3 for this unique id into memory as
 * audio/mp3 data. removeFiles deletes the MP3 and then the meta data entry. moveToFailureStore
 * moves both to their failure stores. Store errors that must stop the caller are wrapped in
 * TransferException.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.google.common.io.Files;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices5;

import java.io.IOException;

public class Mp3UploadRunnable
    extends AbstractUploadRunnable
{
    private DataStore mMp3SoundStore;

    public Mp3UploadRunnable(
        final String uniqueId,
        final String pacsUsername,
        final Notifier notifier,
        final TransferMetaData metaData,
        final UploadListener uploadListener,
        final DataStore metaDataStore,
        final DataStore mp3SoundStore,
        final WorkflowServices1 workflowServices1,
        final WorkflowServices5 workflowServices5,
        final WorklistAuditSender auditSender) {

        super(uniqueId, pacsUsername, metaData, uploadListener,
            metaDataStore, workflowServices1,
            workflowServices5, notifier, auditSender);

        mMp3SoundStore = mp3SoundStore;
    }

    @Override
    public WorklistAudioData readAudioData()
        throws IOException {
        // Files.toByteArray loads the entire MP3 into one array.
        return new WorklistAudioData("audio/mp3", Files
            .toByteArray(getMp3Item().getFile()));
    }

    private DiskStoreItem getMp3Item()
        throws IOException {
        return mMp3SoundStore.getItem(getUniqueId());
    }

    @Override
    public void removeFiles()
        throws TransferException {
        // Remove the MP3 file and its meta data
        DiskStoreItem mp3Item;
        // If the lookup fails, the exception leaves before the next try block, so neither the MP3
        // nor its meta data is removed.
        try {
            mp3Item = getMp3Item();
        }
        catch (final IOException ioe) {
            throw new TransferException("Unable to delete the MP3 file for "
                + getUniqueId()
                + "."
                + " Duplicates may occur.", ioe);
        }

        DebugManager.getDefault().printTrace(
            "Removing MP3 file " + mp3Item.getFile().getAbsolutePath());
        try {
            mMp3SoundStore.remove(mp3Item.getUniqueIdentifier());
        }
        catch (final IOException ioe) {
            throw new TransferException("Unable to delete the MP3 file "
                + mp3Item.getFile().getAbsolutePath() + " for "
                + getUniqueId() + "."
                + " Duplicates may occur.", ioe);
        }
        finally {
            // Once the lookup has succeeded, the meta data entry is removed even when deleting the
            // MP3 throws.
            removeFromMetaDataStore();
        }
    }

    @Override
    public void moveToFailureStore()
        throws TransferException {
        try {
            // If the MP3 move throws, the meta data move is skipped and the single
            // TransferException covers both.
            mMp3SoundStore.moveToFailureStore(getUniqueId());
            getMetaDataStore().moveToFailureStore(getUniqueId());
        }
        catch (final IOException ioe) {
            throw new TransferException(
                "Unable to move " + getUniqueId() + " to the failure store.",
                ioe);
        }
    }

    /**
     * Errors are logged, not thrown, so they cannot replace a TransferException already leaving
     * removeFiles through its finally block.
     */
    private void removeFromMetaDataStore() {
        try {
            getMetaDataStore().remove(getUniqueId());
        }
        catch (final IOException rie) {
            DebugManager.getDefault().printException(
                "Unable to remove meta data file "
                    + getUniqueId() + "."
                    + " Will need some cleanup.", rie);
        }
    }
}
