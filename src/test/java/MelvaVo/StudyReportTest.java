/*
 * Before each test, startServer writes a new temporary data folder with two DICOM instances of one
 * patient, one report file, one user and a two-section control file. It then starts an in-process
 * image server on it and logs the session in over HTTP; stopServer stops the server afterwards.
 * reportOfFirstStudy does a patient-name search and then loads the first study's series info. Each
 * of those callback-style calls is turned into a blocking one by await. The tests check the report
 * data returned, the refusal of an unknown session id, and an impression submitted through the
 * report viewer's tool.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DrariNix.Export.ExportConfiguration;
import DrariNix.Gui.ImpressionsTool;
import DrariNix.Gui.ReportViewer;
import DrariNix.Preferences.ReportViewerPreferenceProvider;

import GartaTro.Order;
import GartaTro.OrderHeader;

import UserXml.XmlUser;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.logging.Debug;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.dcm4che2.data.BasicDicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.TransferSyntax;
import org.dcm4che2.data.UID;
import org.dcm4che2.data.VR;
import org.dcm4che2.io.DicomOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report of a study found by the search, as the search window's report action asks for it
 * (OpenReportAction, ReportViewerAction.openReportDialog): the study's data source loads the
 * patient's report data from the image server's stand-in, which answers the reports of its data
 * folder. An impression added in the report viewer (Add Impression) is kept with the report: the report data
 * shows it again.
 */
class StudyReportTest {

    /**
     * JUnit makes a new temporary folder for each test; it becomes the server's data folder.
     */
    @TempDir
    File data;

    /**
     * Started anew for each test and stopped by stopServer.
     */
    private HttpServer server;
    private ProtocolRepository session;

