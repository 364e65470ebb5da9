/*
 * Opens the report viewer, or its export dialog, for the series of a chosen study or of the
 * selected viewport. Action events and the static openReportForViewer both resolve a series with
 * findStudy, take the header of its first image series and pass it to openReportDialog. That
 * method reuses a report window already open for the patient ID, or else loads the series in the
 * background behind a cancellable progress dialog whose outcome goes to a ReportCallListener.
 * reportError logs and quietly reports failures.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ProgressDialogUtilities;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.event.ActionEvent;

public class ReportViewerAction extends OsxAwareAction
{
    private final SessionStudy selection;
    private final ToolContext layout;

    public ReportViewerAction(ToolContext layout, SessionStudy selection)
    {
        this.layout = layout;
        this.selection = selection;
    }

    @Override
    public void executeAction(ActionEvent event)
    {
        // The series is resolved before the command is checked, so any command can raise the
        // empty-viewport warning; commands other than the two below do nothing more.
        SessionSeries currentSeries = findStudy(layout, selection);

        if (event.getActionCommand().equals("REPORT-VIEWER"))
        {
            showReport(layout, currentSeries, false);
        }
        else if (event.getActionCommand().equals("REPORT-EXPORT"))
        {
            showReport(layout, currentSeries, true);
        }
    }

    public static void openReportForViewer(ToolContext layout, boolean popUp)
    {
        // With no study given, the selected viewport decides the series; popUp is passed on as the
        // export flag.
        SessionSeries currentSeries = findStudy(layout, (SessionStudy) null);
        showReport(layout, currentSeries, popUp);
    }

    private static void showReport(ToolContext layout, SessionSeries currentSeries, boolean isExport)
    {
        // A null series, which findStudy returns after warning the user, ends here without showing
        // anything more.
        if (currentSeries == null)
        {
            return;
        }

        SeriesLocator seriesLocator = currentSeries.getDataSource();
        SeriesHeader header = getHeader(currentSeries);

        openReportDialog(layout, seriesLocator, header, isExport);
    }

    public static void openReportDialog(final HelpSource source,
                                        final SeriesLocator locator,
                                        final SeriesHeader header,
                                        final boolean isExport)
    {
        ReportDialogManager reportDialogManager = source.getContext().getReportDialogManager();
        String patientId = header.getPatientId();
        // Reports need both a locator and its series info; without them the user gets a message
        // instead.
        if (locator != null && locator.getSeriesInfo() != null)
        {
            // Open windows are keyed by patient ID, so a second request for the same patient
            // updates and raises that window rather than opening another.
            ReportWindow reportDialog = reportDialogManager.getDialog(patientId);
            if (reportDialog != null)
            {
                // Report Viewer already open: update and display it
                reportDialog.updateHeader(header);
                GuiUtilities.deiconify(reportDialog);
                reportDialog.show();
                if (isExport)
                {
                    reportDialog.showExportDialog();
                }
            }
            else
            {
                CallListener listener = createListener(source, header, isExport);
                // The dialog is given the listener built above for the outcome, while the load
                // itself receives the listener l that the dialog supplies.
                ProgressDialogUtilities.showCancellableProgressDialog(new AsynchronousCallable()
                {
                    @Override
                    public TaskController call(CallListener l)
                    {
                        return locator.getSeriesInfo().loadSeries(header, l);
                    }
                }, source, IconLoader.getIcon("network-connect.png"), "Connecting to Report Viewer Server...", listener);
            }
        }
        else
        {
            MultiMonitorOptionDialog.showConfirmDialog(source, "Reports are unavailable for this patient", "Report Viewer", -1, 1);
            Log.trace("Reports are unavailable for this patient");
        }
    }

    private static SessionSeries findStudy(ToolContext layout, SessionStudy requestedSelection)
    {
        // An explicit study wins and supplies its first series, which skips the viewport checks
        // and the warning.
        if (requestedSelection != null)
        {
            return requestedSelection.firstSeries();
        }

        FilmBox filmBox = layout.getImageLayout().getSelectedSeriesView();
        ImageSeries selectedSeries = filmBox.getSeries();
        boolean seriesSelected = !selectedSeries.isEmpty();

        // Either an empty model or an empty selected viewport shows a warning and yields null.
        if (!layout.getModel().hasSeries() || !seriesSelected)
        {
            layout.showWarningDialog("The selected viewport does not contain a series.\n" + 
                "Please select a viewport containing a series before requesting patient report.", "Empty Viewport");
            return null;
        }

        return filmBox.getSeriesDataset();
    }

    private static CallListener createListener(HelpSource source, SeriesHeader header, boolean isExport)
    {
        return new ReportCallListener(source, isExport, header);
    }

    private static boolean handleError(HelpSource source, NotificationException t)
    {
        // Logs the error, then reports it quietly with its message, detail, severity, type and
        // category; the result is always false.
        Log.exception(t.getMessage(), t);
        ErrorLogger.getInstance().reportErrorQuietly(source.getContext(),
                                                  t.getMessage() + ": " + t.getDetailMessage(),
                                                  t.getMessage() + ": " + t,
                                                  t.getSeverity(),
                                                  t.getType(),
                                                  t.getCategory());
        return false;
    }

    private static SeriesHeader getHeader(SessionSeries currentSeries)
    {
        // Only the first image series of the study is used, and the header comes from its series
        // image id.
        ImageSeries imageContext = currentSeries.getImageSeries(0);
        return imageContext.resolveSeries(imageContext.getSeriesImageId()).getSeriesHeader();
    }

    public static boolean reportError(final HelpSource source, final NotificationException e)
    {
        return handleError(source, e);
    }
}
