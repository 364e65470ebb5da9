/*
 * Stores only meta data, under the "NoAudio" store folder prefix. Both public storeDictation
 * overloads require the audio argument to be null and then delegate to the private overload, which
 * derives a unique id from the basic meta data and user name and stores the meta data under it.
 * storeDraft does the same with the draft meta data store and ignores the draft bytes. The WAV and
 * MP3 stores are still cleaned, each with an empty list, while cleanAudioMetaDataStore does
 * nothing.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.syrobex.lib.desktoputilities.audio.AudioBytes;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * This class is used to store dictations without an attached sound.
 * 
 */
public class NoAudioSoundStoreManager
    extends AbstractSoundStoreManager {

    public NoAudioSoundStoreManager(
        final Notifier notifier,
        final String pacsIdentifier,
        final String userName,
        final String blankParameter) {
        super(notifier, pacsIdentifier, userName,
            blankParameter);
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractSoundStoreManager#cleanAudioMetaDataStore()
     */
    @Override
    public void cleanAudioMetaDataStore()
        throws IOException {
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractSoundStoreManager#cleanWavStore()
     */
    @Override
    public void cleanWavStore()
        throws IOException {
        // Same call as cleanMp3Store, passing an empty list as cleanStore's second argument for
        // the WAV store.
        cleanStore(getWavSoundStore(), Collections.emptyList(),
            getNotifier());
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractSoundStoreManager#cleanMp3Store()
     */
    @Override
    public void cleanMp3Store()
        throws IOException {
        cleanStore(getMp3SoundStore(), Collections.emptyList(),
            getNotifier());
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractSoundStoreManager#storeDictation(TransferMetaData, AudioBytes)
     */
    @Override
    public String storeDictation(
        final TransferMetaData metaData,
        final AudioBytes audioTransferInformation)
        throws OutOfSpaceException, IOException, FileAccessException {
        // Passing audio is a caller error, and it is rejected before anything is written.
        if (audioTransferInformation != null) {
            throw new IllegalArgumentException(
                "audioTransferInformation must be null"
                    + " when not storing audio");
        }

        return storeDictation(metaData);
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractSoundStoreManager#storeDictation(TransferMetaData, File)
     */
    @Override
    public String storeDictation(
        final TransferMetaData metaData,
        final File audioFile)
        throws OutOfSpaceException, IOException, FileAccessException {
        // Mirrors the AudioBytes overload: a non-null file is rejected before anything is written.
        if (audioFile != null) {
            throw new IllegalArgumentException(
                "audioFile must be null when not storing audio");
        }

        return storeDictation(metaData);
    }

    private String storeDictation(final TransferMetaData metaData)
        throws IOException {
        // Fails with an explicit message before an id is derived or any store is touched.
        if (metaData == null) {
            throw new NullPointerException("metaData cannot be null");
        }

        // The returned id is the key under which the meta data can later be found; drafts use the
        // same id scheme.
        final String uniqueId = createUniqueId(metaData.getBasicMetaData(), getUserName());
        getMetaDataStore().store(uniqueId, metaData);
        return uniqueId;
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractSoundStoreManager#getStoreFolderPrefix()
     */
    @Override
    public String getStoreFolderPrefix() {
        return "NoAudio";
    }

    /**
     * @see com.syrobex.rwl.dictation.transfermanager.AbstractSoundStoreManager#storeDraft(com.syrobex.rwl.dictation.transfermanager.DraftMetaData,
     *      byte[])
     */
    @Override
    public String storeDraft(
        final DraftMetaData metaData,
        final byte[] data)
        throws IOException, OutOfSpaceException, FileAccessException {
        // The data bytes are not stored; only the draft meta data is saved under an id built the
        // same way as for dictations.
        final String uniqueId = createUniqueId(metaData.getBasicMetaData(), getUserName());
        getDraftMetaDataStore().store(uniqueId, metaData);
        return uniqueId;
    }
}
