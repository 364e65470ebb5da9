/*
 * Runs one DICOM export, either into a user-chosen folder or through a temporary folder onto an
 * optical disc, as a hierarchical state machine fed by ExportController on the event thread. A
 * request arrives in the waiting state, and doExport builds the progress dialog and multi-step
 * meter. The run then loads series data when the request carries a task, and moves into the folder
 * path or the burn path. The burn path detects media on a worker, exports into a temp folder, then
 * hands off to BurnListener, which signals the move from cancellable to uncancellable burn. The
 * per-run fields are shared by handlers and worker callbacks, and dispose clears most of them on
 * entry to DONE_STATE.
 */
package MelvaVo;

import static MelvaVo.ExportController.*;

import GuiUtilities.Util.EnhancedJFileChooser;

import Viewer.Util.CDBurningUtilities;

import com.syrobex.core.statemachine.lib.AbstractStateMachine;
import com.syrobex.core.statemachine.lib.Event;
import com.syrobex.core.statemachine.lib.EventStatus;
import com.syrobex.core.statemachine.lib.FinalState;
import com.syrobex.core.statemachine.lib.InitialState;
import com.syrobex.core.statemachine.lib.ReturnStatus;
import com.syrobex.core.statemachine.lib.State;
import com.syrobex.core.statemachine.lib.StateEntryHandler;
import com.syrobex.core.statemachine.lib.StateEventHandler;
import com.syrobex.core.statemachine.lib.StateExitHandler;
import com.syrobex.core.statemachine.lib.StateMachineBuildingException;
import com.syrobex.core.statemachine.lib.StateSignalHandler;
import com.syrobex.core.statemachine.lib.States;
import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugEventRecorder;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.SystemUtilities;
import com.syrobex.tools.lib.cdburning.OpticalMedia;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.export.dicomdir.events.ErrorMessage;
import com.syrobex.volumerendering.lib.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

/**
 * Hierarchy: an event not handled by a substate goes up to its parent, so EXPORTING_STATE catches
 * results and cancels for every export substate and TOP_STATE catches all errors.
 */
@States(states = {
      @State(name = WAITING_TO_START_STATE, parent = TOP_STATE),
      @State(name = DONE_STATE, parent = TOP_STATE),
      @State(name = EXPORTING_STATE, parent = TOP_STATE),
      @State(name = LOAD_SERIES_DATA_STATE, parent = EXPORTING_STATE),
      @State(name = EXPORT_TO_FOLDER_STATE, parent = EXPORTING_STATE),
      @State(name = BURN_TO_DISK_STATE, parent = EXPORTING_STATE),
      @State(name = EXPORT_TO_BURN_FOLDER_STATE, parent = BURN_TO_DISK_STATE),
      @State(name = CANCELLABLE_BURN_STATE, parent = BURN_TO_DISK_STATE),
      @State(name = UNCANCELLABLE_BURN_STATE, parent = BURN_TO_DISK_STATE)
})
public class ExportStateMachine extends AbstractStateMachine {

   // On the folder path this is the directory chosen in startDicomExport; on the burn path it is
   // the temp folder made in burnToDiskEntry.
   private File mExportDir = null;
   private ExportProgressDialog mExportProgressDialog;
   private MultiStepProgressMeter mMultiStepProgressMeter;
   private ProgressMeter mCurrentProgressMeter;
   private String mVolumeName;
   // Holds the current request until doneLoadSeriesData replaces it with the SeriesDataLoaded
   // event; it is read by nearly every later step for source, items and validate.
   ExportJob mDicomExportEvent;
   // The result of exporting into the burn folder, kept so cancellableBurnEntry can hand it to
   // BurnListener.
   private ExportResult mFileExportResult;
   // Written by the media-detection worker thread and read on the event thread in doExportToFolder
   // after START_EXPORT_SIGNAL, hence volatile.
   private volatile long mBurnFreeSpace;

   // Back-reference used for the auto-restart flag, the shared active set, and the thread-hopping
   // signal and dispatch used by worker threads.
   final ExportController controller;

   // The machine is named after the optical drive and records its events through the default
   // DebugManager.
   public ExportStateMachine(ExportController controller, String name) throws StateMachineBuildingException {
      super(name, new DebugEventRecorder(DebugManager.getDefault()));
      this.controller = controller;
   }

   // Auto-restarting controllers stay reachable in the active set while their machine runs.
   @InitialState(init = WAITING_TO_START_STATE)
   public final void initial() {
      if (ExportController.isAutoRestart(controller)) {
         ExportController.getActiveControllers().add(controller);
      }
   }

