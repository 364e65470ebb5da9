package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Opening a study that the search tool found, as its double click does (DetailPanelData.open), logged in to the image
 * server's stand-in: the series are located on the stand-in's host, their headers are asked of the wavelet server
 * there, at the wavelet server's port, and the refused connection (the stand-in has no pixel socket) reaches the
 * session's error list.
 */
class OpenStudyTest {

    @Test
    void theLocatedHostsRefusedWaveletConnectionIsReported() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            final File dicom = new File(standIn.dataFolder, "dicom");
            dicom.mkdirs();
            for (final File file : new File("stubs/imageserver/data/dicom").listFiles()) {
                Files.copy(file.toPath(), new File(dicom, file.getName()).toPath());
            }
            final Match byName = new Match(new Clause(new Term(DicomAttribute.PatientName.getName(), Operator.SIMPLE_MATCH, "roe*")));
            final CompletableFuture<Object> found = new CompletableFuture<Object>();
            SwingUtilities.invokeAndWait(() -> standIn.session.getDataSource().getModel().startSearch(byName,
                SearchTaskFactory.NO_TASK, true, SearchScope.SEARCH_ALL, new CallAdapter() {
                    @Override
                    public void handleSuccess(Object result) {
                        found.complete(result);
                    }

                    @Override
                    public void handleException(Exception e) {
                        found.completeExceptionally(e);
                    }
                }));
            final DataModel study = (DataModel) ((ListResult) found.get(20, TimeUnit.SECONDS)).getItems().get(0);
            final List series = (List) study.getProperty(PatientStudyDataModel.HiddenSeriesProperty);

            SwingUtilities.invokeAndWait(() -> MatchFactory.createListener(standIn.session).onLoadRequest(series,
                LoadRequestType.LOAD_IN_CURRENT));

            // the error list is written on the event thread
            final boolean[] reported = new boolean[1];
            StandInSession.waitFor(() -> {
                SwingUtilities.invokeAndWait(() -> {
                    for (final Iterator i = ErrorLogger.getInstance().getMessages(); i.hasNext();) {
                        final String message = ((TimestampedMessage) i.next()).format();
                        reported[0] |= message.contains("Error connecting to wavelet server")
                            && message.contains("host 127.0.0.1, port 5020");
                    }
                });
                return reported[0];
            });
        }
    }
}
