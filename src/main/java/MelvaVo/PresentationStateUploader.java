/*
 * Uploads DICOM objects in the background on its own executor and, at shutdown, waits for pending
 * uploads behind a modal message. upload turns the collection into an array, builds a task from
 * the connection settings and runs it as a cancellable call. The listener is notified through the
 * event-thread invoker. shutdown stops new submissions; if work remains, a background call waits
 * up to 15 seconds while a dialog is shown, then closes it. All public methods demand the event
 * dispatch thread.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.garberex.dicom.DicomObject;
import com.google.common.collect.ImmutableCollection;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.DelegatingExecutorService;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PresentationStateUploader {
    private static final int UPLOAD_TIMEOUT_SECONDS = 15;

    private final DelegatingExecutorService executor;

    public PresentationStateUploader() {
        executor = new DelegatingExecutorService(CallableUtilities.getUnderlyingThreadCache());
    }

    public void upload(ServerConnectionSettings d, ImmutableCollection dicoms, CallListener cl) {
        EventQueueUtilities.ensureEventDispatcherThread();
        // The raw collection is copied into a presized array. An element that is not a DicomObject
        // makes toArray throw ArrayStoreException.
        DicomObject[] objs = (DicomObject[]) dicoms.toArray(new DicomObject[dicoms.size()]);
        UploadTask task = UploadTaskFactory.createDicomUpload(d.getBaseUrl(), d.getUsername(), d.getSessionId(), objs);

        CallableUtilities.executeAsync(cancellableTask(task), cl, Invoker.EVENT_THREAD_INVOKER, executor);
    }

    @SuppressWarnings({ "RawTypes", "unchecked" })
    private static CancellableCallable cancellableTask(final UploadTask task) {
        return new CancellableCallable() {
            @Override
            public UploadTask call() throws Exception {
                task.execute();
                return task;
            }

            @Override
            public void cancel() {
                task.cancel();
            }
        };
    }

    public void shutdown() {
        EventQueueUtilities.ensureEventDispatcherThread();
        // After shutdown no new uploads are accepted. isTerminated is true at once only when
        // nothing is running or queued; otherwise the method blocks in awaitUploads.
        executor.shutdown();
        if (executor.isTerminated()) {
            return;
        }
        awaitUploads();
    }

    private void awaitUploads() {
        EventQueueUtilities.ensureEventDispatcherThread();
        DebugUtilities.printTrace("Waiting for upload of unsent presentation states...");
        final JOptionPane pane = new JOptionPane(
                "Please wait while unsent presentation states are uploaded ...",
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                DesktopUtilitiesGuiCache.loadImage("server_from_client.png"),
                new Object[0]);

        // createDialog gives a modal dialog, so setVisible at the end blocks until handleFinally
        // disposes it. The wait is started before showing the dialog because the show call does
        // not return earlier.
        final JDialog dialog = pane.createDialog("Uploading");
        CallableUtilities.execute(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    // Returns false on timeout; uploads may then still be running.
                    return PresentationStateUploader.getExecutor(PresentationStateUploader.this).awaitTermination(UPLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before rethrowing.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException("Interrupted while waiting for presentation state upload completion", e);
                }
            }
        }, new CallAdapter() {

            // true means the executor finished within the timeout; false means the 15 seconds ran
            // out.
            public void handleResult(Boolean result) {
                if (result) {
                    DebugUtilities.printTrace("Presentation states uploaded successfully.");
                } else {
                    DebugUtilities.printError("Failed to upload presentation states within + " + UPLOAD_TIMEOUT_SECONDS + " seconds !");
                }
            }

            @Override
            public void handleFinally() {
                dialog.dispose();
            }

            @Override
            public void handleSuccess(Object result) {
                handleResult((Boolean) result);
            }
        }, Invoker.EVENT_THREAD_INVOKER);
        dialog.setVisible(true);
    }

    public static DelegatingExecutorService getExecutor(PresentationStateUploader uploader) {
        return uploader.executor;
    }
}
