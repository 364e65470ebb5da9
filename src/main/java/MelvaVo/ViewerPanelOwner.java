/*
 * Returns early if the task manager already exists or is unsupported, which makes repeated runs
 * harmless. Otherwise it creates the windows and publishes them through TaskManagerWindows. The
 * task manager is stored before the companion windows are built, so a later run sees it as created
 * and stops at the first check.
 */
package MelvaVo;

import javax.swing.WindowConstants;

/**
 * Creates the task manager window and its companions, all sharing one PendingTaskManager.
 */
public final class ViewerPanelOwner implements Runnable {

    @Override
    public void run() {
        if (TaskManagerWindows.isTaskManagerCreated()) {
            return;
        }
        if (!TaskManagerWindows.isTaskManagerSupported()) {
            return;
        }

        final PendingTaskManager taskQueue = new PendingTaskManager();
        TaskManagerWindows.setTaskManager(new QueueManagerWindow(taskQueue));
        TaskManagerWindows.getTaskManager().pack();

        final ProtocolRepository session = WorkflowService.getInstance().getMostRecentSession();
        // Registers the window with the most recent session's window manager.
        session.getWindowManager().addWindow(TaskManagerWindows.getTaskManager());
        // The outgoing-series window and its visibility listener are created only when the data
        // source manager is initialized. Otherwise the secondary window stays unset.
        if (DataSourceManager.getInstance().isInitialized()) {
            TaskManagerWindows.setSecondaryWindow(new OutgoingSeriesTracker(taskQueue));
            TaskManagerWindows.getTaskManager().addComponentListener(new ComponentVisibilityListener(this));
        }

        TaskManagerWindows.setToolWindow(new StudyMapKeys(taskQueue));
        TaskManagerWindows.getToolWindow().initialize();

        // Closing hides the window instead of disposing it, so the same instance can be shown
        // again.
        TaskManagerWindows.getTaskManager().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        TaskManagerWindows.getTaskManager().setIconImage(
                IconLoader.getIcon("task-manager-window-icon.png").getImage());
        TaskManagerWindows.getTaskManager().addComponentListener(new ComponentResizeListener(this));
    }
}
