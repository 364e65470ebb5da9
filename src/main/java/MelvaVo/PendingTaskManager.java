/*
 * Keeps a set of pending transfer tasks and reports changes to registered ResultListener objects.
 * submit wraps each request in a PendingTask whose callback routes state changes through
 * dispatchTaskUpdate to every listener's onResult. Additions go out as onResults and removals as
 * onResultLists, each with a read-only list of current task statuses.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class PendingTaskManager {

    public static final Cancellable NO_OP_CANCELLABLE = new Cancellable() {
        @Override
        public void cancel() {
            // do nothing
        }
    };

    /**
     * Maps a PendingTask to its QueuedTransferTask; any other input makes the cast throw
     * ClassCastException.
     */
    public static final Transformer taskStatusTransformer =
            new Transformer() {
                @Override
                public Object transform(Object input) {
                    return ((PendingTask)input).getTask();
                }
            };

    private final Set tasks = new HashSet();
    /**
     * A set, so adding the same listener twice registers it once; notification order is
     * unspecified.
     */
    private final Set listeners = new HashSet();

    private final ViewRequestHandler taskCallback = new ViewRequestHandler() {
        @Override
        public void handle(QueuedTransferTask task, TaskProperty property) {
            dispatchTaskUpdate(PendingTaskManager.this, task, property);
        }
    };

    public PendingTaskManager() {
    }

    /**
     * Listeners hear of the new task before the caller gets the progress meter back.
     */
    public LoadProgressMeter submit(TransferActionDescriptor resultSink, Cancellable cancellable) {
        final PendingTask pendingTask = new PendingTask(taskCallback, resultSink, cancellable);

        tasks.add(pendingTask);
        notifyTaskAdded(pendingTask.getTask());

        return pendingTask.getProgressMeter();
    }

    public void removeCompleted() {
        // Gathers finished tasks first and removes them afterwards, because removing through the
        // set while iterating it would throw ConcurrentModificationException. Listeners are
        // notified even when nothing had finished.
        List completedTasks = new ArrayList();
        for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
            PendingTask pendingTask = (PendingTask) iterator.next();

            if (pendingTask.getTask().isFinished()) {
                completedTasks.add(pendingTask);
            }
        }

        removeTasks(completedTasks);
    }

    private void removeTasks(List tasks) {
        this.tasks.removeAll(tasks);
        notifyTasksRemoved(tasks);
    }

    /**
     * One status per pending task, in the set's unspecified iteration order.
     */
    public List getTaskStatuses() {
        return CollectionUtilities.collect(tasks, taskStatusTransformer);
    }

    /**
     * Matches with equals on each task's result sink, so a distinct but equal sink also matches.
     */
    public List getTasksFor(TransferActionDescriptor sinkToMatch) {
        List actionMatches = new ArrayList();
        for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
            QueuedTransferTask task = ((PendingTask) iterator.next()).getTask();

            if (task.getResultSink().equals(sinkToMatch)) {
                actionMatches.add(task);
            }
        }

        return actionMatches;
    }

    public void addListener(ResultListener taskListener) {
        listeners.add(taskListener);
    }

    public void removeListener(ResultListener taskListener) {
        listeners.remove(taskListener);
    }

    private void notifyTaskAdded(QueuedTransferTask addedTask) {
        List tasks = Collections.unmodifiableList(getTaskStatuses());

        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((ResultListener) i.next()).onResults(PendingTaskManager.this, tasks, addedTask);
        }
    }

    private void notifyTasksRemoved(List removedTasks) {
        List currentTasks = Collections.unmodifiableList(getTaskStatuses());
        // Removed tasks are turned into statuses the same way as current ones, so listeners
        // receive lists of the same element type.
        List removedTaskStatuses = Collections.unmodifiableList(CollectionUtilities.collect(removedTasks, taskStatusTransformer));

        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((ResultListener) i.next()).onResultLists(PendingTaskManager.this, currentTasks, removedTaskStatuses);
        }
    }

    private void notifyTaskUpdate(QueuedTransferTask task, TaskProperty newState) {
        for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((ResultListener) i.next()).onResult(PendingTaskManager.this, task, newState);
        }
    }

    public static void dispatchTaskUpdate(PendingTaskManager manager, QueuedTransferTask task, TaskProperty property) {
        manager.notifyTaskUpdate(task, property);
    }
}