   // Only reached through transitionTo("finished") in idleFinished, so only auto-restarting
   // controllers get here; the removal pairs with the add in initial.
   @FinalState
   public final void finished() {
      if (ExportController.isAutoRestart(controller)) {
         ExportController.getActiveControllers().remove(controller);
      }
   }

   @StateEventHandler(state = TOP_STATE)
   public final EventStatus top(ErrorResult vh) {
      Logger.getGlobalLogger().log("da64431c-ae57-4727-9cd9-b73b097f6ab5", vh.errorMessage, vh.exception, vh.details);
      String message;
      // Explicit details win over the exception text: handleException passes its user message as
      // details, so that text is shown instead of the raw exception message.
      if (vh.details != null && vh.details.length > 0) {
         message = vh.details[0];
      }
      else {
         message = vh.exception.getMessage();
      }
      // The dialog needs the request's source as parent, so an error with no current request is
      // only logged.
      if (mDicomExportEvent != null && mDicomExportEvent.source != null) {
         ExportUtilities.showInfoDialog(mDicomExportEvent.source, "Export Error", message);
      }

      // Every error, from any state, ends the run here; leaving the burn states on the way runs
      // burnToDiskExit.
      return transitionTo(DONE_STATE);
   }

   @StateEventHandler(state = WAITING_TO_START_STATE)
   public final EventStatus startDicomExport(ExportJob request) {
      // Closing the directory chooser keeps the machine waiting for another request.
      mExportDir = EnhancedJFileChooser.chooseDirectory(request.source, null);
      if (mExportDir == null) {
         return ReturnStatus.HANDLED;
      }
      // The request then enters series loading or goes straight to the folder export with the
      // folder icons.
      return doExport(request, EXPORT_TO_FOLDER_STATE, EXPORT_DIR_SMALL_ICON, EXPORT_DIR_ICON);
   }

   @StateEventHandler(state = WAITING_TO_START_STATE)
   public final EventStatus startDicomBurn(AsyncLoadTask burnRequest) {
      // Burn requests skip the directory chooser because burnToDiskEntry creates the target folder
      // itself.
      return doExport(burnRequest, BURN_TO_DISK_STATE, CDR_SMALL_ICON, CDR_ICON);
   }

   @StateEntryHandler(state = DONE_STATE)
   public final void done() {
      // Per-run state is dropped before FINISHED_SIGNAL, so idleFinished always sees a cleared
      // machine, whether it restarts or ends.
      dispose();
      signal(FINISHED_SIGNAL);
   }

   @StateSignalHandler(state = DONE_STATE, signal = FINISHED_SIGNAL)
   public final EventStatus idleFinished(Event event) {
      // Auto-restarting controllers end for good; the others go back to waiting for the next
      // request.
      if (ExportController.isAutoRestart(controller)) {
         return transitionTo("finished");
      }
      else {
         return transitionTo(WAITING_TO_START_STATE);
      }
   }

   @StateEventHandler(state = EXPORTING_STATE)
   public final EventStatus exporting(ExportResultEvent event) {
      // Closes out the meter, then builds a DicomDirWriter from the result; the instance is not
      // kept, so its constructor does the work. On the burn path this event comes from
      // BurnListener after eject, with burned true.
      mMultiStepProgressMeter.finished();
      new DicomDirWriter(mDicomExportEvent.source, event.file.getAbsolutePath(), mVolumeName, event.result, event.burned, mDicomExportEvent.validate);
      return transitionTo(DONE_STATE);
   }

   @StateSignalHandler(state = EXPORTING_STATE, signal = CANCEL_SIGNAL)
   public final EventStatus exportingCancelled(Event event) {
      // Catches cancels from every export substate, except while the burn is uncancellable, where
      // the substate handles the signal first.
      return transitionTo(DONE_STATE);
   }

   @StateEntryHandler(state = LOAD_SERIES_DATA_STATE)
   public final void loadSeriesData() {
      // Burn requests arrive as AsyncLoadTask through startDicomBurn, so the type test tells the
      // loader which path follows.
      doLoadSeriesData(mDicomExportEvent instanceof AsyncLoadTask);
   }

