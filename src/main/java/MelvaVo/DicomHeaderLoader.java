package MelvaVo;

import GuiUtilities.Util.SwingWorker;

import com.syrobex.lib.logging.DebugManager;

/**
 * Swingworker class which loads the current DICOM header dump.
 *
 */
public class DicomHeaderLoader
    extends SwingWorker
{
    /** viewer **/
    private HeaderInfoDialog viewer;

    private DicomHeaderDump series;

    /**
      * creates a DICOM header loader
      * @param viewer      The HeaderInfoViewer to load the dump into.
      * @param series      Object to get the DICOM header dump from.
      */
     public DicomHeaderLoader(HeaderInfoDialog viewer, DicomHeaderDump series)
     {
         this.viewer = viewer;
         this.series = series;
     }


    /**
     * Do the work
     */
   @Override
   public Object construct()
   {
       // Loads the header; the returned value is not used.
       series.loadHeader();

       return null;
   }

   /**
     * Shows the header dump, or an error, when loading is completed.
     */
    @Override
    public void finished() {
        // A series still reporting loading after construct is treated as a failed load. Refresh is
        // re-enabled either way.
        if (series.isLoading()) {
            viewer.showError("The DICOM header could not be retrieved.");
        } else {
            viewer.showMessage(series.getHeaderDump());
        }
        viewer.setRefreshEnabled( true );
    }

    public void failed(Exception e)
    {
        // The message names the series description and is logged with the exception.
        String message = "The DICOM header could not be retrieved for series: " + series.getSeries().getDescription();
        viewer.showMessage(message);

        DebugManager.getDefault().printException(message, e);
    }

}
