/*
 * Each stored item is keyed by the unique id its store returns and moves through steps, each made
 * by one of four factories: conversion, audio upload, draft save and report upload. A step's
 * runnable runs on one shared single-thread executor and reports back through the listeners made
 * here. A completed conversion queues the audio upload under the same id; a completed upload
 * removes the pending entry; a cancellation removes it and either reports a fatal error or keeps
 * the factory for a retry. mPendingItems and mPendingFactories are updated together, and the
 * factories are compared by identity to match an item to its step or its store.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.audio.AudioBytes;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.multimethodreporting.lib.ReportConversionService1;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices4;
import com.syrobex.worklistservice.lib.WorkflowServices5;
import com.syrobex.worklistservice.lib.WorklistServices1;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

/**
 * Keeps every dictation, draft and signed report on disk first, then converts and uploads them one
 * at a time on a background thread. An item stays pending from the moment it is stored until its
 * upload completes or is cancelled; a cancelled item that may be retried is queued again by
 * restoreErrorItems, and items left on disk by an earlier run are queued again by
 * updateTransferQueues. Listener calls are made on the event thread.
 */
public abstract class AbstractTransferManager implements TransferManager {

    private final WorkflowServices1 mWorkflowServices1;
    private final WorkflowServices4 mWorkflowServices4;
    private final WorkflowServices5 mWorkflowServices5;
    private final ReportConversionService1 mReportConversionService;
    private final WorklistAuditSender mAuditSender;
    private final Notifier mNotifier;
    private final String mPacsIdentifier;
    private final WorklistDataServiceUser mUser;
    /**
     * Owns the on-disk stores; getStore and updateTransferQueues read the metadata, MP3, draft and
     * signing stores through it.
     */
    private final AbstractSoundStoreManager mStoreManager;

    /** Stored items not yet uploaded, unique id to the item ids. */
    private final Map mPendingItems = Collections.synchronizedMap(new LinkedHashMap());
    /** Cancelled items that may be retried, unique id to the factory that queues them again. */
    private final Map mRetryItems = Collections.synchronizedMap(new HashMap());
    /** Pending items, unique id to the factory of their current step. */
    private final Map mPendingFactories = Collections.synchronizedMap(new HashMap());
    /**
     * Created by start and read only under the lock on this; it stays null until the first start
     * or queue, so shutdown before then returns at once.
     */
    private ExecutorService mExecutor;
    /**
     * Volatile so that callListener, called from the worker thread, sees the latest listener
     * without locking.
     */
    private volatile TransferListener mTransferListener;

    /**
     * These four factories are compared with == in removePending and getStore, so each step must
     * always use the same instance.
     */
    private final TransferRunnableFactory mConversionFactory = new TransferRunnableFactory() {
        public Runnable create(String uniqueId, BasicMetaDataProvider metaData) {
            return createConversionRunnable(uniqueId, (TransferMetaData) metaData);
        }
    };

    /**
     * Used both when a conversion completes and when updateTransferQueues finds MP3 items with no
     * conversion still waiting.
     */
    private final TransferRunnableFactory mAudioUploadFactory = new TransferRunnableFactory() {
        public Runnable create(String uniqueId, BasicMetaDataProvider metaData) {
            return createAudioUploadRunnable(uniqueId, (TransferMetaData) metaData);
        }
    };

    private final TransferRunnableFactory mDraftFactory = new TransferRunnableFactory() {
        public Runnable create(String uniqueId, BasicMetaDataProvider metaData) {
            return createSaveDraftRunnable(uniqueId, (DraftMetaData) metaData);
        }
    };

    /**
     * Unlike the other factories, builds the runnable here, giving it the signing store and a
     * fresh report upload listener on each call.
     */
    private final TransferRunnableFactory mReportFactory = new TransferRunnableFactory() {
        public Runnable create(String uniqueId, BasicMetaDataProvider metaData) {
            return new ReportUploadRunnable(mWorkflowServices4, mWorkflowServices5, mReportConversionService,
                    (ReportMetaData) metaData, mAuditSender, mNotifier, createReportUploadListener(), uniqueId,
                    mUser.getUsername(), mStoreManager.getSigningStore());
        }
    };