   @StateEventHandler(state = LOAD_SERIES_DATA_STATE)
   public final EventStatus doneLoadSeriesData(SeriesDataLoaded loadedEvent) {
      // The loaded event replaces the request, so later states read the loaded series data.
      mDicomExportEvent = loadedEvent;
      // The flag from the loaded event picks the path, since the original request was replaced
      // above.
      if (loadedEvent.burn) {
         return transitionTo(BURN_TO_DISK_STATE);
      }
      else {
         return transitionTo(EXPORT_TO_FOLDER_STATE);
      }
   }

   @StateEntryHandler(state = EXPORT_TO_FOLDER_STATE)
   public final void exportToFileEntry() {
      try {
         // A non-empty folder needs user consent; declining cancels the whole export through
         // EXPORTING_STATE.
         if (!ExportUtilities.prepareExportFolder(mExportDir) &&
               !ExportUtilities.askUserConfirmation(mDicomExportEvent.source, "Export folder not empty", "Export folder " + mExportDir.getAbsolutePath() + " not empty.\n" +
                                                                                                          "Continue anyway?", "Continue", false)) {
            // The signal bubbles to EXPORTING_STATE, which moves to DONE_STATE.
            signal(CANCEL_SIGNAL);
            return; // Reset on cancel
         }
      } catch (FileNotFoundException e) {
         // A folder that cannot be prepared becomes an ErrorResult for TOP_STATE to report; no
         // export is started.
         dispatch(new ErrorResult(ErrorMessage.EXPORT_ERROR, e));
         return;
      }
      // False selects the folder weights and a listener whose result is marked as not burned.
      doExportToFolder(false);
   }


   @StateEntryHandler(state = BURN_TO_DISK_STATE)
   public final void burnToDiskEntry() {
      // A fresh temp folder per burn; initToState then enters the export-to-burn-folder substate.
      try {
         // The folder is removed again by burnToDiskExit however the burn states are left.
         mExportDir = CDBurningUtilities.createTempBurnFolder();
         this.initToState(EXPORT_TO_BURN_FOLDER_STATE);
      }
      catch (IOException e) {
         // No substate is entered here, so the error event alone ends the run through TOP_STATE.
         dispatch(new ErrorResult(ErrorMessage.EXPORT_ERROR, e, "Error creating export folder."));
      }
   }

   @StateExitHandler(state = BURN_TO_DISK_STATE)
   public final void burnToDiskExit() {
      // Runs on success, cancel and error alike, since each of them leaves BURN_TO_DISK_STATE for
      // DONE_STATE.
      CDBurningUtilities.deleteBurnFolder(mExportDir);
   }

   @StateEntryHandler(state = EXPORT_TO_BURN_FOLDER_STATE)
   public final void exportToBurnFolderEntry() {
      // The detection dialog and meter step must exist first, because the worker started below
      // advances that meter and reports through the same dialog.
      AtomicBoolean cancelled = showDetectingOpticalMediaDialog();
      // Cleared so a result from an earlier run cannot reach the burn.
      mFileExportResult = null;
      acceptValidOpticalDisk(mDicomExportEvent.source, cancelled);
   }

   @StateSignalHandler(state = EXPORT_TO_BURN_FOLDER_STATE, signal = START_EXPORT_SIGNAL)
   public final EventStatus exportToBurnFolderStartExport(Event event) {
      // By now the detection worker has stored mBurnFreeSpace, which doExportToFolder uses to cap
      // the export size.
      doExportToFolder(true);
      return ReturnStatus.HANDLED;
   }

   @StateEventHandler(state = EXPORT_TO_BURN_FOLDER_STATE)
   public final EventStatus exportToBurnFolder(ExportResultEvent event) {
      // Handling the event in this substate keeps EXPORTING_STATE from writing the DICOMDIR before
      // the disc is burned.
      mFileExportResult = event.result;
      return transitionTo(CANCELLABLE_BURN_STATE);
   }

   @StateEntryHandler(state = CANCELLABLE_BURN_STATE)
   public final void cancellableBurnEntry() {
      // Building the listener advances the burn-start meter step and replaces the dialog's cancel
      // handler with its own.
      BurnListener listener = new BurnListener(controller, mVolumeName, mExportDir, mExportProgressDialog, mMultiStepProgressMeter, mFileExportResult);
      // The burn itself runs on a worker thread; progress comes back through the listener
      // callbacks.
      listener.start();
   }

   @StateSignalHandler(state = CANCELLABLE_BURN_STATE, signal = CANNOT_CANCEL_BURN_SIGNAL)
   public final EventStatus cancellableBurnCannotCancelBurn(Event event) {
      // Sent by BurnListener.startingToBurn once the drive begins writing.
      return transitionTo(UNCANCELLABLE_BURN_STATE);
   }

