/*
 * Keeps the queue window's table model current. Whole-list changes replace the rows at once
 * through the window. Single-task property changes schedule one deferred redraw of all rows on the
 * Swing event thread. At most one such redraw is pending at a time; it clears its marker first and
 * then redraws while keeping the selection.
 */
package MelvaVo;

import GuiUtilities.Table.TableSorter;

import java.util.List;

import javax.swing.SwingUtilities;

public class TaskRefreshListener implements ResultListener {
    public final QueueManagerWindow queueWindow;
    public final ActivityTableModel taskModel;
    /**
     * Non-null while a redraw is queued and has not yet started.
     */
    private Runnable pendingRefresh;

    public TaskRefreshListener(QueueManagerWindow queueWindow, ActivityTableModel taskModel) {
        this.queueWindow = queueWindow;
        this.taskModel = taskModel;
    }

    @Override
    public void onResult(PendingTaskManager taskQueue, QueuedTransferTask task, TaskProperty property) {
        // The built-in properties (progress, message, times) and the title refresh the table; other
        // custom properties do not.
        if (!property.equals(QueueManagerWindow.titleProperty) && property.isCustom()) {
            return;
        }
        // A refresh is already scheduled; coalesce further changes into it
        if (pendingRefresh != null) {
            return;
        }
        pendingRefresh = new Runnable() {
            final TaskRefreshListener listener;

            {
                listener = TaskRefreshListener.this;
            }

            @Override
            public void run() {
                // Clearing before the work means a change that arrives during this run schedules a
                // fresh redraw instead of being merged into one that has already read the rows.
                setPendingRefresh(listener, null);
                List selectedTasks = QueueManagerWindow.selectedTasksFor(
                    listener.queueWindow, QueueManagerWindow.getTaskTable(listener.queueWindow), listener.taskModel);
                // Every row is redrawn, not only the changed task's.
                listener.taskModel.fireTableRowsUpdated(0, listener.taskModel.getRowCount() - 1);
                // The selection is recorded before the update and restored after it by task
                // object, in case sorting moved rows.
                QueueManagerWindow.restoreSelection(QueueManagerWindow.getTaskTable(listener.queueWindow),
                    selectedTasks, listener.taskModel.getRows(), (TableSorter)QueueManagerWindow
                        .getTaskTable(listener.queueWindow).getModel());
            }
        };
        SwingUtilities.invokeLater(pendingRefresh);
    }

    @Override
    public void onResults(PendingTaskManager taskQueue, List tasks, QueuedTransferTask task) {
        // Replaces the rows immediately, on whichever thread the queue uses for this call.
        QueueManagerWindow.refreshTasksFor(queueWindow, taskModel, tasks);
    }

    @Override
    public void onResultLists(PendingTaskManager taskQueue, List tasks, List removedTasks) {
        QueueManagerWindow.refreshTasksFor(queueWindow, taskModel, tasks);
    }

    /**
     * Static setter that lets the anonymous Runnable clear the private pendingRefresh field.
     */
    public static Runnable setPendingRefresh(
        TaskRefreshListener listener, Runnable runnable) {
        listener.pendingRefresh = runnable;
        return runnable;
    }
}
