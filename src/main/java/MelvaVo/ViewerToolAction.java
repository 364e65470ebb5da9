/*
 * Base for viewer mouse tools, plus static helpers that switch tools. setBusyState records a
 * non-null message as the last tool used. resetTool reads that name back and hands it to
 * activateTool, so the message given to setBusy is the tool name that a later reset restores.
 */
package MelvaVo;

import java.awt.Cursor;

import javax.swing.SwingUtilities;

public abstract class ViewerToolAction extends OsxAwareAction {

    public ToolContext viewer;

    public ViewerToolAction(final ToolContext viewer) {
        this.viewer = viewer;
    }

    public abstract void activate();

    /**
     * The model's measurement mode is left only when saveState is true. The series-view refresh is queued
     * with invokeLater rather than run inline, and activate is then called directly.
     */
    public void finish(final boolean saveState) {
        if (saveState) {
            this.viewer.getModel().getModeSwitcher().resetMode();
        }
        notifyViewerClosed(viewer);
        activate();
    }

    private static void notifyViewerClosed(final ToolContext viewer) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                // Runs on the event thread, and the image layout can be null by then, hence the
                // check.
                ViewingArea window = viewer.getImageLayout();
                if (window != null) {
                    window.refreshSeriesViews();
                }
            }
        });
    }

    public void closeTool() {
        // Closing always leaves the measurement mode first.
        finish(true);
    }

    public void setBusy(final boolean busy, final Cursor cursor, final String message) {
        setBusyState(viewer, busy, cursor, message);
    }

    public MagnifierGlassSetup runCommand(final String keyBinding) {
        viewer.getModel().clearMode();
        viewer.getToolbarHolder().applyPreset(keyBinding);
        // The target left by the preset must be a MagnifierGlassSetup, or the cast throws
        // ClassCastException.
        return (MagnifierGlassSetup) viewer.getModel().getTarget();
    }

    public static void setBusyState(final ToolContext viewer, final boolean busy, final Cursor cursor, final String message) {
        // The busy flag goes straight to the layout's active state; the status bar is cleared both
        // when going busy and when not.
        viewer.getImageLayout().setActive(busy);
        viewer.getStatusBar().clear();
        viewer.getImageLayout().setCursor(cursor);
        if (message != null) {
            AppearancePreferenceStore.setLastToolUsed(viewer.initCloseWindowAction().getPreferenceNode(), message);
        }
    }

    public static void resetTool(final ToolContext viewer) {
        String name = AppearancePreferenceStore.getLastToolUsed(viewer.initCloseWindowAction().getPreferenceNode());
        activateTool(viewer, name);
    }

    /**
     * STACK activates the model's stack tool only for Viewer instances. Any unrecognised name goes to
     * the features' command handlers, and drag-and-swap is the fallback when none takes it.
     */
    public static void activateTool(final ToolContext viewer, final String name) {
        // name must not be null, since equals is called on it; for a context that is not a Viewer,
        // STACK falls back to drag-and-swap.
        if (name.equals("STACK")) {
            if (viewer instanceof Viewer) {
                viewer.getModel().getStackAction().finish(false);
            } else {
                viewer.enableDragAndSwap();
            }
        } else if (name.equals("WINDOW-LEVEL")) {
            // Each built-in tool is activated through finish(false), which leaves the measurement
            // mode untouched.
            new WindowLevelAction(viewer).finish(false);
        } else if (name.equals("PAN")) {
            new PanAction(viewer).finish(false);
        } else if (name.equals("ZOOM")) {
            new ZoomAction(viewer).finish(false);
        } else if (name.equals("DRAG-AND-SWAP")) {
            new DragAndSwapAction(viewer).finish(false);
        } else if (!viewer.addHandleCommand(name, false)) {
            viewer.enableDragAndSwap();
        }
    }

    public ToolContext getViewer() {
        return viewer;
    }
}
