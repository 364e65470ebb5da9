/*
 * Keeps the task's state, progress, times and texts in plain fields that only the inner Meter
 * writes, except cancel(). Each Meter setter stores its value and then calls changed, so the
 * callback always reads the new value. setCancelable is the one setter that stores without
 * notifying. The data model records which properties were ever set, and forwards only changes
 * whose name maps to a TaskProperty.
 */
package MelvaVo;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.ObservableDataModel;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A transfer submitted to the task queue (PendingTaskManager): the task that the queue window
 * lists, and the progress meter that the transfer reports through. Every change made through the
 * meter, or to a custom property of its data model (a TaskProperty made from a ModelProperty), is
 * handed to the queue's callback with the task property it changed. The meter's maximum
 * is the task's start time and its value the time it was last active, in milliseconds.
 */
public class PendingTask implements QueuedTransferTask {
    private final ViewRequestHandler callback;
    private final TransferActionDescriptor resultSink;
    private final Cancellable cancellable;
    /**
     * A MapDataModel that remembers each property ever set, so getProperties lists exactly those.
     */
    private final ObservableDataModel dataModel = new MapDataModel() {
        private final Set properties = new HashSet();

        public void setProperty(ModelProperty property, Object value) {
            properties.add(property);
            super.setProperty(property, value);
        }

        public Collection getProperties() {
            return properties;
        }
    };
    private final LoadProgressMeter progressMeter = new Meter();
    /**
     * Starts as pending, so isPaused is true until the meter reports another state.
     */
    private TaskState state = TaskState.pending;
    private long startTime = System.currentTimeMillis();
    /**
     * Equal to startTime until the meter calls setValue, so the elapsed time starts at zero.
     */
    private long endTime = startTime;
    private double progress;
    private String statusText = "";
    private String description = "";
    private boolean indeterminate;
    private boolean cancelable = true;

    public PendingTask(ViewRequestHandler callback, TransferActionDescriptor resultSink, Cancellable cancellable) {
        this.callback = callback;
        this.resultSink = resultSink;
        this.cancellable = cancellable;
        dataModel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Property names with no matching TaskProperty are ignored and never reach the
                // callback.
                TaskProperty property = TaskProperty.fromName(event.getPropertyName());
                if (property != null) {
                    changed(property);
                }
            }
        });
    }

    public QueuedTransferTask getTask() {
        return this;
    }

    public LoadProgressMeter getProgressMeter() {
        return progressMeter;
    }

    private void changed(TaskProperty property) {
        callback.handle(this, property);
    }

    public boolean isComplete() {
        return state == TaskState.done;
    }

    public double getProgress() {
        return progress;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getDescription() {
        return description;
    }

    public ObservableDataModel getDataModel() {
        return dataModel;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public TransferActionDescriptor getResultSink() {
        return resultSink;
    }

    public TaskState getResult() {
        return state;
    }

    public boolean isRunning() {
        return state == TaskState.active;
    }

    public boolean isPaused() {
        return state == TaskState.pending;
    }

    public boolean isFinished() {
        return state == TaskState.done || state == TaskState.cancelled;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public boolean isCancellable() {
        // A finished task, whether done or cancelled, cannot be cancelled even when the meter
        // allows it.
        return cancelable && !isFinished();
    }

    /**
     * Cancels the transfer, when the meter allows it.
     */
    public void cancel() {
        if (isCancellable()) {
            cancellable.cancel();
            // Cancel leaves state unchanged here; the task stops counting as cancellable only
            // after the meter reports a finished state through setListener.
            changed(TaskProperty.CANCELLED);
        }
    }

    private class Meter implements LoadProgressMeter {
        public void advanceMeter(double ratio) {
            progress = ratio;
            changed(TaskProperty.PROGRESS);
        }

        public void setIndeterminate(boolean value) {
            indeterminate = value;
            changed(TaskProperty.PROGRESS_VISIBLE);
        }

        public void setMaximum(long maximum) {
            startTime = maximum;
            changed(TaskProperty.START_TIME);
        }

        public void setValue(long value) {
            endTime = value;
            changed(TaskProperty.LAST_ACTIVE_TIME);
        }

        public void setStatusText(String text) {
            statusText = text;
            changed(TaskProperty.PROGRESS_MESSAGE);
        }

        public void setTitle(String title) {
            description = title;
            changed(TaskProperty.MESSAGE);
        }

        public ObservableDataModel getDataModel() {
            return dataModel;
        }

        public void setCancelable(boolean value) {
            cancelable = value;
        }

        public void setListener(TaskState taskState) {
            state = taskState;
            // A done state is reported as DONE and every other state as TASK_STATUS.
            changed(taskState == TaskState.done ? TaskProperty.DONE : TaskProperty.TASK_STATUS);
        }

        public QueuedTransferTask getStatus() {
            return PendingTask.this;
        }

        /**
         * Cancelling through the meter follows the same isCancellable check as cancelling the task
         * directly.
         */
        public void cancel() {
            PendingTask.this.cancel();
        }
    }
}
