/*
 * Runs an AbstractImageExporter while an ExportProgressDialog is open, then reports the outcome to
 * the user. construct shows the dialog, runs the export and records any exception in the failed
 * flag. finished disposes the dialog and then either shows an error dialog or writes the exported
 * count to the owner's status bar. Both methods share the failed flag, so finished reports
 * correctly only after construct has returned.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.SwingWorker;

import javax.swing.JOptionPane;

/**
 * Handles the export process to JPEG in a separate thread so that we can
 * update the progress dialog
 */
public class JpegExportWorker extends SwingWorker
{
   private ToolContext owner;
   private AbstractImageExporter exporter;
   private ExportProgressDialog progressDialog;
   private boolean failed;

   /**
    * Constructor
    */
   public JpegExportWorker(ToolContext owner, AbstractImageExporter exporter)
   {
      this.owner = owner;
      this.exporter = exporter;
      this.progressDialog = new ExportProgressDialog(owner, exporter);
      GuiUtilities.centerWindowOnParent(owner, progressDialog);
      failed = false;
   }

   /**
    * @see GuiUtilities.Util.SwingWorker#construct()
    */
   public Object construct()
   {
      progressDialog.show();
      try
      {
         exporter.export();
         return null;
      }
      catch (Exception e)
      {
         Log.exception("Error exporting images: " + e, e);
         failed = true;
         return null;
      }
      finally
      {
         // Runs whether or not the export threw, so the dialog is always closed before finished
         // disposes it.
         progressDialog.close();
      }
   }

   /**
    * @see GuiUtilities.Util.SwingWorker#finished()
    */
   public void finished()
   {
      progressDialog.dispose();
      if (failed)
      {
         MultiMonitorOptionDialog.showConfirmDialog(
            owner,
            "There was an error exporting the images.\n\n"
            + "Please make sure that the folder you are trying to save to\n"
            + "has enough space and that you have write privileges on the folder.",
            "Export JPEG Images",
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.ERROR_MESSAGE);
      }
      else if (exporter.getExportedCount() > 0)
      {
         // show the exported count
         String exportedCountMsg = "Exported " + exporter.getExportedCount() +
            " image" + ((exporter.getExportedCount() != 1) ? "s" : "") +
            " to " + exporter.getOutputDirectory() + ".";
         // A count of 1 gives the singular text "Exported 1 image to ..." and a count of 3 gives
         // "images". A count of zero with no failure leaves the status bar untouched.
         owner.getStatusBar().setMessage(exportedCountMsg);
      }
   }

   /**
    * @return the exporter
    */
   public AbstractImageExporter getExporter()
   {
      return exporter;
   }

   /**
    * @return whether the export failed
    */
   public boolean hasFailed()
   {
      return failed;
   }
}
