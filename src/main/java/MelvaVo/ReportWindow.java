/*
 * Frame that hosts a ReportViewer for the patient and exam described by one SeriesHeader. The
 * constructor reads the ReportDialogManager from the context, builds the viewer and its button
 * panel, and restores the saved size at a cascaded position. It then makes the frame visible.
 * Closing, whether from the window's close box or from the viewer's action handler, only calls
 * removeDialog on the manager with the patient ID. updateHeader points the viewer at a new exam.
 * show also brings forward the viewer's current impressions tool.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import DrariNix.Gui.ActionHandler;
import DrariNix.Gui.ImpressionsTool;
import DrariNix.Gui.ReportViewer;

import com.syrobex.lib.imaging.series.SeriesHeader;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections.Predicate;

/**
 * Provides a dialog window to be used to view/enter diagnostic reports.
 *
 */
public class ReportWindow extends JFrame {
    private HelpSource context;

    private ReportDialogManager settings;
    private ReportViewer reportViewer;
    private SeriesHeader header;

    public ReportWindow(HelpSource context, GartaTro.ReportViewer defaultFormat, SeriesHeader header) {
        super("Report Viewer"); //$NON-NLS-1$    	
        setIconImage(new ImageIcon(getClass().getResource("/Viewer/Gui/Icons/reports.png")).getImage()); //$NON-NLS-1$
        this.context = context;

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });

        // settings and header must be set before initReportViewer, which reads both.
        settings = context.getContext().getReportDialogManager();
        this.header = header;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        setContentPane(panel);
        initReportViewer(panel, defaultFormat);
        // The button panel comes from the viewer, so it can only be added after initReportViewer
        // has created it.
        panel.add(BorderLayout.SOUTH, reportViewer.createButtonsPanel());
        reportViewer.restoreViewerWindowSettings(settings.getWindowSize(), computeWindowLocation());

        setVisible(true);
    }

    /**
     * Offsets each new window by 25 pixels per existing dialog; with a stored position of (100,
     * 50) and a count of 2, the window opens at (150, 100).
     */
    private Point computeWindowLocation() {
        Point p = settings.getWindowPosition();
        int pos = settings.getDialogCount();
        int x = (int) (p.getX() + pos * 25);
        int y = (int) (p.getY() + pos * 25);

        return new Point(x, y);
    }

    public HelpSource getContext() {
        return context;
    }

    @Override
    public String toString() {
        // Yields, for example, "<MelvaVo.ReportWindow: ACC1^RP7>" from the accession number and
        // requested procedure ID.
        return "<" + getClass().getName() + ": " + header.getStudyAccessionNumber() + "^" //$NON-NLS-1$ //$NON-NLS-2$
                + header.getRequestedProcedureId() + ">"; //$NON-NLS-1$
    }

    private void initReportViewer(JPanel panel, GartaTro.ReportViewer defaultFormat) {
        String accessionNumber = null;
        String requestedProcId = null;
        String mrn = header.getPatientId();
        String patName = header.getPatientName();

        setTitle("Reports : [" + patName + "] [" + mrn + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // The patient filter and order status codes come from ReportHelper and are passed to the
        // viewer together with the context's report server, user and locale.
        Predicate filter = ReportHelper.getPatientFilter(context, header);
        Map statusCodes = ReportHelper.getOrderStatusCodes(context);
        reportViewer = new ReportViewer(this, defaultFormat, context.getContext().getReportServer(), context.getContext().getReportUser(), 
        		header.getStudyAccessionNumber(), header.getRequestedProcedureId(), settings.getPreferences(), createActionHandler(), 
				ReportHelper.createImageProvider(context, header), settings.getExportConfig(), ReportHelper.getReportsDirectory(), filter, statusCodes, 
				Log.getLogger(), context.getContext().getReportLocale());

        panel.add(BorderLayout.CENTER, reportViewer);
    }
    
    /**
     * Gives the viewer a handle back to itself; its close routes to closeWindow, the same path as
     * the window's close box.
     */
    private ActionHandler createActionHandler() {
    	return new ActionHandler() {

			@Override
			public ReportViewer getReportViewer() {
				return reportViewer;
			}

			@Override
			public void close() {
				closeWindow();
			}
    		
    	};
    }

    public void updateHeader(SeriesHeader header) {
        // Does nothing if the viewer was never built. It updates only the viewer's exam IDs and
        // image provider, so the title and the stored header used by toString and closeWindow stay
        // as before.
        if(reportViewer == null) {
            return;
        }

        reportViewer.updateExamId(header.getStudyAccessionNumber(), header.getRequestedProcedureId());
        reportViewer.updateReportImageProvider(ReportHelper.createImageProvider(context, header));
    }

    /** Opens the report viewer's export dialog. */
    public void showExportDialog() {
        reportViewer.showExportDialog();
    }

    public void closeWindow() {
        settings.removeDialog(this, header.getPatientId());
    }

    @Override
    public void show() {
        super.show();

        // After showing, the always-on-top state is reset and any current impressions tool is
        // deiconified and raised.
        reportViewer.resetAlwaysOnTop();
        ImpressionsTool impTool = reportViewer.getCurrentImpressionTool();
        if (impTool != null) {
            GuiUtilities.deiconify(impTool);
            impTool.show();
            impTool.toFront();
        }
    }
}