   @StateEntryHandler(state = UNCANCELLABLE_BURN_STATE)
   public final void uncancellableBurnEntry() {
      // From here on the dialog cannot be closed or cancelled, since the burn itself cannot be
      // stopped.
      mExportProgressDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      mExportProgressDialog.setHeader("Burning ISO image to disc.");
      mExportProgressDialog.setStatus("Burn process started. Cannot be cancelled.");
      // With no cancellable installed, the dialog no longer offers cancelling.
      mExportProgressDialog.setCancellable((Cancellable) null);
   }

   @StateSignalHandler(state = UNCANCELLABLE_BURN_STATE, signal = CANCEL_SIGNAL)
   public final EventStatus uncancellableBurnCancelled(Event event) {
      // do not cancel; ignore the signal
      return ReturnStatus.HANDLED;
   }


   // ------------------------------- helper methods -------------------------------

   private EventStatus doExport(ExportJob request, String exportState, String smallIcon, String bigIcon) {
      mDicomExportEvent = request;
      ImageIcon smallIconImage = IconLoader.getIcon(smallIcon);
      // The large icon is scaled to 24 by 24 pixels for the dialog.
      ImageIcon bigIconImage = IconLoader.getScaledIcon(bigIcon, 24, 24);
      mExportProgressDialog = new ExportProgressDialog(mDicomExportEvent.source, "Export...",
                                                       smallIconImage, bigIconImage);
      // The meter spans FULL_WEIGHT of 1, and each later advanceToNextStep takes its fraction of
      // it.
      mMultiStepProgressMeter = new MultiStepProgressMeter(mExportProgressDialog, FULL_WEIGHT);
      // A request carrying a task needs its series loaded first; one without a task goes straight
      // to the folder or burn state.
      if (request.task != null) {
         return transitionTo(LOAD_SERIES_DATA_STATE);
      }
      else {
         return transitionTo(exportState);
      }
   }

   private void doLoadSeriesData(boolean burn) {
      DicomExportCallback seriesLoadTask = new DicomExportCallback(this, burn);
      // The task controller is given to the dialog, so the dialog's cancel reaches the loading
      // task.
      TaskController taskController = mDicomExportEvent.task.call(seriesLoadTask);
      mExportProgressDialog.setTaskController(taskController);
      mExportProgressDialog.setHeader("Loading series data.");
      mExportProgressDialog.setStatus("Finding all series...");
      mExportProgressDialog.show();
   }

   private void doExportToFolder(boolean toCD) {
      // The volume name is taken here and reused by the burn and DicomDirWriter.
      mVolumeName = ExportUtilities.buildExportFolderName(mDicomExportEvent.items);
      DebugManager.getDefault().printTrace("====[ Exporting DICOMDIR with" + (mDicomExportEvent.validate ? " " : "out ") + " MelvaVo, to: " + mExportDir.getPath() + " ]====");

      HelpSource studyContext = mDicomExportEvent.source;
      Callable dicomDirCallable = null;
      // With no viewer the callable stays null and no prep step is taken, which is why the export
      // weight then is FULL_WEIGHT.
      if (mDicomExportEvent.validate) {
         // The prep step is 0.05 of the meter when burning and 0.2 for a folder export, matching
         // the weights in ExportController.
         dicomDirCallable = ExportUtilities.createExportTask(studyContext.getContext().getControlFile(), mExportDir, mExportProgressDialog,
                                                                   mMultiStepProgressMeter, toCD ? FOLDER_PREP_WEIGHT : LOAD_STEP_WEIGHT);
      }

      long freeDiskSpace = SystemUtilities.getFreeDiskSpace(mExportDir.getAbsolutePath());
      if (toCD) {
         // The export must fit both the temp folder's disk and the disc, so the smaller wins; for
         // example 4,000,000,000 bytes free on disk and 700,000,000 on the disc gives a limit of
         // 700,000,000.
         freeDiskSpace = Math.min(freeDiskSpace, mBurnFreeSpace);
      }
      DebugManager.getDefault().printTrace("Free space is " + freeDiskSpace + " bytes");
      // The listener turns the job's success into an ExportResultEvent for this folder, and its
      // cancel into CANCEL_SIGNAL.
      CallListener listener = ExportController.createListenerFor(controller, mExportDir, toCD);

      try {
         DicomDirExporter writeJob = new DicomDirExporter("DicomDir", mExportDir, dicomDirCallable, freeDiskSpace);
         // Step weight depends on the path: 0.25 on burn, 0.8 with viewer, 1.0 without.
         mCurrentProgressMeter = mMultiStepProgressMeter.advanceToNextStep(getExportToFolderWeight(toCD));
         DataModelExporter job = new DataModelExporter(studyContext.getContext(), mDicomExportEvent.items, mExportProgressDialog, mCurrentProgressMeter, writeJob, listener);
         mExportProgressDialog.setTitle("Export..." + mVolumeName);
         // From here the dialog's cancel goes to the export job, whose cancel returns as
         // CANCEL_SIGNAL through the listener.
         mExportProgressDialog.setCancellable(job);
         mExportProgressDialog.setHeader("Loading images from the PACS.");
         mExportProgressDialog.show();
         // The export proceeds asynchronously; its outcome arrives only through the listener built
         // above.
         job.export();
      } catch (ViewerFailure e) {
         // A ViewerFailure from building or starting the job ends the run through TOP_STATE.
         dispatch(new ErrorResult(ErrorMessage.EXPORT_ERROR, e));
      }
   }

