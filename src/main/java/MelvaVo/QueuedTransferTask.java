package MelvaVo;

import com.syrobex.datamodels.ObservableDataModel;
import com.syrobex.tools.lib.concurrent.Cancellable;

/**
 * Cancellable task exposing progress, status, timing, state and its result sink for tracking.
 */
public interface QueuedTransferTask extends Cancellable {
   boolean isComplete();

   /**
    * The fraction done; it has no meaning while isIndeterminate() is true.
    */
   double getProgress();

   /**
    * True while the progress cannot be measured (the meter shows activity, not a fraction).
    */
   boolean isIndeterminate();

   String getStatusText();

   String getDescription();

   ObservableDataModel getDataModel();

   long getStartTime();

   long getEndTime();

   TransferActionDescriptor getResultSink();

   TaskState getResult();

   boolean isRunning();

   boolean isPaused();

   boolean isFinished();

   boolean isCancellable();
}
