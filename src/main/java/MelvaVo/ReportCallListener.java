package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.concurrent.CallAdapter;

/**
 * Receives the report fetched for a patient: opens a report window on it, registers the window
 * for the patient and, for an export request, opens the window's export dialog. A failure is
 * logged and reported to the user.
 */
public class ReportCallListener extends CallAdapter {
    private final HelpSource source;
    private final boolean isExport;
    private final SeriesHeader header;

    public ReportCallListener(HelpSource source, boolean isExport, SeriesHeader header) {
        this.source = source;
        this.isExport = isExport;
        this.header = header;
    }

    /**
     * result must be a report viewer; any other type throws ClassCastException.
     */
    @Override
    public void handleSuccess(Object result) {
        // The window shows itself when it is built.
        ReportWindow dialog = new ReportWindow(source, (GartaTro.ReportViewer) result, header);
        source.getContext().getReportDialogManager().putDialog(header.getPatientId(), dialog);
        if (isExport) {
            dialog.showExportDialog();
        }
    }

    @Override
    public void handleException(Exception e) {
        // Notification errors are shown to the user, and any other exception is only logged.
        if (e instanceof NotificationException) {
            ReportViewerAction.reportError(source, (NotificationException) e);
        } else {
            Log.exception("Unable to fetch the report of patient " + header.getPatientId(), e);
        }
    }
}