   // Returns SERIES_STEP_WEIGHT when burning, otherwise BURN_EXPORT_WEIGHT with viewer or
   // FULL_WEIGHT without.
   private double getExportToFolderWeight(boolean toCD) {
      return toCD ? SERIES_STEP_WEIGHT :
                  mDicomExportEvent.validate ? BURN_EXPORT_WEIGHT : FULL_WEIGHT;
   }

   private AtomicBoolean showDetectingOpticalMediaDialog() {
      // Shared with the detection worker; set by the cancel button so detection can stop early.
      final AtomicBoolean cancelled = new AtomicBoolean(false);

      mExportProgressDialog.setHeader("Detecting optical media.");
      mExportProgressDialog.setStatus("Please wait...");
      mExportProgressDialog.setCancellable(new Cancellable() {
         @Override
         public void cancel() {

            // Aborting the drive lets a blocked media wait return, and the flag tells the worker
            // to treat that as a cancel.
            CDBurningUtilities.abort();
            cancelled.set(true);
            mExportProgressDialog.setStatus("Cancelling detection. Please wait...");
         }
      });
      mExportProgressDialog.show();
      // The detect step is 0.10 of the meter and is filled by the worker once acceptable media is
      // found.
      mCurrentProgressMeter = mMultiStepProgressMeter.advanceToNextStep(DETECT_STEP_WEIGHT);
      return cancelled;
   }

   private void acceptValidOpticalDisk(final HelpSource study, final AtomicBoolean cancelled) {
      // Media detection can block, so it runs on a worker and reports back only through signal.
      CallableUtilities.getUnderlyingThreadCache().execute(new Runnable() {
         @Override
         public void run() {
            // Blocks this worker until acceptable media is present or the cancelled flag is set.
            OpticalMedia media = ExportUtilities.waitForAcceptableMedia(study, cancelled);
            // An empty disc counts as a cancel, not an error.
            if (cancelled.get() || media == OpticalMedia.EMPTY) {
               controller.signal(CANCEL_SIGNAL);
               return;
            }

            String oticalMediaType = media.getType().getType();
            // Fills the whole detect step, since detection has finished.
            mCurrentProgressMeter.advanceMeter(1);
            mExportProgressDialog.setStatus(MessageFormat.format("{0} detected.", oticalMediaType));

            long freeSpace = ExportUtilities.getAvailableBurnSpace(mExportDir, media);
            // Stored before the signal below, so the event thread sees the value when the export
            // starts.
            mBurnFreeSpace = freeSpace;
            DebugManager.getDefault().printTrace(oticalMediaType + " burning is on and free space is " + freeSpace + " bytes");

            // Only EXPORT_TO_BURN_FOLDER_STATE handles this signal, which starts the export into
            // the temp folder.
            controller.signal(START_EXPORT_SIGNAL);
         }
      });
   }

   // Nulls every per-run field; the dialog is disposed before being dropped.
   private void dispose() {
      mExportDir = null;
      mVolumeName = null;
      mDicomExportEvent = null;
      if (mExportProgressDialog != null) {
         // The dialog is disposed before the reference is dropped so its window is released; the
         // next request builds a new one.
         mExportProgressDialog.dispose();
         mExportProgressDialog = null;
      }
      mMultiStepProgressMeter = null;
      mCurrentProgressMeter = null;
   }
}
