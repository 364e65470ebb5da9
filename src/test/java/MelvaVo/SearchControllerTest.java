package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.google.common.collect.ImmutableList;
import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
 * The image server's study search as the session's data source runs it (ConnectionType's node
 * over a SearchController), against the image server's stand-in over a data folder of DICOM
 * files: the studies that match, a search that matches none, and the series locations that the
 * series mover servlet named by the control file gives.
 */
class SearchControllerTest {

    /**
     * JUnit creates and removes this folder around each test; it is the server's data root.
     */
    @TempDir
    File data;

    private HttpServer server;
    /**
     * Set in startServer and used by every test; each study found names this same object as its
     * data source.
     */
    private SeriesLocator source;

    @BeforeEach
    void startServer() throws Exception {
        // Two instances in one CT series of study A1001, so that series counts two images. The CR
        // study A0877 of the same patient makes a second match for "doe".
        writeInstance("DOE^JANE", "P1001", "A1001", "CT", "1.2.3.1", "1.2.3.1.1", "1.2.3.1.1.1");
        writeInstance("DOE^JANE", "P1001", "A1001", "CT", "1.2.3.1", "1.2.3.1.1", "1.2.3.1.1.2");
        writeInstance("DOE^JANE", "P1001", "A0877", "CR", "1.2.3.2", "1.2.3.2.1", "1.2.3.2.1.1");
        // A second patient, matched only by "roe".
        writeInstance("ROE^RICHARD", "P1002", "A1002", "MR", "1.2.3.3", "1.2.3.3.1", "1.2.3.3.1.1");
        File control = new File(data, "control/MelvaVo.cfg");
        control.getParentFile().mkdirs();
        // Names the series mover servlet in the PATIENT_SEARCH section, which the series location
        // test goes through.
        Files.write(control.toPath(), "[SEARCH_FORM_ENGLISH]\n[PATIENT_SEARCH]\nSERIES_MOVER_SERVLET = /SeriesMover/SeriesMover.Execute\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        // Port 0 lets the server take a free port, which is read back below from its address.
        server = imageserver.ImageServer.start(data, 0);

        ProtocolRepository session = new ProtocolRepository(new URL("http://localhost:" + server.getAddress().getPort() + "/"), false);
        session.setUsername("radiologist");
        // A fixed session id is set directly; no login request is made.
        session.setSessionId("session-1");
        ControlFile controlFile = new ControlFile(control.getPath());
        // Reads the file before the session gets it, so the session holds its entries.
        controlFile.Read();
        session.setControlFile(controlFile);
        source = ConnectionType.createLoader(session);
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private void writeInstance(String name, String patientId, String accession, String modality, String study,
            String series, String instance) throws IOException {
        BasicDicomObject attributes = new BasicDicomObject();
        // The file meta information names the instance UID and Explicit VR Little Endian, matching
        // the transfer syntax the dataset is written in.
        attributes.initFileMetaInformation("1.2.840.10008.5.1.4.1.1.7", instance, UID.ExplicitVRLittleEndian);
        attributes.putString(Tag.PatientName, VR.PN, name);
        attributes.putString(Tag.PatientID, VR.LO, patientId);
        attributes.putString(Tag.AccessionNumber, VR.SH, accession);
        attributes.putString(Tag.Modality, VR.CS, modality);
        // Every instance shares one study date.
        attributes.putString(Tag.StudyDate, VR.DA, "20240312");
        attributes.putString(Tag.StudyInstanceUID, VR.UI, study);
        attributes.putString(Tag.SeriesInstanceUID, VR.UI, series);
        // One file per instance, named by its UID, all in the one dicom folder.
        File file = new File(data, "dicom/" + instance + ".dcm");
        file.getParentFile().mkdirs();
        try (DicomOutputStream out = new DicomOutputStream(new FileOutputStream(file))) {
            out.writeFileMetaInformation(attributes);
            out.writeDataset(attributes, TransferSyntax.ExplicitVRLittleEndian);
        }
    }

    /** What the patient search panel sends for a patient name typed as "doe" (begins with). */
    private static Match byPatientName(String name) {
        // The trailing asterisk makes this a prefix match, so "doe" finds DOE^JANE in the tests
        // below.
        return new Match(new Clause(new Term(DicomAttribute.PatientName.getName(), Operator.SIMPLE_MATCH, name + "*")));
    }

    private ListResult search(Match match) throws Exception {
        // Bridges the callback to the test thread: success completes the future with the result,
        // and failure completes it with the exception.
        final CompletableFuture<Object> outcome = new CompletableFuture<Object>();
        // invokeAndWait only waits for startSearch to return; the search result itself is awaited
        // on the future.
        SwingUtilities.invokeAndWait(() -> source.getModel().startSearch(match, SearchTaskFactory.NO_TASK, true,
                SearchScope.SEARCH_ALL, new CallAdapter() {
                    @Override
                    public void handleSuccess(Object result) {
                        outcome.complete(result);
                    }

                    @Override
                    public void handleException(Exception e) {
                        outcome.completeExceptionally(e);
                    }
                }));
        // Waits at most 20 seconds. A timeout throws here, and so does a failed search, wrapped in
        // ExecutionException.
        return (ListResult) outcome.get(20, TimeUnit.SECONDS);
    }

    @Test
    void listsTheStudiesThatMatchWithTheirSeries() throws Exception {
        ListResult result = search(byPatientName("doe"));

        // The result reports itself as not complete, here and for the empty search below alike.
        assertFalse(result.isComplete());
        List studies = result.getItems();
        // DOE^JANE has two studies, and the CT study A1001 comes first.
        assertEquals(2, studies.size());
        DataModel study = (DataModel) studies.get(0);
        assertEquals("P1001", study.getProperty(DicomAttribute.PatientID));
        assertEquals("A1001", study.getProperty(DicomAttribute.AccessionNumber));
        // Modalities in study is a list, here holding only CT.
        assertEquals(ImmutableList.of("CT"), study.getProperty(DicomAttribute.ModalitiesInStudy));
        assertSame(source, study.getProperty(SeriesLocator.DATA_SOURCE));
        List series = (List) study.getProperty(PatientStudyDataModel.HiddenSeriesProperty);
        // Both CT instances share one series, so there is one series entry with two related
        // images.
        assertEquals(1, series.size());
        DataModel oneSeries = (DataModel) series.get(0);
        // The series model carries the UID of its study.
        assertEquals("1.2.3.1", oneSeries.getProperty(DicomAttribute.StudyInstanceUID));
        assertEquals(Integer.valueOf(2), oneSeries.getProperty(DicomAttribute.NumberOfSeriesRelatedImages));
    }

    @Test
    void aSearchThatMatchesNoneFindsNoStudy() throws Exception {
        ListResult result = search(byPatientName("nobody"));

        assertTrue(result.getItems().isEmpty());
        assertFalse(result.isComplete());
    }

    @Test
    void locatesTheSeriesOfAStudyOnTheServer() throws Exception {
        // The single match for "roe" is the MR study; its one series is kept so its identity can
        // be compared with the located one.
        List series = (List) ((DataModel) search(byPatientName("roe")).getItems().get(0))
                .getProperty(PatientStudyDataModel.HiddenSeriesProperty);

        // One key the folder holds and one for a study it does not hold.
        List located = (List) source.getModel().createCallable(ImmutableList.of(new StudySeriesKey("1.2.3.3", "1.2.3.3.1"),
                new StudySeriesKey("1.2.3.9", "1.2.3.9.1"))).call();

        assertEquals(2, located.size());
        // Each located entry is an array whose first element is the outcome: for a found series, a
        // DataModelHolder with the host and the model.
        DataModelHolder location = (DataModelHolder) ((Object[]) located.get(0))[0];
        assertEquals("127.0.0.1", location.getHost());
        // The holder gives back the same series model the search produced.
        assertSame(series.get(0), location.getDataModel());
        // An unknown series yields an IOException in place of a holder, and the list still keeps
        // one entry per key.
        assertTrue(((Object[]) located.get(1))[0] instanceof IOException);
    }
}
