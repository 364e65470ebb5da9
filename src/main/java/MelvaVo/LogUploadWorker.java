/*
 * Uploads log files as a progress-meter worker and reports the outcome to the user and to a
 * LogUploadCallback. The constructor builds a LogUploader from the session's server URL, username
 * and session id, and call() runs the upload with the worker's progress meter. Each of the three
 * outcome handlers calls onDone exactly once.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.ProgressMeterWorker;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class LogUploadWorker extends ProgressMeterWorker
{
    private ToolContext owner;
    private LogUploader uploader;
    private LogUploadCallback callback;
    
    public LogUploadWorker(final ToolContext owner, final LogUploadCallback callback) {
        super();
        this.owner = owner;
        // Display settings are dumped here, at construction, before the uploader exists and before
        // call() runs.
        LogFileUtils.dumpUserPreferences(this.owner.getContext().getDisplaySettings());
        this.uploader = new LogUploader(this.owner.getContext().getServerUrl(), this.owner.getContext().getUsername(), this.owner.getContext().getSessionId(), ProtocolRepository.CLIENT_ID, "MelvaVo");
        this.callback = callback;
    }
    
    @Override
    public Object call() throws Exception {
        return this.uploader.upload(this.getProgressMeter());
    }
    
    @Override
    public void handleCancel() {
        this.uploader.cancel();
        this.callback.onDone();
        // Checked after cancel(): if the uploader still reports uploading, some logs may already
        // have gone, so a dialog warns instead of a status-bar note.
        if (this.uploader.isUploading()) {
            MultiMonitorOptionDialog.showConfirmDialog(this.owner, "Uploading log files cancelled.\nSome logs might have been uploaded...", "Uploading log files", -1, 2);
        }
        else {
            this.owner.getStatusBar().setMessage("Uploading log files successfully cancelled.");
        }
    }
    
    @Override
    public void handleSuccess(final Object value) {
        final String message = this.uploader.getStatusMessage();
        // The result is unboxed as a Boolean; true shows the uploader's status message in the
        // status bar and offers to copy it, false shows it in an error dialog.
        if ((Boolean) value) {
            this.owner.getStatusBar().setMessage(message);
            final Object[] options = { "Copy Message", "Close" };
            // Index 0 is the first option, Copy Message, which puts the message on the system
            // clipboard.
            if (MultiMonitorOptionDialog.showOptionDialog(this.owner, message, "Log files successfuly uploaded", -1, 1, null, options, null) == 0) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(message), null);
            }
        }
        else {
            MultiMonitorOptionDialog.showConfirmDialog(this.owner, message, "Error uploading log files", -1, 0);
        }
        this.callback.onDone();
    }
    
    @Override
    public void handleException(final Exception exception) {
        DebugManager.getDefault().printException("Unexpected Exception.", exception);
        this.callback.onDone();
    }
}
