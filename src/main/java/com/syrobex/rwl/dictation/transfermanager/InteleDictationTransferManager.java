/*
 * Builds a transfer manager whose store manager is an InteleDictationSoundStoreManager created for
 * the data service's user. It also supplies the three task runnables the base class asks for: MP3
 * conversion, MP3 upload and draft upload. Each runnable gets the unique id, the user name, the
 * notifier and its stores and services. All of these are fetched from the shared store manager and
 * the worklist data service at the moment the runnable is created. The list of conversion items is
 * read straight from the WAV store.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.syrobex.audio.mp3.DefaultMp3TagWriter;
import com.syrobex.audio.mp3.LameMp3Converter;
import com.syrobex.audio.mp3.Mp3Converter;
import com.syrobex.audio.mp3.Mp3TagWriter;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.worklist.integration.WorklistAuditSender;

import java.io.IOException;
import java.util.List;

/**
 * <code>InteleDictationTransferManager</code> converts stored dictations to MP3 and uploads them, along with drafts.
 */
public class InteleDictationTransferManager extends AbstractTransferManager
{
    /**
     * The MP3 converter and tag writer are kept for building conversion runnables; the data
     * service supplies the user name at each runnable's creation.
     */
    private final Mp3Converter mMp3Converter;
    private final Mp3TagWriter mMp3TagWriter;
    private final Notifier mNotifier;
    private final WorklistDataService mWorklistDataService;

    /**
     * Every service handle given to the superclass comes from the same data service. The store
     * manager is built with that service's user name, so the unique ids it creates embed this
     * user.
     */
    public InteleDictationTransferManager( final WorklistDataService worklistDataService,
                                           final WorklistAuditSender worklistAuditSender, final Notifier notifier,
                                           final String pacsIdentifier, final Mp3Converter mp3Converter,
                                           final Mp3TagWriter mp3TagWriter, final String storeRootDirectory )
    {
        super( worklistDataService.getWorklistServices(), worklistDataService.getWorkflowServices(),
               worklistDataService.getWorkflowServices4(), worklistDataService.getWorkflowServices5(),
               worklistDataService.getReportConversionService(), worklistAuditSender, notifier, pacsIdentifier,
               worklistDataService.getUser(),
               new InteleDictationSoundStoreManager( notifier, pacsIdentifier,
                                                     worklistDataService.getUser().getUsername(), storeRootDirectory ) );

        mMp3Converter = mp3Converter;
        mMp3TagWriter = mp3TagWriter;
        mNotifier = notifier;
        mWorklistDataService = worklistDataService;
    }

    public InteleDictationTransferManager( final WorklistDataService worklistDataService,
                                           final WorklistAuditSender worklistAuditSender, final Notifier notifier )
    {
        // Convenience constructor: it takes the PACS identifier from the data service, uses
        // LameMp3Converter and DefaultMp3TagWriter, and passes null as the store root directory.
        this( worklistDataService, worklistAuditSender, notifier, worklistDataService.getPacsIdentifier(),
              new LameMp3Converter(), new DefaultMp3TagWriter(), null );
    }

    @Override
    public Runnable createConversionRunnable( final String uniqueId, final TransferMetaData metaData )
    {
        // The conversion runnable receives the WAV, MP3 and metadata stores. It also gets a fresh
        // MetaDataCreator for rebuilding metadata from the order, and a Converter wrapping the
        // configured MP3 converter.
        return new Mp3ConversionRunnable( uniqueId, mWorklistDataService.getUser().getUsername(), mNotifier, metaData,
                                          createConversionListener(),
                                          new MetaDataCreator( mWorklistDataService ),
                                          new Converter( mMp3Converter ), mMp3TagWriter,
                                          getStoreManager().getWavSoundStore(), getStoreManager().getMp3SoundStore(),
                                          getStoreManager().getMetaDataStore() );
    }

    @Override
    public AbstractUploadRunnable createAudioUploadRunnable( final String uniqueId, final TransferMetaData metaData )
    {
        // The upload runnable gets the metadata and MP3 stores, the workflow services under
        // numbers 1 and 5, and the audit sender.
        return new Mp3UploadRunnable( uniqueId, mWorklistDataService.getUser().getUsername(), mNotifier, metaData,
                                      createAudioUploadListener(), getStoreManager().getMetaDataStore(),
                                      getStoreManager().getMp3SoundStore(), getWorkflowServices1(),
                                      getWorkflowServices5(), getAuditSender() );
    }

    @Override
    public Runnable createSaveDraftRunnable( final String uniqueId, final DraftMetaData metaData )
    {
        // Draft upload is handed the whole store manager rather than individual stores.
        return new DraftUploadRunnable( uniqueId, mWorklistDataService.getUser().getUsername(), mNotifier, metaData,
                                        createDraftSavedListener(), getWorkflowServices5(), getStoreManager() );
    }

    @Override
    public List getConversionItems() throws IOException
    {
        // The raw list comes from the WAV store, so the conversion candidates are whatever that
        // store reports.
        return getStoreManager().getWavSoundStore().getItems();
    }
}
