package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Exporting DICOM, logged in to the image server's stand-in: the export job that the export's state machine makes of
 * the series of an order (the Study menu's export) or of a study (the search tool's) locates the series and asks the
 * wavelet server for their headers; the refused connection (the stand-in has no pixel socket) ends the export with its
 * error. The DICOMDIR writer that the state machine hands the job creates a DicomObject, behind the toolkit's licence;
 * the job does not reach it here.
 */
class DicomExportTest {

    /** The order A1001: one study of two series. */
    private static final String[] A1001 = {"dicom/A1001-1-1.dcm", "dicom/A1001-1-2.dcm", "dicom/A1001-2-1.dcm"};

    @Test
    void theOrdersSeriesAreLocatedAndTheirHeadersAskedOfTheWaveletServer() throws Exception {
        // The session is loaded with the three DICOM files of A1001.
        try (StandInSession standIn = new StandInSession("radiologist", "view_image", A1001)) {
            final CompletableFuture<Object> found = new CompletableFuture<Object>();
            // The search starts on the event thread, and its result reaches the future through the
            // adapter.
            SwingUtilities.invokeAndWait(() -> MatchFactory.startSearch(MatchFactory.createMatch("A1001", "P1001"),
                ImmutableList.of(standIn.session.getDataSource()), SearchScope.SEARCH_INTERNAL, complete(found), false));
            // The 20-second timeout makes a search that never answers fail the test instead of
            // hanging it.
            exportEndsAtTheWaveletServer(standIn, (List) found.get(20, TimeUnit.SECONDS), "Finding locations...");
        }
    }

    /** The search tool's export of a study (its study table's selection): its series are found first. */
    @Test
    void aStudysSeriesAreFoundFirst() throws Exception {
        try (StandInSession standIn = new StandInSession("radiologist", "view_image", A1001)) {
            final CompletableFuture<Object> found = new CompletableFuture<Object>();
            SwingUtilities.invokeAndWait(() -> MatchFactory.searchStudies(MatchFactory.forPatientId("P1001"),
                ImmutableList.of(standIn.session.getDataSource()), SearchScope.SEARCH_ALL, complete(found), false));
            // A study's export first finds its series, so its status starts one step earlier than
            // an order's.
            exportEndsAtTheWaveletServer(standIn, (List) found.get(20, TimeUnit.SECONDS), "Finding series...", "Finding locations...");
        }
    }

    /**
     * The export job of the models, as the export's state machine makes it, without its DICOMDIR writer: its status
     * goes as given, then to the first of the two series' export, which the refused connection ends.
     */
    private static void exportEndsAtTheWaveletServer(final StandInSession standIn, final List models, final String... status)
            throws Exception {
        final List<String> told = Collections.synchronizedList(new ArrayList<String>());
        final CompletableFuture<Object> exported = new CompletableFuture<Object>();
        // Every status message of the export is recorded in order through told::add.
        SwingUtilities.invokeAndWait(() -> new DataModelExporter(standIn.session, models, told::add,
            ProgressMeter.NULL_PROGRESS_METER, null, complete(exported)).export());

        // handle turns the outcome into its exception; the export is expected to fail, so a
        // success would leave this null.
        final Throwable failure = exported.handle((result, e) -> e).get(20, TimeUnit.SECONDS);
        // Only the first of the two series is reached, because its failure ends the export.
        assertEquals(ImmutableList.builder().add((Object[]) status).add("Exporting series 1 of 2...").build(), told);
        final List errors = ((CompoundExportException) failure).getExceptions();
        assertEquals(1, errors.size());
        assertTrue(((Throwable) errors.get(0)).getCause().getMessage().contains("wavelet server via proxy WaveletProxy: host 127.0.0.1, port 5020"));
    }

    /**
     * Completes the future on success or on failure, so callers always get an answer within their
     * timeout.
     */
    private static CallAdapter complete(final CompletableFuture<Object> future) {
        return new CallAdapter() {
            @Override
            public void handleSuccess(Object result) {
                future.complete(result);
            }

            @Override
            public void handleException(Exception e) {
                future.completeExceptionally(e);
            }
        };
    }
}
