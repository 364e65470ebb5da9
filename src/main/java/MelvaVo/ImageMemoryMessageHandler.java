/*
 * Shows a warning that the disk cache could not be created, at most once per handler. The first
 * refresh sets a flag while holding the object's lock, and every later refresh returns early. The
 * dialog is queued on the Swing event thread, so refresh can be called from any thread.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

/**
 * Shows a message to the user when the disk cache could not be created. Only shows the message once.
 */
public class ImageMemoryMessageHandler implements Refreshable {
    private ToolContext viewer;
    private boolean diskCacheFailed;

    public ImageMemoryMessageHandler(ToolContext viewer) {
        this.viewer = viewer;
        diskCacheFailed = false;
    }

    @Override
    public void refresh() {
        // The check and the set happen under one lock, so two threads entering refresh together
        // produce only one dialog.
        synchronized(this) {
            if (diskCacheFailed)
                return;
            diskCacheFailed = true;
        }
        showErrorDialog(Messages.localize("ImageMemoryMessageHandler.CouldNotCreateDiskCache.Dialog.Title"), Messages.localize("ImageMemoryMessageHandler.CouldNotCreateDiskCache.Dialog.Message"));
    }

    private void showErrorDialog(final String title, final String message) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                MultiMonitorOptionDialog.showConfirmDialog(viewer, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
            }
        });
    }
}
