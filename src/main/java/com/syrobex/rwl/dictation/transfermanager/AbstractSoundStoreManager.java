/*
 * Keeps the on-disk stores for wav and mp3 audio, drafts, audio metadata, draft metadata and
 * signed reports, each in its own folder under a subclass-chosen prefix. Subclasses decide how
 * dictations and drafts are stored, while signed reports are stored here under a generated key.
 * Cleanup pairs each store with the stores that must hold an item of the same key. It removes
 * items that have no such partner, but first tries to restore the partner from its failure store.
 */
package com.syrobex.rwl.dictation.transfermanager;

import DataStructures.CollectionUtilities;

import FileUtilities.FileNaming;

import Notification.NotificationType;
import Notification.Notifier;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.AudioBytes;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class AbstractSoundStoreManager {

    private static final String MP3_DIRECTORY = "mp3";
    private final DataStore mDraftStore;
    private final DataStore mWavSoundStore;
    private final DataStore mMp3SoundStore;
    private final DataStore mMetaDataStore;
    private final DataStore mSigningStore;
    private final DataStore mDraftMetaDataStore;
    private final String mPacsIdentifier;
    private final String mUserName;
    private final Notifier mNotifier;

    /**
     * A null defaultDirectory falls back to the user's home directory. getStoreFolderPrefix is
     * called from here, before any subclass constructor body has run, so an override must not read
     * subclass instance fields.
     */
    public AbstractSoundStoreManager(Notifier notifier, String pacsIdentifier, String username, String defaultDirectory) {
        mNotifier = notifier;
        mPacsIdentifier = pacsIdentifier;
        mUserName = username;
        if (defaultDirectory == null) {
            defaultDirectory = System.getProperty("user.home"); //store in the user's home directory
        }
        mWavSoundStore = new DataStore(
                DrafStoreUtils.createByteDataStreamSerializer(),
                mPacsIdentifier,
                mUserName, getPrefixedFolder("wav"),
                "wav",
                defaultDirectory);
        mMp3SoundStore = new DataStore(
                DrafStoreUtils.createByteDataStreamSerializer(),
                mPacsIdentifier,
                mUserName,
                getPrefixedFolder(MP3_DIRECTORY),
                "mp3",
                defaultDirectory);
        mDraftStore = DrafStoreUtils.createArchiveDataStore(mPacsIdentifier, mUserName, getPrefixedFolder("draft"), defaultDirectory);
        mMetaDataStore = TransferMetaDataUtils.createMetaDataStore(mPacsIdentifier, mUserName, getPrefixedFolder("metadata"), defaultDirectory);
        mSigningStore = ReportMetaDataUtils.createMetaDataStore(mPacsIdentifier, mUserName, getPrefixedFolder("signing"), defaultDirectory);
        mDraftMetaDataStore = DrafStoreUtils.createDraftMetaDataStore(mPacsIdentifier, mUserName, getPrefixedFolder("draftMetadata"), defaultDirectory);
    }

    public abstract String storeDictation(TransferMetaData data, AudioBytes wavBytes)
            throws OutOfSpaceException, IOException, FileAccessException;

    public abstract String storeDictation(TransferMetaData data, File file)
            throws IOException, OutOfSpaceException, FileAccessException;

    public abstract String storeDraft(DraftMetaData metaData, byte[] draftBytes)
            throws IOException, OutOfSpaceException, FileAccessException;

    /**
     * The key is built from the report's creation date, not the current time, so storing the same
     * metadata for the same user again gives the same key.
     */
    public String storeSignedReport(ReportMetaData data) throws IOException {
        String uniqueId = createUniqueId(data.getBasicMetaData(), getUserName());
        mSigningStore.store(uniqueId, data);
        return uniqueId;
    }

    /**
     * Metadata stores are cleaned before the stores they describe. Metadata whose audio or draft
     * is gone is dropped first, and audio and draft files are then checked against the metadata
     * that is left.
     */
    public void cleanUp() throws IOException {
        cleanAudioMetaDataStore();
        cleanDraftMetadataStore();
        cleanWavStore();
        cleanMp3Store();
        cleanDraftStore();
    }

    public void cleanAudioMetaDataStore() throws IOException {
        // Audio metadata is kept if either the mp3 or the wav store has the key; with no notifier
        // passed, removals here are only traced.
        cleanStore(getMetaDataStore(), CollectionUtilities.finalList(getMp3SoundStore(), getWavSoundStore()), null);
    }

    public void cleanDraftMetadataStore() throws IOException {
        cleanStore(getDraftMetaDataStore(), CollectionUtilities.finalList(getDraftStore()), null);
    }

    public void cleanWavStore() throws IOException {
        // mNotifier is passed, so when it is set, orphaned audio and draft files are both notified
        // and logged as errors.
        cleanStore(getWavSoundStore(), Collections.singletonList(getMetaDataStore()), mNotifier);
    }

    public void cleanMp3Store() throws IOException {
        cleanStore(getMp3SoundStore(), Collections.singletonList(getMetaDataStore()), mNotifier);
    }

    public void cleanDraftStore() throws IOException {
        cleanStore(getDraftStore(), Collections.singletonList(getDraftMetaDataStore()), mNotifier);
    }

    /**
     * Each item of store is kept when some store in others holds its key and is removed otherwise,
     * so an empty others list removes every item. A failed removal ends the loop with an
     * IOException naming the item; other IOExceptions from the check propagate unchanged.
     */
    @SuppressWarnings("unchecked")
    public static void cleanStore(DataStore store, List<DataStore> others, Notifier notifier)
            throws IOException {
        Collection<DiskStoreItem> items = store.getItems();

        for (DiskStoreItem item : items) {
            if (!checkAndRestore(item, others)) {
                String message = store.getFileExtension() + " file " + item.getUniqueIdentifier()
                        + " does not have any associated " + getExtensionList(others) + " file."
                        + " Removing it from the store " + store.getDirectoryName();

                if (notifier != null) {
                    notifier.notifyMajorOnlyOnce(item.getUniqueIdentifier(), message, NotificationType.INTERNAL,
                            "RADIOLOGIST_WORKLIST_1");
                    DebugManager.getDefault().printError(message);
                } else {
                    DebugManager.getDefault().printTrace(message);
                }
                try {
                    store.remove(item.getUniqueIdentifier());
                } catch (IOException e) {
                    throw new IOException("Unable to delete the " + store.getFileExtension() + " file "
                            + item.getUniqueIdentifier()
                            + " while cleaning the store " + store.getDirectoryName(), e);
                }
            }
        }
    }

    public Notifier getNotifier() {
        return mNotifier;
    }

    /**
     * Joins the extensions with a comma and a space, for example "mp3, wav" for the two audio
     * stores.
     */
    @SuppressWarnings("unchecked")
    private static String getExtensionList(List<DataStore> others) {
        List<String> extensions = new ArrayList<>();
        for (DataStore store : others) {
            extensions.add(store.getFileExtension());
        }

        return StringJoin.collectionJoin(extensions, ", ");
    }

    /**
     * Stores are tried in list order. For each one, the key is first restored from that store's
     * failure store and then looked up, and the first lookup that doesn't throw
     * FileNotFoundException returns true. Cleanup can therefore move partner items back out of
     * failure stores.
     */
    @SuppressWarnings("unchecked")
    private static boolean checkAndRestore(DiskStoreItem item, List<DataStore> others) throws IOException {
        for (DataStore store : others) {
            try {
                store.restoreFromFailureStore(item.getUniqueIdentifier());
                store.getItem(item.getUniqueIdentifier());
                return true;
            } catch (FileNotFoundException e) {
                // Do nothing
            }
        }

        return false;
    }

    public abstract String getStoreFolderPrefix();

    /**
     * Prefix and folder name are joined with the platform separator, for example prefix/wav.
     */
    private String getPrefixedFolder(String folderName) {
        return getStoreFolderPrefix() + File.separator + folderName;
    }

    public DataStore getWavSoundStore() {
        return mWavSoundStore;
    }

    public DataStore getMetaDataStore() {
        return mMetaDataStore;
    }

    public DataStore getMp3SoundStore() {
        return mMp3SoundStore;
    }

    public DataStore getDraftStore() {
        return mDraftStore;
    }

    public DataStore getDraftMetaDataStore() {
        return mDraftMetaDataStore;
    }

    public DataStore getSigningStore() {
        return mSigningStore;
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * Create unique ID based on accession, patientID, username and creation date
     *
     * @param basicData BasicMetaData
     * @param userName final String
     * @return unique ID as String
     */
    public static String createUniqueId(BasicMetaData basicData, String userName) {
        // Only the leading item ID goes into the key; linked orders do not.
        return createUniqueId(basicData.getLeadingItemId(), userName, basicData.getCreationDate());
    }

    /**
     * Create unique ID based on accession, patientID, username and the current time
     *
     * @param workflowItemId WorkflowItemId
     * @param userName final String
     * @return unique ID as String
     */
    public static String createUniqueId(WorkflowItemId workflowItemId, String userName) {
        // Uses the current time, so two calls for the same item and user within one millisecond
        // give equal IDs.
        return createUniqueId(workflowItemId, userName, new Date().getTime());
    }

    private static String createUniqueId(WorkflowItemId workflowItemId, String userName, long date) {
        // Only the accession, patient and user part is passed to
        // FileNaming.escapeInvalidCharacters; the 17-digit yyyyMMddHHmmssSSS timestamp in the
        // default time zone is appended after it. Accession A1, patient P2 and user bob give
        // A1_P2_bob_ plus those 17 digits, if escaping leaves those characters unchanged.
        String idString = workflowItemId.getAccessionNumber() + "_" + workflowItemId.getPatientId() + "_" + userName + "_";
        // SimpleDateFormat is not thread-safe, so each call builds its own instance instead of
        // sharing one across threads.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");

        return FileNaming.escapeInvalidCharacters(idString) + format.format(date);
    }
}
