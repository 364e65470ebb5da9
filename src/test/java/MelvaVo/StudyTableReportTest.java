package MelvaVo;

import GuiUtilities.Table.SortableTable;
import GuiUtilities.Table.TableMouseListener;

import DrariNix.Export.ReportExportDialog;

import imageserver.ImageServer;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.viewer.dicomsearch.DicomSearchDataModel;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

/**
 * View Reports on the search tool's study table, for a user with view_report whom no worklist
 * takes (the example control file with worklistServiceAvailable = false): the selected study's
 * series are found first, then the report viewer opens on its patient. Export Report to PDF for the
 * patient, with the viewer open, opens the viewer's export dialog.
 */
class StudyTableReportTest {

    @Test
    void viewReportsOfTheStudyTableOpensThePatientsReportViewer() throws Exception {
        final File data = Files.createTempDirectory("standin").toFile();
        new File(data, "control").mkdirs();
        // The replace is a plain text match, so the control file only changes if it contains that
        // exact line.
        Files.writeString(new File(data, "control/MelvaVo.cfg").toPath(), Files.readString(new File("stubs/imageserver/data/control/MelvaVo.cfg")
            .toPath()).replace("worklistServiceAvailable = true", "worklistServiceAvailable = false"));
        new File(data, "dicom").mkdirs();
        // Every stub DICOM file is copied so that the search can find the patient's studies.
        for (final File file : new File("stubs/imageserver/data/dicom").listFiles()) {
            Files.copy(file.toPath(), new File(data, "dicom/" + file.getName()).toPath());
        }
        new File(data, "reports").mkdirs();
        // Only A1001's report is copied, so that study is the one with a report.
        Files.copy(new File("stubs/imageserver/data/reports/A1001.properties").toPath(), new File(data, "reports/A1001.properties").toPath());
        // Defines user reader with password secret, the same credentials passed to the login
        // below.
        Files.writeString(new File(data, "users.properties").toPath(), "reader.password = secret\nreader.privileges = view_report view_patient_name\n");
        // Port 0 lets the system choose a free port; the login's base URL reads the port back from
        // the server's address.
        final HttpServer server = ImageServer.start(data, 0);
        new LoginFlow(new ApplicationInitialisationPerformer(new ArgumentParser().parse(new String[] {"-baseURL:http://localhost:"
            + server.getAddress().getPort() + "/", "-user:reader", "-password:secret"}))).startLogin();
        // Takes the first session registered for reader on localhost, which the login flow has
        // just created.
        final ProtocolRepository session = (ProtocolRepository) WorkflowService.getInstance().findSessions("localhost", "reader").get(0);
        try {
            StandInSession.waitFor(() -> session.getViewingFrame().isShowing());
            final DetailPanelData[] search = new DetailPanelData[1];
            // The menu click, the search setup and the Search click all run on the event thread,
            // in that order.
            EventQueue.invokeAndWait(() -> {
                StandInSession.find(session.getViewingFrame().getJMenuBar(), JMenuItem.class, "Search Frame").doClick();
                search[0] = (DetailPanelData) SearchFrame.getTabbedPane(session.getSearchFrame()).getSelectedComponent();
                ((PatientSearchPanel) search[0].mQueryPanel).setPatientId("P1001");
                StandInSession.find(search[0], JButton.class, "Search").doClick();
            });
            final SortableTable studies = search[0].getMasterDetailPanel().getMasterTable();
            // Patient P1001 is expected to have two studies in the stub data.
            StandInSession.waitFor(() -> studies.getRowCount() == 2);
            EventQueue.invokeAndWait(() -> {
                studies.setRowSelectionInterval(0, 0);
                // The popup is found through the TableMouseListener among the table's mouse
                // listeners, and the table is set as its invoker before View Reports is clicked.
                for (final MouseListener listener : studies.getMouseListeners()) {
                    if (listener instanceof TableMouseListener) {
                        final JPopupMenu menu = ((TableMouseListener) listener).getPopupMenu();
                        menu.setInvoker(studies);
                        StandInSession.find(menu, JMenuItem.class, "View Reports").doClick();
                    }
                }
            });
            StandInSession.waitFor(() -> session.getReportDialogManager().isDialogShowing("P1001"));

            // Export Report to PDF while the patient's report viewer is open opens its export dialog
            DataModel study = null;
            // Goes through every master row and keeps the last one whose accession is A1001.
            for (final Object row : search[0].getMasterDetailPanel().getMasterRows()) {
                if ("A1001".equals(((DataModel) row).getProperty(DicomAttribute.AccessionNumber))) {
                    study = ((DicomSearchDataModel) row).getPreferredSourceDataModel(); // the study with a report
                }
            }
            final DataModel reported = study;
            // Queued without waiting, so the test thread can go on to poll for the export dialog.
            EventQueue.invokeLater(() -> ReportViewerAction.openReportDialog(session.getSearchFrame(),
                SearchUtilities.getModelKey(reported), new DataModelSeriesHeader(reported), true));
            StandInSession.waitFor(() -> {
                // Polls every window; the first showing export dialog ends the wait and is
                // disposed on the event thread so it does not outlive the test.
                for (final Window window : Window.getWindows()) {
                    if (window instanceof ReportExportDialog && window.isShowing()) {
                        EventQueue.invokeLater(window::dispose);
                        return true;
                    }
                }
                return false;
            });
        } finally {
            WorkflowService.getInstance().closeSession(session);
            // The empty task drains the events queued by closing the session before the server
            // stops.
            EventQueue.invokeAndWait(() -> { });
            server.stop(0);
        }
    }
}