    /**
     * workflowServices5 may be null; supportsBatchSending tests for that.
     */
    public AbstractTransferManager(WorklistServices1 worklistServices1, WorkflowServices1 workflowServices1,
            WorkflowServices4 workflowServices4, WorkflowServices5 workflowServices5,
            ReportConversionService1 reportConversionService, WorklistAuditSender auditSender, Notifier notifier,
            String pacsIdentifier, WorklistDataServiceUser user, AbstractSoundStoreManager storeManager) {
        mWorkflowServices1 = workflowServices1;
        mWorkflowServices4 = workflowServices4;
        mWorkflowServices5 = workflowServices5;
        mReportConversionService = reportConversionService;
        mAuditSender = auditSender;
        mNotifier = notifier;
        mPacsIdentifier = pacsIdentifier;
        mUser = user;
        mStoreManager = storeManager;
    }

    /**
     * The returned runnables run on the executor; the listeners from createConversionListener,
     * createAudioUploadListener and createDraftSavedListener drive the next step or end the item.
     */
    public abstract Runnable createConversionRunnable(String uniqueId, TransferMetaData metaData);

    public abstract Runnable createAudioUploadRunnable(String uniqueId, TransferMetaData metaData);

    public abstract Runnable createSaveDraftRunnable(String uniqueId, DraftMetaData metaData);

    /**
     * The stored items still waiting for their conversion.
     */
    public abstract List getConversionItems() throws IOException;

    /**
     * The dictation is stored before it is queued; when storing throws, nothing is queued and the
     * exception reaches the caller.
     */
    public void send(UniversalWorkflowItemId itemId, AudioBytes bytes, boolean isAddendum, boolean linkedOrder)
            throws IOException, OutOfSpaceException, FileAccessException {
        TransferMetaData metaData = createTransferMetaData(itemId, isAddendum, linkedOrder);
        // The id returned by the store becomes the key in every map and the name used by requeue
        // to load the item again.
        queue(mStoreManager.storeDictation(metaData, bytes), metaData, mConversionFactory);
    }

    public void send(UniversalWorkflowItemId itemId, File file, boolean isAddendum, boolean linkedOrder)
            throws IOException, OutOfSpaceException, FileAccessException {
        TransferMetaData metaData = createTransferMetaData(itemId, isAddendum, linkedOrder);
        queue(mStoreManager.storeDictation(metaData, file), metaData, mConversionFactory);
    }

    /**
     * Signed reports come from multi-method reporting as CDA documents, turned into HTML on upload.
     */
    public void sign(UniversalWorkflowItemId itemId, String reportText, boolean isAddendum, String organizationCode,
            boolean linkedOrder) throws IOException, OutOfSpaceException, FileAccessException {
        ReportMetaData metaData = new ReportMetaData(createBasicMetaData(itemId, isAddendum, linkedOrder), reportText,
                ReportMetaData.ReportType.CDA, organizationCode);
        queue(mStoreManager.storeSignedReport(metaData), metaData, mReportFactory);
    }

    /**
     * The supplier is released in the finally block, even when reading the draft or storing it
     * throws.
     */
    public void saveDraft(UniversalWorkflowItemId itemId, boolean isAddendum, Supplier supplier, boolean linkedOrder)
            throws IOException, OutOfSpaceException, FileAccessException {
        try {
            WorklistDraftData draftData = (WorklistDraftData) supplier.get();
            DraftMetaData metaData = new DraftMetaData(createBasicMetaData(itemId, isAddendum, linkedOrder),
                    draftData.getContentType());
            queue(mStoreManager.storeDraft(metaData, draftData.getContent()), metaData, mDraftFactory);
        } finally {
            supplier.cleanup();
        }
    }

    /**
     * Queues every item left in the stores, for example by an earlier run, that is not pending yet.
     * Returns how many were queued.
     */
    public int updateTransferQueues() throws IOException {
        // Conversion items go first and their ids are kept, so an MP3 still awaiting conversion is
        // not also queued for upload. Example: id A both converting and in the MP3 store is queued
        // once, for conversion, and adds 1 to the count.
        int count = 0;
        Set converting = new HashSet();
        for (Iterator it = getConversionItems().iterator(); it.hasNext();) {
            String uniqueId = ((DiskStoreItem) it.next()).getUniqueIdentifier();
            converting.add(uniqueId);
            count += requeue(uniqueId, mStoreManager.getMetaDataStore(), mConversionFactory);
        }
        for (Iterator it = mStoreManager.getMp3SoundStore().getItems().iterator(); it.hasNext();) {
            String uniqueId = ((DiskStoreItem) it.next()).getUniqueIdentifier();
            if (!converting.contains(uniqueId)) {
                count += requeue(uniqueId, mStoreManager.getMetaDataStore(), mAudioUploadFactory);
            }
        }
        // Items already pending, such as those just queued above, are skipped by requeue and add
        // 0.
        count += requeueAll(mStoreManager.getDraftMetaDataStore(), mDraftFactory);
        count += requeueAll(mStoreManager.getSigningStore(), mReportFactory);
        return count;
    }