    @BeforeEach
    void startServer() throws Exception {
        // Both instances belong to P1001, so the patient has two studies, but only A1001 gets a
        // report file.
        writeInstance("P1001", "A1001", "1.2.3.1");
        writeInstance("P1001", "A0877", "1.2.3.2");
        // The source holds a literal backslash followed by n; the first test expects the line
        // break it marks to reach the order as <br/>.
        write("reports/A1001.properties", "status = F\nimpression = No acute abnormality.\nreport = The lungs are clear.\\nNo effusion.\n");
        // The first and last names written here are the ones the Entered-by label later shows last
        // name first.
        write("users.properties", "radiologist.password = secret\nradiologist.privileges = view_report\n"
                + "radiologist.firstName = Robin\nradiologist.lastName = Radiologist\n");
        write("control/MelvaVo.cfg", "[SEARCH_FORM_ENGLISH]\n[PATIENT_SEARCH]\n");
        // Port 0 lets the system pick a free port, which is then read back from getAddress.
        server = imageserver.ImageServer.start(data, 0);

        URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
        session = new ProtocolRepository(url, false);
        session.setUsername("radiologist");
        ControlFile controlFile = new ControlFile(new File(data, "control/MelvaVo.cfg").getPath());
        // The control file is read before the session gets it.
        controlFile.Read();
        session.setControlFile(controlFile);
        // The id comes from a real login, so the server knows it; one test overwrites it with an
        // id no login gave.
        session.setSessionId(new UserLoader().loadUser(new ServerConnectionSettings(url, "radiologist", "secret", null, null,
                ProtocolRepository.CLIENT_VERSION)).getSessionId().getValue());
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private void write(String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        // Text is written as ISO-8859-1 bytes.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void writeInstance(String patientId, String accession, String study) throws IOException {
        BasicDicomObject attributes = new BasicDicomObject();
        attributes.initFileMetaInformation("1.2.840.10008.5.1.4.1.1.7", study + ".1.1", UID.ExplicitVRLittleEndian);
        attributes.putString(Tag.PatientName, VR.PN, "DOE^JANE");
        attributes.putString(Tag.PatientID, VR.LO, patientId);
        attributes.putString(Tag.AccessionNumber, VR.SH, accession);
        attributes.putString(Tag.Modality, VR.CS, "CT");
        attributes.putString(Tag.StudyDate, VR.DA, "20240312");
        attributes.putString(Tag.StudyInstanceUID, VR.UI, study);
        attributes.putString(Tag.SeriesInstanceUID, VR.UI, study + ".1");
        File file = new File(data, "dicom/" + study + ".dcm");
        file.getParentFile().mkdirs();
        // The meta information goes out before the dataset, and try-with-resources closes the
        // file.
        try (DicomOutputStream out = new DicomOutputStream(new FileOutputStream(file))) {
            out.writeFileMetaInformation(attributes);
            out.writeDataset(attributes, TransferSyntax.ExplicitVRLittleEndian);
        }
    }

    /**
     * The call starts on the event thread with a CallAdapter whose success or exception completes
     * a future. The test thread then blocks up to 20 seconds: a reported exception comes out as
     * ExecutionException with that cause, and no answer at all as TimeoutException.
     */
    private static Object await(java.util.function.Consumer<CallAdapter> call) throws Exception {
        final CompletableFuture<Object> outcome = new CompletableFuture<Object>();
        SwingUtilities.invokeAndWait(() -> call.accept(new CallAdapter() {
            @Override
            public void handleSuccess(Object result) {
                outcome.complete(result);
            }

            @Override
            public void handleException(Exception e) {
                outcome.completeExceptionally(e);
            }
        }));
        return outcome.get(20, TimeUnit.SECONDS);
    }

    /** The report data that the report action gets for the first study that the search finds. */
    private GartaTro.ReportViewer reportOfFirstStudy() throws Exception {
        final SeriesLocator source = ConnectionType.createLoader(session);
        // Both written instances carry the patient name DOE^JANE.
        final Match match = new Match(new Clause(new Term(DicomAttribute.PatientName.getName(), Operator.SIMPLE_MATCH, "doe*")));
        List studies = ((ListResult) await(listener -> source.getModel().startSearch(match, SearchTaskFactory.NO_TASK, true,
                SearchScope.SEARCH_ALL, listener))).getItems();
        // An empty result would throw here rather than return a report.
        final DataModel study = (DataModel) studies.get(0);
        final SeriesLocator locator = SearchUtilities.getModelKey(study);
        // The study's own locator loads the series info for a header wrapping the study; the
        // result is the report data.
        return (GartaTro.ReportViewer) await(listener -> locator.getSeriesInfo().loadSeries(new DataModelSeriesHeader(study), listener));
    }

    @Test
    void theReportActionGetsThePatientsStudiesAndTheReportOfTheDataFolder() throws Exception {
        GartaTro.ReportViewer report = reportOfFirstStudy();

        assertEquals("P1001", report.getReportViewerHeader().getPatient().getId());
        List headers = report.getReportViewerHeader().getOrderHeaderList().getOrderHeaderList();
        // Two order headers, one for each study of the patient.
        assertEquals(2, headers.size());
        assertEquals("F", ((OrderHeader) headers.get(0)).getStatus());
        List orders = report.getOrderList().getOrderList();
        // Only one order, because only A1001 has a report file.
        assertEquals(1, orders.size());
        Order order = (Order) orders.get(0);
        assertEquals("A1001", order.getAccession());
        // The newline of the report file arrives as <br/>.
        assertEquals("The lungs are clear.<br/>No effusion.", order.getReport());
        assertEquals("No acute abnormality.", order.getImpression());
    }

    @Test
    void aSessionThatTheServerDoesNotKnowIsRefused() throws Exception {
        // An id that no login issued.
        session.setSessionId("stale");
        try {
            reportOfFirstStudy();
        } catch (ExecutionException e) {
            // The cause's own text becomes the failure message if it is of another type.
            assertTrue(e.getCause() instanceof NotificationException, String.valueOf(e.getCause()));
            return;
        }
        // Reached only when the report came back despite the stale id.
        throw new AssertionError("the report was given to a session that no login gave");
    }

    @Test
    void anImpressionAddedInTheReportViewerIsShownAgain() throws Exception {
        final GartaTro.ReportViewer report = reportOfFirstStudy();
        final URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
        // A second login, made only to get the XmlUser that the viewer needs.
        final XmlUser user = new UserLoader().loadUser(new ServerConnectionSettings(url, "radiologist", "secret", null, null,
                ProtocolRepository.CLIENT_VERSION));
        // Every preference method answers by return type: 0.5 for double, false for boolean, a new
        // empty list for List, and null for anything else.
        final ReportViewerPreferenceProvider preferences = (ReportViewerPreferenceProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {ReportViewerPreferenceProvider.class}, (proxy, method, args) ->
                method.getReturnType() == double.class ? 0.5 : method.getReturnType() == boolean.class ? false
                : method.getReturnType() == List.class ? new ArrayList() : null);
        final ImpressionsTool[] tool = new ImpressionsTool[1];
        SwingUtilities.invokeAndWait(() -> {
            tool[0] = new ReportViewer(null, report, url, user, "A1001", null, preferences, null, null, new ExportConfiguration(),
                    null, order -> true, Collections.EMPTY_MAP, new Debug(), Locale.CANADA).createImpressionsTool();
            // The label is built from the user's names in users.properties: Radiologist, Robin.
            assertTrue(StandInSession.find(tool[0], JLabel.class, null).getText().startsWith("Entered by: Radiologist, Robin"));
            // The text holds an ampersand and a newline, so the check below can see how each is
            // stored.
            StandInSession.find(tool[0], JTextArea.class, null).setText("Call Dr. Welby & the ward\nabout the nodule.");
            tool[0].submit();
        });
        // Waits until the submitted tool is no longer displayable before the report is read again.
        StandInSession.waitFor(() -> !tool[0].isDisplayable());

        // A fresh load, so the impression must come back from the server.
        final Order order = (Order) reportOfFirstStudy().getOrderList().getOrderList().get(0);
        // The old impression, then <hr>, then the new text with & escaped as &amp; and the newline
        // as <br>, not the <br/> of the report text.
        assertEquals("No acute abnormality.<hr>Call Dr. Welby &amp; the ward<br>about the nodule.", order.getImpression());
    }
}
