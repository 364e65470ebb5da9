/*
 * Uploads the application's log files to the server when the state listener toggles, driven by the
 * "Should Upload Logs" preference held in ApplicationHub. onToggle decides whether to upload.
 * startUploadIfNeeded claims the single-upload flag, marks LogUploadController as uploading and
 * hands a LogUploader callable to CallableUtilities. The listener built for that call undoes this
 * in handleFinally: it clears the flag and the controller state, closes the progress dialog,
 * resets the progress model and rewrites the preference. The uploader and the progress panel share
 * one ProgressMeterModel, so the dialog shows the running upload's progress.
 */
package MelvaVo;

import GuiUtilities.Dialog.ProgressMeterModel;
import GuiUtilities.Dialog.ProgressPanel;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.Frame;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class AutomaticLogFileUploader implements StateListener {

    /**
     * Set with compareAndSet when an upload starts and cleared in handleFinally;
     * showProgressDialog reads it so that no dialog opens once the upload has ended.
     */
    private final AtomicBoolean uploadInProgress;
    private final ProgressMeterModel progressModel;
    /**
     * Supplies the server URL, username and session id for the upload, the viewing frame that owns
     * the dialog, and the LogUploadController service.
     */
    private final ProtocolRepository source;
    /**
     * Cached per owner frame, guarded by this object's monitor, and set back to null when hidden.
     */
    private JDialog progressDialog;

    public AutomaticLogFileUploader(ProtocolRepository source) {
        this.uploadInProgress = new AtomicBoolean(false);
        this.progressModel = new ProgressMeterModel();
        this.source = source;
    }

    @Override
    public void onToggle(boolean startup) {
        // With the flag false, a non-startup toggle does nothing and a startup toggle only sets
        // the flag to true, so the next toggle uploads; with the flag true, both kinds of toggle
        // upload.
        boolean shouldUploadLogs = ApplicationHub.getInstance().shouldUploadLogs();
        if (!startup && !shouldUploadLogs) {
            DebugManager.getDefault().printTrace("AutomaticLogFileUploader: no upload required");
            return;
        }
        if (startup && !shouldUploadLogs) {
            DebugManager.getDefault().printTrace("AutomaticLogFileUploader: no upload required, setting \"Should Upload Logs\" preference to: true");
            ApplicationHub.getInstance().setShouldUploadLogs(true);
            return;
        }
        startUploadIfNeeded(startup);
    }

    private void startUploadIfNeeded(boolean toggle) {
        // Runs on the event dispatch thread, which applyUploadFlag also checks for and where the
        // modal dialog is shown.
        EventQueueUtilities.ensureEventDispatcherThread();

        // Only one upload may run at a time
        if (uploadInProgress.compareAndSet(false, true)) {
            startUploadTask(source, toggle);
        } else {
            DebugManager.getDefault().printTrace("AutomaticLogFileUploader: upload already in progress");
        }
        // Only a non-startup toggle shows the dialog, and it does so even when an upload was
        // already running, so the user sees that earlier upload's progress. The dialog is modal,
        // so this call waits in setVisible until handleFinally disposes it.
        if (!toggle) {
            showProgressDialog(source.getViewingFrame());
        }
    }

    private void applyUploadFlag(boolean uploading) {
        EventQueueUtilities.ensureEventDispatcherThread();
        LogUploadController service = source.getService(LogUploadController.class);
        service.setUploading(uploading);
    }

    private void startUploadTask(ProtocolRepository bus, boolean toggle) {

        // Set before the task is queued, so LogUploadController reports uploading for the whole run.
        applyUploadFlag(true);

        DebugManager.getDefault().printTrace("AutomaticLogFileUploader: starting new automatic upload");

        CallListener uploadListener = createUploadListener(toggle);
        // Results and handleFinally are delivered through the event-thread invoker; handleFinally
        // calls applyUploadFlag, which checks for the event dispatch thread.
        CallableUtilities.execute(createUploadCallable(bus), uploadListener, Invoker.EVENT_THREAD_INVOKER);
    }

    private synchronized void showProgressDialog(Frame owner) {
        if (!uploadInProgress.get()) {
            return;
        }
        if (owner == null) {
            DebugManager.getDefault().printError("Failed to show upload log files dialog since owner frame was null");
            return;
        }

        // A new undecorated dialog is built on first use or when the owner frame differs from the
        // cached dialog's owner; otherwise the existing dialog is shown again.
        if ((progressDialog == null) || !progressDialog.getOwner().equals(owner)) {
            JPanel progressPanel = ProgressPanel.buildProgressPanel(progressModel, IconLoader.getIcon("connect-to-server.png"), "Sending log files to PACS ");

            progressDialog = new JDialog(owner, true);
            progressDialog.setContentPane(progressPanel);
            progressDialog.setUndecorated(true);
            progressDialog.pack();
            GuiUtilities.centerWindowOnParent(owner, progressDialog);
        }

        progressDialog.setVisible(true);
    }

    private synchronized void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dispose();
            progressDialog = null;
        }
    }

    private Callable createUploadCallable(final ProtocolRepository bus) {
        return new Callable() {
            @Override
            public Boolean call() throws Exception {
                LogUploader uploader = new LogUploader(
                        bus.getServerUrl(),
                        bus.getUsername(),
                        bus.getSessionId(),
                        ProtocolRepository.CLIENT_ID,
                        "MelvaVo",
                        true
                );
                // The uploader's Boolean result reaches handleSuccess, which stores it as the
                // success flag.
                return uploader.upload(progressModel);
            }
        };
    }

    private CallListener createUploadListener(final boolean shouldUpload) {
        return new CallAdapter() {

            // Stays false unless handleSuccess runs, so an upload that throws counts as a failure.
            private final AtomicBoolean success = new AtomicBoolean(false);

            public void setSuccess(Boolean success) {
                this.success.set(success);
            }

            @Override
            public void handleFinally() {
                // The in-progress flag is cleared before the dialog is hidden, so a later
                // showProgressDialog returns instead of reopening it.
                uploadInProgress.set(false);
                applyUploadFlag(false);
                hideProgressDialog();
                progressModel.resetProgressMeterModel();

                // A failed upload forces the preference to true so the next toggle retries. On
                // success the preference takes the startup argument: a startup upload leaves it
                // true, while an upload from a later toggle sets it false, after which a
                // non-startup toggle does nothing.
                if (!this.success.get()) {
                    DebugManager.getDefault().printTrace("AutomaticLogFileUploader: Upload failed, setting \"Should Upload Logs\" preference to: true");
                    ApplicationHub.getInstance().setShouldUploadLogs(true);
                } else {
                    DebugManager.getDefault().printTrace("AutomaticLogFileUploader: Upload successfull, setting \"Should Upload Logs\" preference to: " + shouldUpload);
                    ApplicationHub.getInstance().setShouldUploadLogs(shouldUpload);
                }
            }

            @Override
            public void handleSuccess(Object arg) {
                setSuccess((Boolean) arg);
            }
        };
    }

    public static StateListener create(ProtocolRepository bus) {
        // Returns StateListener.NO_OP when auto-upload is disabled in the default DebugConfig, so
        // no uploader is created.
        boolean enabled = DebugConfig.createDefault().isAutoUploadEnabled();
        DebugManager.getDefault().printTrace("AutomaticLogFileUploader: " + (enabled ? "enabled" : "disabled"));
        if (enabled) {
            return new AutomaticLogFileUploader(bus);
        } else {
            return StateListener.NO_OP;
        }
    }
}
