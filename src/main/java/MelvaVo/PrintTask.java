/*
 * Runs a DICOM print job as a background progress-meter worker: call hands the job controller a
 * meter that forwards progress to the worker's own meter, and disposes the image provider whether
 * printing succeeds or throws. On success it saves and closes the composer when one was given,
 * then reports any printer warnings. On failure it maps the root cause to a connection,
 * DIMSE-status or generic message for the error logger. Cancelling asks the job controller to
 * cancel, and the print source used in every report is either the composer frame's context or a
 * repository passed in directly.
 */
package MelvaVo;

import GuiUtilities.Worker.ProgressMeterWorker;

import ZentaLia.Print.DicomPrintJobController;
import ZentaLia.Print.DicomPrintJobController.PrintProgressMeter;
import ZentaLia.Services.DimseException;

import Notification.NotificationSeverity;
import Notification.NotificationType;

import Viewer.DicomPrint.Composer.PrintComposerFrameState;

import com.syrobex.datamodels.dicom.DimseStatus;
import com.syrobex.datamodels.dicom.DimseStatusRepository;
import com.syrobex.datamodels.dicom.print.DicomPrintImageProvider;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.util.List;

public class PrintTask
      extends ProgressMeterWorker
{
   private final ProtocolRepository printSource;
   private final PrintComposerFrameState composerState;
   private final DicomPrintJobController jobController;
   private final DicomPrintImageProvider imageProvider;

   public PrintTask(PrintComposerFrameState composerState, DicomPrintJobController jobController, DicomPrintImageProvider imageProvider)
   {
      // The print source is taken from the composer frame's context, so error reports refer to
      // that frame.
      this(composerState, composerState.getFrame().getContext(), jobController, imageProvider);
   }

   public PrintTask(ProtocolRepository printSource, DicomPrintJobController jobController, DicomPrintImageProvider imageProvider)
   {
      // With no composer state, a successful print skips saveAndClose.
      this(null, printSource, jobController, imageProvider);
   }

   private PrintTask(PrintComposerFrameState composerState, ProtocolRepository printSource, DicomPrintJobController jobController,
         DicomPrintImageProvider imageProvider)
   {
      this.composerState = composerState;
      this.printSource = printSource;
      this.jobController = jobController;
      this.imageProvider = imageProvider;
   }

   @Override
   public Object call() throws Exception
   {
      Log.debug("Sending job to DICOM Printer.");
      try
      {
         jobController.print(createProgressMeter());
      }
      finally
      {
         // In finally so the image provider is disposed even when print throws.
         imageProvider.dispose();
      }
      return null;
   }

   @Override
   public void handleCancel()
   {
      jobController.cancelPrintJob();
   }

   @Override
   public void handleSuccess(Object result)
   {
      Log.debug("DICOM Print Success.");
      if (composerState != null)
      {
         composerState.saveAndClose();
      }
      showWarnings();
   }

   private void showWarnings()
   {
      List<DimseException> warnings = jobController.getWarnings();
      // With no warnings, nothing is traced or reported.
      if (warnings.isEmpty())
      {
         return;
      }
      // Builds one line per warning, e.g. "There were warnings during printing:\n - <status
      // message>\n".
      StringBuffer message = new StringBuffer();
      message.append("There were warnings during printing:\n");
      for (DimseException e : warnings)
      {
         message.append(" - ");
         message.append(describeStatus(e));
         message.append("\n");
      }
      DebugManager.getDefault().printTrace(message.toString());
      // The same built text is passed as all three message arguments.
      ErrorLogger.getInstance().reportErrorOnce(printSource, message.toString(), message.toString(), message.toString(),
            NotificationSeverity.MAJOR, NotificationType.INTERNAL, "IV_18");
   }

   private String describeStatus(DimseException e)
   {
      DimseStatus status = DimseStatusRepository.getStatus(e.getRequestedSopClassUid(), e.getStatus());
      // A status missing from the repository yields "Unknown status from printer: " followed by
      // the raw status code.
      return status != null ? status.getMessage() : ("Unknown status from printer: " + e.getStatus());
   }

   @Override
   public void handleException(Exception e)
   {
      DebugManager.getDefault().printException("Error sending images to DICOM printer", e);
      // Only one level is unwrapped: the direct cause when present, otherwise the exception
      // itself.
      Throwable cause = e.getCause();
      if (cause == null)
      {
         cause = e;
      }
      String message;
      boolean onceOnly = true;
      // A connection failure sets onceOnly to false, which routes it to reportMessage instead of
      // reportErrorOnce.
      if (cause instanceof IOException)
      {
         message = "Error connecting to the DICOM printer. Please verify that the printer is turned on,\n"
               + "connected to the network, and its connection properties set correctly in MelvaVo.";
         onceOnly = false;
      }
      else if (cause instanceof DimseException)
      {
         message = describeStatus((DimseException)cause);
      }
      else
      {
         message = "There was a problem sending the images to the DICOM printer.\n" + "Please contact your PACS Administrator.";
      }
      if (onceOnly)
      {
         ErrorLogger.getInstance().reportErrorOnce(printSource, message, cause.toString(), message,
               NotificationSeverity.MAJOR, NotificationType.INTERNAL, "IV_18");
      }
      else
      {
         ErrorLogger.getInstance().reportMessage(printSource, message);
      }
   }

   private PrintProgressMeter createProgressMeter()
   {
      // Captured as final so the anonymous meter below can forward each advance to the worker's
      // meter.
      final ProgressMeter progressMeter = getProgressMeter();
      return new PrintProgressMeter()
      {
         @Override
         public void advanceMeter(double value)
         {
            progressMeter.advanceMeter(value);
         }
      };
   }
}
