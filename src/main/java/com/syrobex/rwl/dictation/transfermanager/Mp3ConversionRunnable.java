/*
 * Converts one stored WAV dictation into a tagged MP3 and is meant to run on a worker thread. run
 * announces the start, fetches the WAV item, builds audio meta data, converts, writes the ID3
 * tags, then stores the MP3 in the destination store, removes the WAV and reports completion.
 * Every failure path ends in signalCancellation. It increments the failure count in the meta data
 * file, asks TransferRunnableUtils whether the limit is exceeded, and if so moves the meta data
 * and WAV to their failure stores. The listener is then told whether the failure is permanent.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.syrobex.audio.mp3.Mp3TagWriter;
import com.syrobex.audio.mp3.TagException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;

import java.io.File;
import java.io.IOException;

public class Mp3ConversionRunnable
    implements Runnable
{
    private final MetaDataCreator mMetaDataCreator;
    private final Converter mConverter;
    private final Mp3TagWriter mMp3TagWriter;

    private final DataStore mWavSoundStore;
    private final DataStore mMp3DestinationStore;
    private final DataStore mMetaDataSourceStore;

    private final String mUniqueId;
    private final ConversionListener mConversionListener;

    private final String mPacsUsername;
    private final Notifier mNotifier;

    private TransferMetaData mMetaData;

    public Mp3ConversionRunnable(
        final String uniqueId,
        final String pacsUsername,
        final Notifier notifier,
        final TransferMetaData metaData,
        final ConversionListener conversionListener,
        final MetaDataCreator metaDataCreator,
        final Converter converter,
        final Mp3TagWriter mp3TagWriter,
        final DataStore wavSoundStore,
        final DataStore mp3DestinationStore,
        final DataStore metaDataSourceStore) {

        mUniqueId = uniqueId;
        mPacsUsername = pacsUsername;
        mNotifier = notifier;
        mMetaData = metaData;
        mConversionListener = conversionListener;
        mMetaDataCreator = metaDataCreator;
        mConverter = converter;
        mMp3TagWriter = mp3TagWriter;
        mWavSoundStore = wavSoundStore;
        mMp3DestinationStore = mp3DestinationStore;
        mMetaDataSourceStore = metaDataSourceStore;
    }

    @Override
    public void run() {
        // Signal the start of the conversion.
        mConversionListener.conversionStarted(mUniqueId, mMetaData.getBasicMetaData().getAllWorkflowItemIds());
        // Runs before the WAV lookup, so the dictation state exists even when fetching the WAV
        // fails and cancellation is reported.
        mConversionListener.ensureDictationStateExists(mMetaData.getBasicMetaData().getAllWorkflowItemIds(),
            mMetaData.getBasicMetaData().isAddendum(), mMetaData.getBasicMetaData().isLinked());

        // getWavItem has already reported the cancellation when it returns null, so this path just
        // stops.
        final DiskStoreItem wavItem = getWavItem();
        if (wavItem == null) {
            return;
        }
        try {
            // Create the audio meta data
            final TransferMetaData audioMetaData = mMetaDataCreator
                .createAudioMetaData(mMetaData);

            // Convert the WAV file to MP3
            final File convertedMp3File = mConverter.convert(wavItem.getFile());

            // Now update the MP3's ID3 tag
            mMp3TagWriter.writeTags(convertedMp3File, audioMetaData
                .getAudioTags());

            // This final step essentially signals a complete conversion
            // by making the mp3 available to other threads.
            mMp3DestinationStore.store(mUniqueId, convertedMp3File);

            // Delete the source wav file
            deleteSourceFiles(wavItem);
            // Reached only after the MP3 is stored; a failed WAV removal is only logged, so
            // completion is still reported.
            mConversionListener.conversionCompleted(mUniqueId, mMetaData);
        }
        catch (final TransferException te) {
            // The more specific handlers come first and each supplies a user-facing reason; a
            // TransferException reuses its own message.
            signalCancellation(te, te.getMessage());
        }
        catch (final InterruptedException ie) {
            signalCancellation(ie,
                "Conversion to MP3 was interrupted");
        }
        catch (final TagException te) {
            signalCancellation(te, "Unable to tag the MP3");
        }
        catch (final IOException ioe) {
            signalCancellation(ioe, "Unable to read files");
        }
        catch (final Throwable t) {
            // Catching Throwable means even Errors reach signalCancellation, so the listener
            // always hears that the conversion ended.
            signalCancellation(t, "Unknown exception: " + t.getMessage());
        }
    }
    /**
     * Logs the failure, records it in the meta data file, and decides from the stored count
     * whether to give up permanently before notifying the listener.
     */
    private void signalCancellation(
        final Throwable throwable,
        final String cancellationMessageString) {
        final String completeExceptionMessageString = "Conversion failed: " + cancellationMessageString;
        DebugManager.getDefault().printException(
            completeExceptionMessageString, throwable);

        // To determine if the problem is permanent, check if the number of
        // times the dictation has failed exceeds the maximum.
        boolean permanentFailure = false;

        // The count is incremented before checkTooManyFailures runs, so the current failure is
        // included in the check. If the meta data item cannot be found, the error is logged and
        // the check still runs.
        try {
            // Increment the failure count stored in the actual meta data file.
            final DiskStoreItem metaDataDiskStoreItem = mMetaDataSourceStore
                .getItem(mUniqueId);
            MetaDataStoreUtils.incrementFailureCount(
                metaDataDiskStoreItem, TransferMetaData.class);
        }
        catch (final IOException getItemException) {
            DebugUtilities.printException(
                "Item does not exist in MetaDataStore: " + mUniqueId,
                getItemException);
        }

        String simpleCancellationMessage = "Conversion of audio to MP3 file failed.";
        // On a permanent failure only the meta data and WAV stores are moved; the MP3 store is
        // untouched because a converted file is stored there only on success.
        if (TransferRunnableUtils.checkTooManyFailures(mMetaDataSourceStore,
            mUniqueId, mPacsUsername,
            "MP3 conversion failed.", throwable,
            mNotifier, mMetaData.getBasicMetaData().toString())) {
            // Permanently move all files to the
            // failure store.
            final String failureModeName = "convert mp3";
            TransferRunnableUtils
                .moveToFailureStoreAndHandleException(
                    mMetaDataSourceStore, mUniqueId,
                    failureModeName);
            TransferRunnableUtils
                .moveToFailureStoreAndHandleException(
                    mWavSoundStore, mUniqueId, failureModeName);

            // Change the message
            simpleCancellationMessage += " Please see your PACS administrator.";

            // Flag this as a permanent failure.
            permanentFailure = true;
        }
        else {
            // Add a message about the dictation automatically trying
            // again.
            simpleCancellationMessage += " MelvaVo will try again in a few minutes.";
        }

        // Called on both branches, with permanentFailure telling the listener whether a retry will
        // happen.
        mConversionListener.conversionCancelled(mUniqueId,
            mMetaData.getBasicMetaData().getAllWorkflowItemIds(),
            simpleCancellationMessage,
            permanentFailure);
    }

    /**
     * Any Throwable from the lookup is turned into a cancellation here, and null is returned.
     */
    private DiskStoreItem getWavItem() {
        DiskStoreItem wavItem = null;
        try {
            wavItem = mWavSoundStore.getItem(mUniqueId);
        }
        catch (final Throwable t) {
            signalCancellation(t, "Unable to get the WAV input file");
        }
        return wavItem;
    }

    /**
     * Removes the WAV by the item's own identifier; a failure is only logged, so a successful
     * conversion is never turned into a cancellation.
     */
    private void deleteSourceFiles(final DiskStoreItem wavDiskStoreItem) {
        // Clean out the source files
        try {
            mWavSoundStore.remove(wavDiskStoreItem.getUniqueIdentifier());
        }
        catch (final IOException ioe) {
            DebugManager
                .getDefault()
                .printException(
                    "Unable to remove the source WAV file "
                        + wavDiskStoreItem.getFile()
                        .getAbsolutePath()
                        + " after the conversion of "
                        + mUniqueId
                        + ". The file will be removed when the stores are cleaned at statup",
                    ioe);
        }
    }
}
