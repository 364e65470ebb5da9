/*
 * Stores a dictation's audio and metadata, or a draft's archive and metadata, under one generated
 * id and returns that id. Both public dictation overloads wrap their audio source, either
 * in-memory audio bytes or an existing file, in a TempFileCreator. Each then passes that creator
 * and the audio's byte count to one private routine. That routine checks free space on the WAV and
 * metadata stores, derives the id from the basic metadata and user name, writes a temporary WAV
 * named after the id, and then stores the WAV followed by the metadata. Drafts skip the space
 * check and go straight to the draft and draft-metadata stores.
 */
package com.syrobex.rwl.dictation.transfermanager;

import FileUtilities.FileOperations;

import Notification.Notifier;

import com.syrobex.lib.desktoputilities.audio.AudioBytes;
import com.syrobex.lib.desktoputilities.audio.AudioUtilities;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;

/**
 * <code>InteleDictationSoundStoreManager</code> is a concrete implementation of {@link AbstractSoundStoreManager}
 * that provides access to different sound stores.
 */
public class InteleDictationSoundStoreManager extends AbstractSoundStoreManager
{
    public InteleDictationSoundStoreManager( final Notifier notifier, final String pacsIdentifier, final String userName,
                                             final String storeRootDirectory )
    {
        super( notifier, pacsIdentifier, userName, storeRootDirectory );
    }

    @Override
    public String storeDictation( final TransferMetaData metaData, final AudioBytes audioTransferInformation )
            throws OutOfSpaceException, IOException, FileAccessException
    {
        // The null check gives a named message; without it the getAudioBytes call further down
        // would fail with a bare NullPointerException.
        if ( audioTransferInformation == null )
        {
            throw new NullPointerException( "audioTransferInformation cannot be null" );
        }

        // Writing the WAV is deferred until the shared routine has passed the space check and
        // created the unique id, which becomes the temp file's name prefix.
        final TempFileCreator tempFileCreator = new TempFileCreator() {
            @Override
            public File createTempFile( final String fileName ) throws IOException
            {
                return createTempWavFile( audioTransferInformation, fileName );
            }
        };

        // The space check is given the length of the raw audio byte array.
        final int byteCount = audioTransferInformation.getAudioBytes().length;
        return storeDictation( metaData, byteCount, tempFileCreator );
    }

    @Override
    public String storeDictation( final TransferMetaData metaData, final File audioFile ) throws IOException,
            OutOfSpaceException, FileAccessException
    {
        if ( audioFile == null )
        {
            throw new NullPointerException( "audioFile cannot be null" );
        }

        final TempFileCreator tempFileCreator = new TempFileCreator() {
            @Override
            public File createTempFile( final String fileName ) throws IOException
            {
                return createTempWavFile( audioFile, fileName );
            }
        };

        // The file length, narrowed to int, serves as the byte count for the space check.
        return storeDictation( metaData, ( int ) audioFile.length(), tempFileCreator );
    }

    /**
     * Steps run in a fixed order: the space check comes before the id is created or any file is
     * written, so a shortfall in either store leaves nothing written. The WAV is stored before the
     * metadata, so an exception from the WAV store means the metadata store is never written.
     */
    private String storeDictation( final TransferMetaData metaData, final int byteCount,
                                   final TempFileCreator tempFileCreator ) throws IOException, OutOfSpaceException,
            FileAccessException
    {
        if ( metaData == null )
        {
            throw new NullPointerException( "metaData cannot be null" );
        }

        final DataStore wavSoundStore = getWavSoundStore();
        final DataStore metaDataStore = getMetaDataStore();

        checkDiskParameters( byteCount, wavSoundStore, metaDataStore );

        final String userName = getUserName();
        // The same id names the temp file and keys both the WAV and metadata stores, linking the
        // two entries.
        final String uniqueId = createUniqueId( metaData.getBasicMetaData(), userName );

        File sourceFile = tempFileCreator.createTempFile( uniqueId );
        wavSoundStore.store( uniqueId, sourceFile );
        metaDataStore.store( uniqueId, metaData );

        return uniqueId;
    }

    @Override
    public String storeDraft( final DraftMetaData metaData, final byte[] archiveBytes ) throws IOException,
            OutOfSpaceException, FileAccessException
    {
        // ArrayUtils.isEmpty is true for both null and zero-length arrays, so either is rejected
        // before the metadata is checked.
        if ( ArrayUtils.isEmpty( archiveBytes ) )
        {
            throw new IllegalArgumentException( "Draft archive bytes cannot be null or empty" );
        }
        if ( metaData == null )
        {
            throw new IllegalArgumentException( "DraftMetaData cannot be null or empty" );
        }

        // Unlike dictations, drafts get no free-space check before being stored.
        final String uniqueId = createUniqueId( metaData.getBasicMetaData(), getUserName() );

        getDraftStore().store( uniqueId, archiveBytes );

        getDraftMetaDataStore().store( uniqueId, metaData );

        return uniqueId;
    }

    @Override
    public String getStoreFolderPrefix()
    {
        return "InteleDictation";
    }

    /**
     * Example: a 1,000,000-byte recording needs at least 1,512,000 bytes free in the WAV store,
     * while the metadata store needs 512,000 bytes whatever the recording size. Either shortfall
     * throws OutOfSpaceException carrying the WAV store's directory path.
     */
    private static void checkDiskParameters( final int byteCount, final DataStore wavSoundStore,
                                             final DataStore metaDataStore ) throws OutOfSpaceException,
            IOException, FileAccessException
    {
        // Both stores must keep a safety margin of free space beyond the audio itself
        if ( wavSoundStore.checkDiskAvailability() < ( byteCount + 512000 )
                || metaDataStore.checkDiskAvailability() < 512000L )
        {
            throw new OutOfSpaceException( wavSoundStore.getFullDirectoryPath() );
        }
    }

    /**
     * Writes the format and bytes through AudioUtilities.writeAsWav into a new file in the system
     * temp directory. File.createTempFile inserts generated characters between the id prefix and
     * the .wav suffix, and it rejects prefixes shorter than three characters.
     */
    private static File createTempWavFile( final AudioBytes audioTransferInformation, final String fileName )
            throws IOException
    {
        File tempWavFile = File.createTempFile( fileName, ".wav" );
        AudioUtilities.writeAsWav( tempWavFile, audioTransferInformation.getAudioFormat(),
                                   audioTransferInformation.getAudioBytes() );
        return tempWavFile;
    }

    /**
     * The store receives this copy rather than the caller's own file.
     */
    private static File createTempWavFile( final File audioFile, final String fileName ) throws IOException
    {
        File tempWavFile = File.createTempFile( fileName, ".wav" );
        FileOperations.copyFile( audioFile, tempWavFile );
        return tempWavFile;
    }

    /**
     * The interface to be implemented to create a temporary file and fill it.
     */
    public interface TempFileCreator
    {
        /**
         * Creates a temporary file with the given file name and fills it with the contents.
         *
         * @param fileName
         *            Name of the temporary file.
         * 
         * @return The created temp file.
         * 
         * @throws IOException
         *             the exception to be thrown when something goes wrong.
         */
        File createTempFile( String fileName ) throws IOException;
    }
}
