package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

import GuiUtilities.Util.ConstrainedTextField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Opening a teaching case for editing (the teaching file's Edit selected case), logged in to the image server's
 * stand-in: the case's series are searched for in the session's data source, and only they are loaded, up to the
 * wavelet server's refused connection (which the case's series collector passes over); and clearing the
 * editor's case clears the details typed in it.
 */
class TeachingCaseLoadTest {

    /** The example study A1001's second series; the study's first one is not in the case. */
    private static final String CASE_SERIES = "2.25.131433075134612961538682630036989314388";

    @Test
    void theCasesSeriesAloneAreLoaded() throws Exception {
        try (StandInSession standIn = new StandInSession("radiologist", "view_image view_teaching_files edit_teaching_files",
                "dicom/A1001-1-1.dcm", "dicom/A1001-1-2.dcm", "dicom/A1001-2-1.dcm")) {
            final List<String> refused = Collections.synchronizedList(new ArrayList<String>());
            standIn.session.getViewerService().addListener(new StatusListener() {
                public void onImageLoaded(SessionSeries series) {
                }

                public void onError(LocalizedMessage message, SeriesLocation location) {
                    refused.add(location.getSeriesUid());
                }

                public void onImageError(LocalizedMessage message, SessionSeries series) {
                }
            });
            final TeachingCase teachingCase = new TeachingCase();
            teachingCase.setSeriesUids(ImmutableList.of(CASE_SERIES));
            SwingUtilities.invokeAndWait(() -> TeachingCaseLoader.loadTeachingCase(standIn.frame(),
                standIn.session.getService(TeachingFileModule.class), teachingCase));

            StandInSession.waitFor(() -> !refused.isEmpty());
            assertEquals(ImmutableList.of(CASE_SERIES), refused);
        }
    }

    @Test
    void anEmptyEditorOpensACaseWithoutSeries() throws Exception {
        try (StandInSession standIn = new StandInSession("radiologist", "view_image view_teaching_files edit_teaching_files",
                "dicom/A1001-1-1.dcm")) {
            final CaseEditorWindow[] editor = new CaseEditorWindow[1];
            SwingUtilities.invokeAndWait(() -> editor[0] = standIn.session.getService(TeachingFileModule.class).getPanel());
            final TeachingCase teachingCase = new TeachingCase();
            teachingCase.setSeriesUids(ImmutableList.of());
            // the editor has no unsaved changes, so the case opens in it (no patient: no series)
            SwingUtilities.invokeLater(() -> editor[0].getTeachingCaseController().openTeachingCase(standIn.frame(), teachingCase, () -> { }));
            StandInSession.waitFor(() -> teachingCase.equals(editor[0].getCaseSession().getTeachingCase()));
        }
    }

    @Test
    void clearingTheCaseClearsItsTypedDetails() throws Exception {
        try (StandInSession standIn = new StandInSession("radiologist", "view_image view_teaching_files edit_teaching_files",
                "dicom/A1001-1-1.dcm")) {
            SwingUtilities.invokeAndWait(() -> {
                final CaseEditorWindow editor = standIn.session.getService(TeachingFileModule.class).getPanel();
                final ConstrainedTextField description = StandInSession.find(editor, ConstrainedTextField.class, null);
                description.setText("Lung nodule");
                // what the editor's Clear Teaching Case does once its prompt is answered Yes
                assertTrue(editor.getTeachingCaseController().closeCase(false));
                assertEquals("", description.getText());
            });
        }
    }
}
