/*
 * Holds the task manager window and two companion windows in static fields shared by the
 * application. initializeTaskManager hands creation to ViewerPanelOwner, which fills the fields
 * through the setters. Until the task manager field is set, showTaskManager and requireTaskManager
 * throw IllegalStateException.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

public class TaskManagerWindows {

    private static QueueManagerWindow taskManager;

    private static OutgoingSeriesTracker secondaryWindow;

    private static StudyMapKeys toolWindow;

    public static void showTaskManager() {
        final QueueManagerWindow window = requireTaskManager();
        window.setVisible(true);
    }

    public static QueueManagerWindow requireTaskManager() {
        if (!isTaskManagerCreated()) {
            throw new IllegalStateException("ViewerTaskManager has not yet been initialized.");
        }
        return taskManager;
    }

    public static boolean isTaskManagerCreated() {
        return taskManager != null;
    }

    public static boolean isTaskManagerSupported() {
        // Support depends only on whether the data directory's configuration file exists.
        return DataDirConfig.configFileExists();
    }

    public static void initializeTaskManager() {
        EventQueueUtilities.invokeNowOrLater(new ViewerPanelOwner());
    }

    /**
     * Returns the value just stored, so a caller can assign and use it in one expression.
     */
    public static QueueManagerWindow setTaskManager(final QueueManagerWindow taskManager) {
        return TaskManagerWindows.taskManager = taskManager;
    }

    public static QueueManagerWindow getTaskManager() {
        return taskManager;
    }

    public static OutgoingSeriesTracker setSecondaryWindow(final OutgoingSeriesTracker secondaryWindow) {
        return TaskManagerWindows.secondaryWindow = secondaryWindow;
    }

    public static OutgoingSeriesTracker getSecondaryWindow() {
        return secondaryWindow;
    }

    public static StudyMapKeys setToolWindow(final StudyMapKeys toolWindow) {
        return TaskManagerWindows.toolWindow = toolWindow;
    }

    public static StudyMapKeys getToolWindow() {
        return toolWindow;
    }

}
