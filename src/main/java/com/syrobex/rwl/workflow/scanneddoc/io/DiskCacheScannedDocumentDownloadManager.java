/*
 * Downloads scanned documents in the background into per-document folders under one temporary
 * directory, and reports each result to a caller-supplied callback. startDownloadingDocument
 * builds a cancellable task, runs it on a bounded executor, and keeps its TaskController in
 * mDownloadTasks under the task id until the listener's handleFinally removes it. The listener
 * turns outcomes into callback calls: success with a document, error with a warning document,
 * cancel, and finally. dispose must come last: it blocks new downloads, cancels running ones,
 * shuts the executor down, and then deletes the temporary directory on another thread once tasks
 * have stopped.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import FileUtilities.FileOperations;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.scanneddocument.ScannedFileInfo;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dataservice.ScannedDocumentService;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc;
import com.syrobex.rwl.workflow.scanneddoc.ScannedDoc.FormatCompatibility;
import com.syrobex.rwl.workflow.scanneddoc.util.ImageFile;
import com.syrobex.rwl.workflow.scanneddoc.util.ScannedDocUtils;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class DiskCacheScannedDocumentDownloadManager implements ScannedDocumentDownloadManager {

    /**
     * Default cap on downloads running at once, used by the two-argument constructor.
     */
    private static final int NUMBER_OF_CONCURRENT_THREADS = 2;

    private final ScannedDocumentService mScannedDocumentService;
    private final File mTempDirectory;
    /**
     * Raw map from task id (String) to the TaskController of each download that has not yet
     * finished.
     */
    private final Map mDownloadTasks = Maps.newHashMap();
    private final ExecutorService mExecutorService;
    /**
     * Set only by dispose; after that, startDownloadingDocument fails its checkState with
     * IllegalStateException.
     */
    private boolean mIsDisposed = false;

    public DiskCacheScannedDocumentDownloadManager(
            ScannedDocumentService scannedDocumentService, File tempDirectory) {
        this(scannedDocumentService, NUMBER_OF_CONCURRENT_THREADS, tempDirectory);
    }

    public DiskCacheScannedDocumentDownloadManager(ScannedDocumentService scannedDocumentService, int numberOfConcurrentThreads,
            File tempDirectory) {
        mScannedDocumentService = scannedDocumentService;
        mTempDirectory = tempDirectory;
        // This executor is the only one that runs download tasks, and only dispose shuts it down.
        mExecutorService = BoundedExecutor.createExecutorService(numberOfConcurrentThreads);
    }

    @Override
    public void startDownloadingDocument(final ScannedFileInfo file,
            final ScannedDocumentDownloadManagerCallback callback) {
        Preconditions.checkState(!mIsDisposed);
        EventQueueUtilities.ensureEventDispatcherThread();

        final DiskCacheScannedDocumentDownloadManagerDownloadTask task =
                createDownloadDocumentTask(file, mScannedDocumentService, mTempDirectory);
        // The listener is bound to this task id so that its handleFinally can remove exactly this
        // entry from mDownloadTasks.
        final CallAdapter listener = createDownloadListener(file, callback, task.getTaskId());

        final TaskController controller =
                CallableUtilities.executeAsync(task.getCallable(), listener, Invoker.EVENT_THREAD_INVOKER, mExecutorService);

        // Storing the controller lets cancelAllTasks reach this download until it finishes.
        mDownloadTasks.put(task.getTaskId(), controller);
    }

    @Override
    public void cancelAllTasks() {
        EventQueueUtilities.ensureEventDispatcherThread();

        // Loops over a copy of the values so that entries removed from mDownloadTasks during the
        // loop, for example by handleFinally, cannot break the iteration.
        for (Object element : Lists.newArrayList(mDownloadTasks.values())) {
            final TaskController task = (TaskController) element;
            task.cancel();
        }
    }

    @Override
    public void dispose() {
        // The flag is set first so no new download can be registered while the existing ones are
        // being cancelled.
        mIsDisposed = true;
        cancelAllTasks();
        // Shutdown must come before cleanUpTempDirectory, whose awaitTermination only returns
        // early once the executor is shut down and idle.
        mExecutorService.shutdown();
        cleanUpTempDirectory();
    }

    private CallAdapter createDownloadListener(
            final ScannedFileInfo fileInfo,
            final ScannedDocumentDownloadManagerCallback callback,
            final String taskId) {
        return new CallAdapter<ScannedDoc>() {

            // Set by handleCancel; any success or exception that arrives afterwards is dropped so
            // the callback sees only the cancellation.
            private boolean mCancelled;

            @Override
            public void handleSuccess(final ScannedDoc result) {
                if (mCancelled) {
                    return;
                }

                // A null result comes from a task that was cancelled before it started (its call
                // returns null), so nothing is reported.
                if (result == null) {
                    return;
                }

                callback.downloadSuccessful(result);
            }

            @Override
            public void handleException(final Exception e) {
                if (mCancelled) {
                    return;
                }

                DebugUtilities.printException("ScannedDoc: Error downloading file [" + fileInfo.getFileName()
                        + "], fileId " + fileInfo.getFileId(), e);
                final ImageFile warning = ScannedDocUtils.getWarningImageFile();
                // Even on failure the callback gets a displayable document: the warning image with
                // NO_FILE compatibility and the original file info.
                final ScannedDoc doc = new ScannedDoc(warning, fileInfo, ScannedDoc.FormatCompatibility.NO_FILE);
                callback.errorOccured(doc);
            }

            @Override
            public void handleCancel() {
                mCancelled = true;
                callback.handleCancelled();
            }

            @Override
            public void handleFinally() {
                // Runs after every outcome, so mDownloadTasks holds only tasks still in progress.
                mDownloadTasks.remove(taskId);
                callback.handleFinally();
            }
        };
    }

    private static DiskCacheScannedDocumentDownloadManagerDownloadTask createDownloadDocumentTask(
            final ScannedFileInfo scannedFileInfo, final ScannedDocumentService scannedDocumentService, final File parentTempDirectory) {
        return new DiskCacheScannedDocumentDownloadManagerDownloadTask(new CancellableCallable(){

            // Volatile because cancel and call can run on different threads, and call must see the
            // flag.
            private volatile boolean mCancelled = false;

            @Override
            public ScannedDoc call() throws Exception {
                // Cancelled before the executor reached it, so no folder is created and nothing is
                // fetched.
                if (mCancelled) {
                    return null;
                }

                final File tempSubFolder = createScannedFileInfoTempSubFolder();
                return createScannedDocFetcher(scannedDocumentService, tempSubFolder).fetch(scannedFileInfo);
            }

            @Override
            public void cancel() {
                mCancelled = true;
            }

            private File createScannedFileInfoTempSubFolder() throws IOException {
                // Each download gets its own subfolder, named after the file with a "-" prefix,
                // e.g. "scan.tif-"; a null name gives "unknownFileName-".
                final String filename = scannedFileInfo.getFileName() != null ? scannedFileInfo.getFileName() : "unknownFileName";
                return ScannedDocUtils.createTempDirectory(parentTempDirectory, filename + "-");
            }
        });
    }

    private static ScannedDocumentFetcher createScannedDocFetcher(ScannedDocumentService scannedDocumentService, File parentTempDirectory) {
        // The converting fetcher on service 2 is used whenever that service is present; otherwise
        // raw images are fetched from service 1.
        if (scannedDocumentService.getScannedDocumentService2() != null) {
            return new ConvertedScannedDocumentFetcher(scannedDocumentService.getScannedDocumentService2(), parentTempDirectory);
        } else {
            return new RawImageScannedDocumentFetcher(scannedDocumentService.getScannedDocumentService1(), parentTempDirectory);
        }
    }

    /**
     * Deletes the whole temporary directory in the background, after waiting for running downloads
     * to stop.
     */
    private void cleanUpTempDirectory() {
        CallableUtilities.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Waits at most two minutes; on timeout it only logs a warning and deletes the
                // directory anyway.
                if (!mExecutorService.awaitTermination(2, TimeUnit.MINUTES)) {
                    DebugUtilities.printWarning("ScannedDoc: Not all download tasks were stopped. Potential leak ?");
                }

                DebugUtilities.printTrace("ScannedDoc: Deleting temp directory " + mTempDirectory + " ...");
                // Deleting only after the wait keeps the files of running downloads from being
                // removed while those downloads are still writing them.
                final boolean deleted = FileOperations.removeDirectory(mTempDirectory);
                DebugUtilities.printTrace("ScannedDoc: Temp directory " + mTempDirectory
                        + " was " + (deleted ? "deleted successfully" : " NOT deleted !"));
                return null;
            }
        }, CallableUtilities.getUnderlyingThreadCache());

        // The cleanup runs on a thread from getUnderlyingThreadCache, so dispose does not wait out
        // the two-minute wait itself.
        DebugUtilities.printDebug("ScannedDoc: cleanup task started for " + mTempDirectory);
    }

}
