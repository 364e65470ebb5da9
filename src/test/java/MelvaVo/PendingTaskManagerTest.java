/*
 * Drives a PendingTaskManager through submit, its progress meters and task statuses, with no
 * window involved. The first test registers a listener that records each changed property and each
 * list of removed tasks. It then marks one task active and another done at full progress, and
 * checks that removeCompleted keeps only the active task and reports the done one in a single
 * removal. The second test counts how often a task's Cancellable runs while the task's
 * cancelability and state change.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The task queue of the queue manager window: what its meters report, what clearing completed
 * tasks removes, and when a task may be stopped.
 */
class PendingTaskManagerTest {

    @Test
    void clearingCompletedRemovesOnlyFinishedTasks() {
        PendingTaskManager queue = new PendingTaskManager();
        List<TaskProperty> changes = new ArrayList<>();
        List<List> removed = new ArrayList<>();
        queue.addListener(new ResultListener() {
            public void onResult(PendingTaskManager taskQueue, QueuedTransferTask task, TaskProperty property) {
                changes.add(property);
            }

            public void onResultLists(PendingTaskManager taskQueue, List tasks, List removedTasks) {
                removed.add(removedTasks);
            }
        });
        TransferActionDescriptor send = new TransferActionDescriptor("Send to", "Send");
        // Both tasks share one descriptor, so only the states set below tell them apart.
        LoadProgressMeter finished = queue.submit(send, PendingTaskManager.NO_OP_CANCELLABLE);
        LoadProgressMeter running = queue.submit(send, PendingTaskManager.NO_OP_CANCELLABLE);
        running.setListener(TaskState.active);
        finished.advanceMeter(1.0);
        finished.setListener(TaskState.done);

        queue.removeCompleted();

        assertEquals(List.of(running.getStatus()), queue.getTaskStatuses());
        // A single notification is expected, and its removed list holds only the finished task's
        // status.
        assertEquals(List.of(List.of(finished.getStatus())), removed);
        assertTrue(changes.contains(TaskProperty.PROGRESS) && changes.contains(TaskProperty.DONE));
    }

    @Test
    void onlyACancelableUnfinishedTaskIsStopped() {
        PendingTaskManager queue = new PendingTaskManager();
        int[] cancels = new int[1];
        Cancellable transfer = new Cancellable() {
            public void cancel() {
                cancels[0]++;
            }
        };
        LoadProgressMeter meter = queue.submit(new TransferActionDescriptor("Send to", "Send"), transfer);
        meter.setCancelable(false);
        meter.getStatus().cancel();
        meter.setCancelable(true);
        meter.getStatus().cancel();
        meter.setListener(TaskState.done);
        meter.getStatus().cancel();

        // Of the three cancel calls, only the one made while the task is cancelable and not yet
        // done reaches the Cancellable, so the count is 1.
        assertEquals(1, cancels[0]);
    }
}
