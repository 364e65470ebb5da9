/*
 * Each controller builds one ExportStateMachine, named after the current optical drive and
 * initialised before the constructor returns. It then passes every dispatched event and named
 * signal to that machine through EventQueueUtilities. Static factories choose whether the
 * controller auto-restarts. Static accessors give other classes the machine, that flag, a shared
 * set of controllers, completion listeners and audit callbacks. The weight constants divide one
 * progress bar among export steps, and the string constants name machine states and signals.
 */
package MelvaVo;

import Auditing.RemoteAuditSender;

import GuiUtilities.Event.EventQueueUtilities;

import Viewer.Util.CDBurningUtilities;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.audit.AuditAction;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.cdburning.AbstractOpticalDrive;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.viewer.export.dicomdir.events.ErrorMessage;

import java.io.File;
import java.util.Set;

/**
 * Front end for one export or burn run; callers send work in through dispatch and signal, and
 * the state machine handles it on the event thread.
 */
public class ExportController implements EventSink {

   /**
    * A plain HashSet without synchronization, shared by all instances and handed out directly by
    * getActiveControllers.
    */
   private static Set activeControllers = Sets.newHashSet();

   private final ExportStateMachine stateMachine;
   private final boolean autoRestart;

   //***************************************
   //********* Export Percentages **********
   //***************************************
   static final double FULL_WEIGHT = 1;
   /**
    * Each weight is the share of one progress bar passed to advanceToNextStep; for example,
    * BurnListener spends 0.2 on the ISO image, 0.30 on burning and 0.10 on ejecting.
    */
   static final double BURN_EXPORT_WEIGHT = 0.8;
   static final double LOAD_STEP_WEIGHT = 0.2;
   static final double EJECT_STEP_WEIGHT = 0.10;

   //**** To Burn ****
   static final double SERIES_STEP_WEIGHT = 0.25;
   static final double FOLDER_PREP_WEIGHT = 0.05;
   static final double BURN_START_WEIGHT = 0.2;
   static final double BURNING_STEP_WEIGHT = 0.30;

   //**** To CD ****
   static final double DETECT_STEP_WEIGHT = 0.10;

   static final String EXPORT_DIR_ICON = "export-dir.png";
   static final String EXPORT_DIR_SMALL_ICON = "export-dir-small.png";
   static final String CDR_ICON = "cdr.png";
   static final String CDR_SMALL_ICON = "cdr-small.png";



   /**
    * Machine states are looked up by these strings, as isWaitingToStart does with
    * WAITING_TO_START_STATE.
    */
   static final String TOP_STATE = "top";
   static final String WAITING_TO_START_STATE = "waitingToStart";
   static final String DONE_STATE = "done";
   static final String LOAD_SERIES_DATA_STATE = "loadSeriesData";
   static final String EXPORTING_STATE = "exporting";
   static final String EXPORT_TO_FOLDER_STATE = "exportToFolder";
   static final String BURN_TO_DISK_STATE = "burnToDisk";
   static final String EXPORT_TO_BURN_FOLDER_STATE = "exportToBurnFolder";
   static final String CANCELLABLE_BURN_STATE = "cancellableBurn";
   static final String UNCANCELLABLE_BURN_STATE = "uncancellableBurn";

   /**
    * BurnListener sends "cannotCancelBurnSig" and "cancelSig" as literals rather than through
    * these constants, so changing these values breaks that match.
    */
   static final String CANNOT_CANCEL_BURN_SIGNAL = "cannotCancelBurnSig";
   static final String CANCEL_SIGNAL = "cancelSig";
   static final String FINISHED_SIGNAL = "finishedSig";
   static final String START_EXPORT_SIGNAL = "startExportSig";

   private ExportController(boolean autoRestart) {
      this.autoRestart = autoRestart;
      // The drive is looked up once, here, and only its name is passed to the machine.
      AbstractOpticalDrive drive = CDBurningUtilities.getOpticalDrive();
      this.stateMachine = new ExportStateMachine(this, drive.getName());
      // Initialised before the constructor returns, so no dispatch or signal can reach an
      // uninitialised machine.
      this.stateMachine.init();
   }

   public static ExportController create() {
      return new ExportController(false);
   }

   public static ExportController createRestarting() {
      return new ExportController(true);
   }

   public void dispatch(final Object event) {
      // Callers on worker threads, such as BurnListener's burn and eject threads, reach the
      // machine only through EventQueueUtilities, never directly.
      EventQueueUtilities.invokeNowOrLater(new Runnable() {
         @Override
         public void run() {
            stateMachine.dispatch(event);
         }
      });
   }

   public void signal(final String signalName) {
      EventQueueUtilities.invokeNowOrLater(new Runnable() {
         @Override
         public void run() {
            stateMachine.signal(signalName);
         }
      });
   }

   public boolean isWaitingToStart() {
      return stateMachine.isInState(WAITING_TO_START_STATE);
   }

   private CallListener createFileListener(final File file, final boolean burned) {
      return new CallAdapter() {
         // Not an override; it is reached only through handleSuccess below, which casts the result
         // first.
         public void exportFinished(ExportResult exportResult) {
            dispatch(new ExportResultEvent(file, exportResult, burned));
         }

         @Override
         public void handleException(Exception exception) {
            // Only SeriesExportException carries a message meant for the user; any other exception gets
            // a generic text.
            String message = "";
            // Only SeriesExportException's message is shown to the user; every other exception
            // gets the generic text.
            if (exception instanceof SeriesExportException) {
               SeriesExportException exportException = (SeriesExportException) exception;
               message = exportException.getMessage();
            }
            else {
               message = "An unexpected error occurred while exporting.";
            }
            // The full exception is logged before the user-facing ErrorResult is dispatched.
            DebugManager.getDefault().printException("Error exporting. Export stopped.", exception);
            dispatch(new ErrorResult(ErrorMessage.EXPORT_ERROR, exception, message));
         }

         @Override
         public void handleCancel() {
            // A cancelled call becomes the same cancel signal that the dialog's cancel button
            // sends.
            signal(CANCEL_SIGNAL);
         }

         @Override
         public void handleSuccess(Object result) {
            // The cast throws ClassCastException if the call produced anything other than an
            // ExportResult.
            exportFinished((ExportResult) result);
         }
      };
   }

   /**
    * Each audit call sends one EXPORT_DICOM_ACTION for the given series under the captured
    * username.
    */
   private static AuditCallback buildAuditCallback(final RemoteAuditSender sender, final String username) {
      return new AuditCallback() {
         @Override
         public void audit(String series) {
            sender.sendByUsernameAndSeries(username, series, AuditAction.EXPORT_DICOM_ACTION);
         }
      };
   }

   /**
    * Static forms of instance members, so other classes can reach the private machine, flag and
    * listener factory.
    */
   public static ExportStateMachine getStateMachine(ExportController instance) {
      return instance.stateMachine;
   }

   public static boolean isAutoRestart(ExportController instance) {
      return instance.autoRestart;
   }

   public static Set getActiveControllers() {
      return activeControllers;
   }

   /**
    * The burned flag is carried unchanged into every ExportResultEvent this listener dispatches.
    */
   public static CallListener createListenerFor(ExportController instance, File file, boolean burned) {
      return instance.createFileListener(file, burned);
   }

   public static AuditCallback newAuditCallback(RemoteAuditSender sender, String username) {
      return buildAuditCallback(sender, username);
   }
}
