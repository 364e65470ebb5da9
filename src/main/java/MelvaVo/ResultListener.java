package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;

/**
 * StudyLoader ignores both calls after dispose. onSeriesChanged must arrive on the event thread.
 * The task queue (PendingTaskManager) calls the other three: a task property changed, a task was
 * added, tasks were removed. Each listener handles the calls of its side; the rest do nothing.
 */
public abstract interface ResultListener
{
  public default void onSeriesChanged(ImmutableList series) {
  }
  
  public default void onSettingsChanged(ImmutableSet uids, LoadStatus status) {
  }

  public default void onResult(PendingTaskManager taskQueue, QueuedTransferTask task, TaskProperty property) {
  }

  public default void onResults(PendingTaskManager taskQueue, List tasks, QueuedTransferTask addedTask) {
  }

  public default void onResultLists(PendingTaskManager taskQueue, List tasks, List removedTasks) {
  }
}
