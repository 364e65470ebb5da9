/*
 * Runs one optical-disc burn of an export folder and reports its progress and outcome to an
 * ExportController. The constructor sets up the dialog, a cancel hook and the first progress step.
 * start() launches the burn on a pooled thread. The burn then calls back into progress,
 * startingToBurn, shouldBeCancelled, burningSuccess or burningFailed. A shared AtomicReference of
 * BurnState coordinates the dialog's cancel requests with those callbacks. Outcomes reach the
 * controller as ExportResultEvent or ErrorResult, and state changes reach it as named signals.
 */
package MelvaVo;

import Viewer.Util.CDBurningUtilities;

import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.tools.lib.cdburning.AbstractOpticalDrive;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.export.dicomdir.events.ErrorMessage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

public class BurnListener implements AbstractOpticalDrive.BurningListener {

   /**
    * Read and written from the dialog's cancel hook, the start thread and the burn callbacks;
    * compareAndSet gates the transitions that must not race.
    */
   private final AtomicReference burnState;
   private final ExportProgressDialog dialog;
   private final MultiStepProgressMeter multiStepMeter;

   private final String volumeName;
   private final ExportResult exportResult;
   private final File exportDir;

   /**
    * Replaced at each advanceToNextStep, from burn callbacks and from the eject runnable, so it is
    * not final.
    */
   private ProgressMeter progressMeter;

   final ExportController controller;

   public BurnListener(final ExportController controller, String volumeName, File exportDir, ExportProgressDialog dialog, MultiStepProgressMeter multiStepMeter, ExportResult exportResult) {
      this.controller = controller;
      this.burnState = new AtomicReference(BurnState.NOT_STARTED);
      this.volumeName = volumeName;
      this.exportDir = exportDir;
      this.multiStepMeter = multiStepMeter;
      this.exportResult = exportResult;
      this.dialog = dialog;

      this.dialog.setTitle("Burning..." + this.volumeName);
      this.dialog.setHeader("Creating ISO image.");
      this.dialog.setStatus("Starting...");
      this.dialog.setCancellable(new Cancellable() {
         @Override
         public void cancel() {
            BurnState oldState = (BurnState) burnState.get();
            // Any state but FAILED may become CANCELLED; comparing against the value just read
            // keeps a concurrent change, such as burningFailed setting FAILED, from being
            // overwritten.
            if (oldState != BurnState.FAILED && burnState.compareAndSet(oldState, BurnState.CANCELLED)) {
               CDBurningUtilities.abort();
               dialog.setStatus("Cancelling...");
               controller.signal("cancelSig");
            }
         }
      });
      // The first step covers creating the ISO image and takes BURN_START_WEIGHT, 0.2 of the bar.
      this.progressMeter = this.multiStepMeter.advanceToNextStep(ExportController.BURN_START_WEIGHT);
   }

   @Override
   public void progress(String message, double progress) {
      // Progress goes to whichever step is current: image creation until startingToBurn advances
      // it, burning afterwards.
      this.progressMeter.advanceMeter(progress);
      this.dialog.setStatus(message);
   }

   @Override
   public void startingToBurn() {
      // Only a STARTED burn moves to BURNING; if cancel already set CANCELLED, this returns
      // without signalling, so the cancel stands.
      if (!this.burnState.compareAndSet(BurnState.STARTED, BurnState.BURNING)) return;
      // Tells the state machine that cancel no longer applies once writing begins.
      this.controller.signal("cannotCancelBurnSig");
      this.progressMeter = this.multiStepMeter.advanceToNextStep(ExportController.BURNING_STEP_WEIGHT);
   }

   @Override
   public boolean shouldBeCancelled() {
      // Polled by the burn; it turns true once the dialog's cancel hook sets CANCELLED.
      return this.burnState.get() == BurnState.CANCELLED;
   }

   @Override
   public void burningSuccess() {
      this.burnState.set(BurnState.SUCCESS);
      this.dialog.setStatus("Burn is complete.");
      // Eject and the final result run on a pooled thread, so this callback returns without
      // waiting for the drive.
      CallableUtilities.getUnderlyingThreadCache().execute(new Runnable() {
         @Override
         public void run() {
            progressMeter = multiStepMeter.advanceToNextStep(ExportController.EJECT_STEP_WEIGHT);
            dialog.setStatus("Ejecting disc...");
            CDBurningUtilities.ejectDrive();
            // Fills the eject step in one jump after ejectDrive returns.
            progressMeter.advanceMeter(1);
            // The true flag marks the result as burned rather than only exported.
            controller.dispatch(new ExportResultEvent(exportDir, exportResult, true));
         }
      });
   }

   public void start() {
      CallableUtilities.getUnderlyingThreadCache().execute(new Runnable() {
         // Captured here because inside the anonymous Runnable, "this" would be the Runnable, not
         // the listener.
         final AbstractOpticalDrive.BurningListener burningListener = BurnListener.this;

         @Override
         public void run() {
            try {
               // The burn runs at most once per listener; a second start, or a start after cancel,
               // fails the compareAndSet and does nothing.
               if (burnState.compareAndSet(BurnState.NOT_STARTED, BurnState.STARTED)) {
                  CDBurningUtilities.burnMedia(volumeName, exportDir, burningListener);
               }
            } catch (IOException e) {
               // An IOException from burnMedia becomes an ErrorResult and leaves the state at
               // STARTED.
               controller.dispatch(new ErrorResult(ErrorMessage.EXPORT_ERROR, e));
            }
         }
      });
   }

   @Override
   public void burningFailed(String message) {
      this.dialog.setStatus("Burn failed.");
      // Setting FAILED makes any later cancel click skip the abort and the cancel signal.
      this.burnState.set(BurnState.FAILED);
      this.controller.dispatch(new ErrorResult(ErrorMessage.EXPORT_ERROR, message));
   }
}