    /**
     * Queues again the items whose transfer was cancelled but may be retried. Items moved to a
     * failure store in the meantime are dropped. Returns how many were queued.
     */
    public int restoreErrorItems() {
        // The map is copied and cleared under its lock, so a cancellation arriving while this loop
        // requeues goes into the emptied map and waits for a later call.
        Map retryItems;
        synchronized (mRetryItems) {
            retryItems = new HashMap(mRetryItems);
            mRetryItems.clear();
        }
        int count = 0;
        for (Iterator it = retryItems.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String uniqueId = (String) entry.getKey();
            TransferRunnableFactory factory = (TransferRunnableFactory) entry.getValue();
            try {
                // The store is chosen from the factory: drafts and reports have their own stores,
                // conversion and audio upload share the metadata store.
                count += requeue(uniqueId, getStore(factory), factory);
            } catch (IOException e) {
                DebugUtilities.printException("Unable to restore the transfer of " + uniqueId, e);
            }
        }
        return count;
    }

    /**
     * The executor is read under the lock and then waited on outside it, so queue and start are
     * not blocked during the wait.
     */
    public void shutdown(int timeoutInMillis) throws TimeoutException {
        ExecutorService executor;
        synchronized (this) {
            executor = mExecutor;
        }
        if (executor == null) {
            return;
        }
        // No new task is accepted from here on, but tasks already queued still run;
        // awaitTermination waits for them up to the timeout.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(timeoutInMillis, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Transfers still running after " + timeoutInMillis + " ms");
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the wait is reported as a timeout, so callers
            // further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new TimeoutException("Interrupted while waiting for the transfers to finish");
        }
    }

    public void cleanStores() throws IOException {
        mStoreManager.cleanUp();
    }

    /**
     * Calling it again does nothing while an executor exists; queue calls it before every execute.
     */
    public synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public void setTransferListener(TransferListener transferListener) {
        mTransferListener = transferListener;
    }

    /**
     * Only the newer workflow service takes linked orders in one call.
     */
    public boolean supportsBatchSending() {
        return mWorkflowServices5 != null;
    }

    /**
     * Copied while holding the map's lock, so the caller can iterate the result while workers
     * change the map.
     */
    public Map getPendingItems() {
        synchronized (mPendingItems) {
            return new LinkedHashMap(mPendingItems);
        }
    }

    public final ConversionListener createConversionListener() {
        return new ConversionListener() {
            // The unique id is not passed on; the listener only gets the workflow item ids.
            public void conversionStarted(String uniqueId, ImmutableList workflowItemIds) {
                callListener(CONVERSION_STARTED, workflowItemIds);
            }

            public void ensureDictationStateExists(final ImmutableList workflowItemIds, final boolean addendum,
                    final boolean linked) {
                callListener(new TransferListenerCall() {
                    public void callListenerSpi(TransferListener listener, ImmutableList ids) {
                        listener.ensureDictationStateExists(ids, addendum, linked, false);
                    }
                }, workflowItemIds);
            }

            // Queued under the same unique id, which replaces the conversion factory with the
            // upload factory in mPendingFactories, so removePending later matches the upload step.
            public void conversionCompleted(String uniqueId, TransferMetaData data) {
                queue(uniqueId, data, mAudioUploadFactory);
            }

            public void conversionCancelled(String uniqueId, ImmutableList workflowItemIds, String reason,
                    boolean displayToUser) {
                cancelled(uniqueId, workflowItemIds, reason, displayToUser, mConversionFactory);
            }
        };
    }

    public final UploadListener createAudioUploadListener() {
        return createUploadListener(AUDIO_UPLOAD_STARTED, AUDIO_UPLOAD_COMPLETED, mAudioUploadFactory);
    }

    public final UploadListener createDraftSavedListener() {
        return createUploadListener(DRAFT_SAVE_STARTED, DRAFT_SAVE_COMPLETED, mDraftFactory);
    }

    private UploadListener createReportUploadListener() {
        return createUploadListener(REPORT_UPLOAD_STARTED, REPORT_UPLOAD_COMPLETED, mReportFactory);
    }

    /**
     * One implementation serves audio, draft and report uploads; the factory passed in decides
     * which pending entry completion removes and which step a retry restarts.
     */
    private UploadListener createUploadListener(final TransferListenerCall started,
            final TransferListenerCall completed, final TransferRunnableFactory factory) {
        return new UploadListener() {
            public void ensureDictationStateExists(ImmutableList orderIds, final boolean isAddendum,
                    final boolean isLinked, final boolean force) {
                callListener(new TransferListenerCall() {
                    public void callListenerSpi(TransferListener listener, ImmutableList ids) {
                        listener.ensureDictationStateExists(ids, isAddendum, isLinked, force);
                    }
                }, orderIds);
            }

            public void uploadCancelled(String uniqueId, ImmutableList orderIdList, String reason,
                    boolean displayToUser) {
                cancelled(uniqueId, orderIdList, reason, displayToUser, factory);
            }

            public void uploadStarted(ImmutableList orderIds) {
                callListener(started, orderIds);
            }

            public void uploadCompleted(ImmutableList orderIdList) {
                // The pending entry is removed before the completion call is posted to the event
                // thread.
                removePending(orderIdList, factory);
                callListener(completed, orderIdList);
            }
        };
    }

    /**
     * A cancellation shown to the user is final: the item went to the failure store. Any other is
     * retried by restoreErrorItems.
     */
    private void cancelled(String uniqueId, ImmutableList workflowItemIds, final String reason, boolean displayToUser,
            TransferRunnableFactory factory) {
        // Both maps are cleared so the item counts as not pending and requeue can queue it again.
        mPendingItems.remove(uniqueId);
        mPendingFactories.remove(uniqueId);
        if (displayToUser) {
            callListener(new TransferListenerCall() {
                public void callListenerSpi(TransferListener listener, ImmutableList ids) {
                    listener.fatalError(ids, reason);
                }
            }, workflowItemIds);
        } else {
            // Keyed by unique id, so a second cancellation of the same item replaces the factory
            // stored by the first.
            mRetryItems.put(uniqueId, factory);
            callListener(new TransferListenerCall() {
                public void callListenerSpi(TransferListener listener, ImmutableList ids) {
                    listener.error(ids, reason);
                }
            }, workflowItemIds);
        }
    }

    /**
     * Completion callbacks carry only workflow item ids, so the entry is found by an equal id list
     * and the same factory, and only the first match is removed. Example: two dictations for the
     * same order both pending for audio upload; one completion removes the one queued earlier.
     */
    private void removePending(ImmutableList workflowItemIds, TransferRunnableFactory factory) {
        synchronized (mPendingItems) {
            for (Iterator it = mPendingItems.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (workflowItemIds.equals(entry.getValue()) && mPendingFactories.get(entry.getKey()) == factory) {
                    mPendingFactories.remove(entry.getKey());
                    it.remove();
                    return;
                }
            }
        }
    }

    /**
     * Both maps are updated under the lock on mPendingItems so removePending never sees an item in
     * one map but not the other.
     */
    private void queue(String uniqueId, BasicMetaDataProvider metaData, TransferRunnableFactory factory) {
        synchronized (mPendingItems) {
            mPendingItems.put(uniqueId, metaData.getBasicMetaData().getAllWorkflowItemIds());
            mPendingFactories.put(uniqueId, factory);
        }
        start();
        // The executor is read under the lock on this, the same lock that start uses to create it.
        synchronized (this) {
            mExecutor.execute(factory.create(uniqueId, metaData));
        }
    }

    /**
     * Returns how many items of the store were queued; pending or unreadable ones add 0.
     */
    private int requeueAll(DataStore store, TransferRunnableFactory factory) throws IOException {
        int count = 0;
        for (Iterator it = store.getItems().iterator(); it.hasNext();) {
            count += requeue(((DiskStoreItem) it.next()).getUniqueIdentifier(), store, factory);
        }
        return count;
    }

    /**
     * Returns 1 when the item was queued, 0 when it is pending already or can no longer be read.
     */
    private int requeue(String uniqueId, DataStore store, TransferRunnableFactory factory) throws IOException {
        // An item already pending is not queued twice.
        if (mPendingItems.containsKey(uniqueId)) {
            return 0;
        }
        try {
            queue(uniqueId, (BasicMetaDataProvider) store.load(uniqueId), factory);
            return 1;
        } catch (ParseException e) {
            DebugUtilities.printException("Unable to read the stored transfer " + uniqueId, e);
        } catch (java.io.FileNotFoundException e) {
            DebugUtilities.printTrace("The transfer " + uniqueId + " is no longer in the store "
                    + store.getDirectoryName());
        }
        return 0;
    }

    /**
     * Audio upload has no branch of its own: like conversion it reads the metadata store.
     */
    private DataStore getStore(TransferRunnableFactory factory) {
        if (factory == mDraftFactory) {
            return mStoreManager.getDraftMetaDataStore();
        }
        if (factory == mReportFactory) {
            return mStoreManager.getSigningStore();
        }
        return mStoreManager.getMetaDataStore();
    }

    private void callListener(TransferListenerCall call, ImmutableList workflowItemIds) {
        // The listener is read once so the null check and the posted call use the same one; with
        // no listener the event is dropped, not kept for later.
        TransferListener listener = mTransferListener;
        if (listener != null) {
            SwingUtilities.invokeLater(
                    new AbstractTransferManagerTransferListenerCallClosure(call, listener, workflowItemIds));
        }
    }

    private TransferMetaData createTransferMetaData(UniversalWorkflowItemId itemId, boolean isAddendum,
            boolean linkedOrder) {
        return new TransferMetaData(Collections.EMPTY_MAP, createBasicMetaData(itemId, isAddendum, linkedOrder),
                mUser.getUsername(), new WorklistPersonName(mUser.getFirstName(), mUser.getLastName()),
                mUser.getRisId(), mPacsIdentifier);
    }

    private static BasicMetaData createBasicMetaData(UniversalWorkflowItemId itemId, boolean isAddendum,
            boolean linkedOrder) {
        // Every linked accession number gets the main item's patient id; the set drops repeated
        // numbers.
        Set linkedItems = new HashSet();
        for (Iterator it = itemId.getLinkedAcccessionNumbers().iterator(); it.hasNext();) {
            linkedItems.add(new WorkflowItemId((String) it.next(), itemId.getPatientId()));
        }
        LinkedOrders linkedOrders = new LinkedOrders(
                new WorkflowItemId(itemId.getAccessionNumber(), itemId.getPatientId()), linkedItems);
        // The current time is stored as the item's date.
        return BasicMetaData.buildBasicMetaData(linkedOrders, isAddendum, new Date(), linkedOrder);
    }

    public final AbstractSoundStoreManager getStoreManager() {
        return mStoreManager;
    }

    public final WorkflowServices1 getWorkflowServices1() {
        return mWorkflowServices1;
    }

    public final WorkflowServices5 getWorkflowServices5() {
        return mWorkflowServices5;
    }

    public final WorklistAuditSender getAuditSender() {
        return mAuditSender;
    }

    /**
     * These calls hold no state, so one shared instance serves every transfer manager.
     */
    private static final TransferListenerCall CONVERSION_STARTED = new TransferListenerCall() {
        public void callListenerSpi(TransferListener listener, ImmutableList ids) {
            listener.conversionStarted(ids);
        }
    };

    private static final TransferListenerCall AUDIO_UPLOAD_STARTED = new TransferListenerCall() {
        public void callListenerSpi(TransferListener listener, ImmutableList ids) {
            listener.audioUploadStarted(ids);
        }
    };

    private static final TransferListenerCall AUDIO_UPLOAD_COMPLETED = new TransferListenerCall() {
        public void callListenerSpi(TransferListener listener, ImmutableList ids) {
            listener.audioUploadCompleted(ids);
        }
    };

    private static final TransferListenerCall DRAFT_SAVE_STARTED = new TransferListenerCall() {
        public void callListenerSpi(TransferListener listener, ImmutableList ids) {
            listener.saveDraftSaveStarted(ids);
        }
    };

    private static final TransferListenerCall DRAFT_SAVE_COMPLETED = new TransferListenerCall() {
        public void callListenerSpi(TransferListener listener, ImmutableList ids) {
            listener.saveDraftSaveCompleted(ids);
        }
    };

    private static final TransferListenerCall REPORT_UPLOAD_STARTED = new TransferListenerCall() {
        public void callListenerSpi(TransferListener listener, ImmutableList ids) {
            listener.reportUploadStarted(ids);
        }
    };

    private static final TransferListenerCall REPORT_UPLOAD_COMPLETED = new TransferListenerCall() {
        public void callListenerSpi(TransferListener listener, ImmutableList ids) {
            listener.reportUploadCompleted(ids);
        }
    };
}
