/*
 * Extends a viewer's help menu with an item that uploads log files through the context's
 * LogUploadController, and keeps the item's visibility and enabled state in step with that
 * controller. addMenuItems builds the action, menu item and separator once and sets their initial
 * state. It then registers a readiness callback and an upload-state listener, and each of them
 * re-runs updateMenuState. Clicking the item marks the controller as uploading and starts a
 * cancellable progress worker whose completion callback clears that flag. When the viewer closes,
 * the upload-state listener is removed from the controller.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Worker.WorkerController;
import GuiUtilities.Worker.WorkerControllerUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Adds a "Send Log Files to Server" menu item that uploads the log files.
 */
public class LogFileUploadExtender extends HelpView {
    private static final String uploadMenuLabel = "Send Log Files to Server";
    private final Viewer viewer;
    /**
     * Kept in a field so the close handler can unregister the same instance that was added to the
     * controller.
     */
    private UploadStateListener uploadListener;
    private Action uploadAction;
    private JMenuItem uploadMenuItem;
    private JSeparator menuSeparator;

    public LogFileUploadExtender(Viewer viewer) {
        super(viewer.getContext());
        this.viewer = viewer;
    }

    @Override
    public boolean addMenuItems(MenuType menuId, final MinimalMenuInterface menu) {
        // Only the help menu gets the item; returning false tells the caller nothing was added to
        // any other menu.
        if (menuId != MenuCategory.HELP) {
            return false;
        }
        // uploadAction is set only by the first successful call, so a second call for the help
        // menu throws instead of adding a duplicate item and listener.
        if (uploadAction != null) {
            throw new IllegalStateException("LogFileUploadFrameExtender.extendMenu() can not be called multiple times.");
        }
        final LogUploadController uploader = getUploadController();
        uploadListener = createUploadListener();
        uploadAction = createUploadAction();
        uploadMenuItem = new JMenuItem(uploadAction);
        menuSeparator = new JSeparator();
        // Must come after the action, item and separator are created, because updateMenuState
        // dereferences all three.
        updateMenuState();
        uploader.whenReady(createProgressListener());
        uploader.addListener(uploadListener);
        menu.add(uploadMenuItem);
        menu.add(menuSeparator);
        // Removing the listener on close stops the controller from calling back into the menu of a
        // closed viewer.
        viewer.addViewerListener(new ViewerListener() {
            @Override
            public void onClosed(Viewer viewer) {
                uploader.removeListener(LogFileUploadExtender.getUploadListener(LogFileUploadExtender.this));
            }
        });
        return true;
    }

    @Override
    public boolean addToolbarItems(ToolBarItem toolbarAreaId, JToolBar toolBar) {
        return false;
    }

    @Override
    public void onSessionChange(KeyBindingRegistry session) {
    }

    private LogUploadController getUploadController() {
        return getContext().getService(LogUploadController.class);
    }

    private UploadCallback createProgressListener() {
        return new UploadCallback() {
            @Override
            public void onResult(boolean success) {
                refreshMenuState(LogFileUploadExtender.this);
            }
        };
    }

    private UploadStateListener createUploadListener() {
        return new UploadStateListener() {
            @Override
            public void onUploadStart() {
                refreshMenuState(LogFileUploadExtender.this);
            }

            @Override
            public void onUploadEnd() {
                refreshMenuState(LogFileUploadExtender.this);
            }
        };
    }

    /**
     * Hides the item and its separator together while the upload service is not configured, and
     * disables the action while an upload runs; for example, configured and uploading leaves the
     * item visible but greyed out.
     */
    private void updateMenuState() {
        final LogUploadController uploader = getUploadController();
        final boolean isServerReady = uploader.isConfigured();
        final boolean isUploading = uploader.isUploading();
        uploadMenuItem.setVisible(isServerReady);
        menuSeparator.setVisible(isServerReady);
        uploadAction.setEnabled(isServerReady && !isUploading);
    }

    private Action createUploadAction() {
        final Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                startUpload(LogFileUploadExtender.this);
            }
        };
        action.putValue(Action.NAME, uploadMenuLabel);
        return action;
    }

    private void startUploadWorker() {
        final LogUploadController uploader = getUploadController();
        // The uploading flag is set before the worker starts and is cleared only in the worker's
        // onDone callback, so the flag covers the whole upload.
        uploader.setUploading(true);
        final LogUploadCallback callback = new LogUploadCallback() {
            @Override
            public void onDone() {
                uploader.setUploading(false);
            }
        };
        final WorkerController workerController = WorkerControllerUtilities.createCancellableProgressController(
            new LogUploadWorker(viewer, callback), viewer, IconLoader.getIcon("connect-to-server.png"), "Sending log files to PACS ");
        Log.trace("START ViewerLogUploadWorker");
        workerController.start();
    }

    /**
     * These static accessors let the anonymous listener and action classes reach private members
     * of the enclosing instance.
     */
    public static UploadStateListener getUploadListener(LogFileUploadExtender extender) {
        return extender.uploadListener;
    }

    public static void refreshMenuState(LogFileUploadExtender extender) {
        extender.updateMenuState();
    }

    public static void startUpload(LogFileUploadExtender extender) {
        extender.startUploadWorker();
    }
}
