/*
 * Runs the note presenters and LiveNoteService against a local ImageServer seeded with example
 * data copied into a temporary directory. startServer gives each test its own server, and
 * stopServer stops it. Order notes are added through NewOrderNotePresenter and read back through
 * OrderNoteListPresenter, which the add listener re-queries. The patient's latest note and alert
 * come through PatientNotePresenter. Presenter calls run on the Swing event thread, and results
 * are awaited by polling because the view models may fill in after those calls return.
 */
package com.syrobex.rwl.note;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.user.JobFunctionType;
import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.rwl.dataservice.live.LiveNoteService;

import imageserver.ImageServer;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The notes of the radiologist's worklist against the image server's stand-in, through the presenters of the
 * patient record's note sections and the live note service: a note added to an order is listed with the order's
 * notes, its author the user; a patient's most recent note and alert are those of the example data.
 */
class NoteTest {

    @TempDir
    File mData;
    private HttpServer mServer;
    private NoteService mNoteService;

    @BeforeEach
    void startServer() throws Exception {
        for (String name : new String[] {"users.properties", "orders.yaml", "patientnotes/P1001.yaml"}) {
            // Creates the patientnotes subdirectory before its file is copied, since Files.copy
            // does not create parent directories.
            new File(mData, name).getParentFile().mkdirs();
            Files.copy(new File("stubs/imageserver/data", name).toPath(), new File(mData, name).toPath());
        }
        // The server is given port 0, and the URL uses the port the server reports, so no fixed
        // port is needed.
        mServer = ImageServer.start(mData, 0);
        mNoteService = new LiveNoteService(new SessionInfoProvider(new URL("http://localhost:" + mServer.getAddress().getPort() + "/"),
                "radiologist", new SessionIdTracker() {
                    public String getSessionId() {
                        return "session";
                    }

                    public void addWeakSessionIdListener(SessionIdListener listener) {
                    }

                    public void removeSessionIdListener(SessionIdListener listener) {
                    }
                }));
    }

    @AfterEach
    void stopServer() {
        mServer.stop(0);
    }

    @Test
    void aNoteAddedToAnOrderIsListedWithItsNotes() throws Exception {
        final OrderNoteListViewModel list = new OrderNoteListViewModel();
        final OrderNoteListPresenter listPresenter = new OrderNoteListPresenter(mNoteService, list, "A1002");
        final NewOrderNoteViewModel newNote = new NewOrderNoteViewModel();
        final NewOrderNotePresenter newNotePresenter = new NewOrderNotePresenter(mNoteService, newNote, "A1002", "P1002",
                new NewOrderNotePresenter.NewOrderNotePresenterListener() {
                    public void orderNoteAdded(String accessionNumber) {
                        // Re-querying on each addition is what brings the new note into the list
                        // view model.
                        listPresenter.queryOrderNotes();
                    }
                });
        // Shows the form, sets the text and adds the note, in that order, within one event-thread
        // task.
        SwingUtilities.invokeAndWait(() -> {
            newNotePresenter.showNewNoteForm();
            newNote.setNoteText("Prior knee MR at another site.");
            newNotePresenter.addNewNote();
        });

        // Polls until the list holds exactly one note, since it may be filled only after
        // invokeAndWait returns.
        waitFor(() -> list.getOrderNotes() != null && list.getOrderNotes().size() == 1);
        final WorkflowOrderNote note = (WorkflowOrderNote) list.getOrderNotes().get(0);
        // The author is the session user and the patient is P1002, as given to the presenter. The
        // first name comes from the copied users data.
        assertEquals(List.of("Prior knee MR at another site.", "radiologist", "Robin", "P1002"),
                List.of(note.getNoteText(), note.getAuthorUsername(), note.getAuthorName().getFirstName(), note.getPatientId()));
        // After adding, the form is back in its new-button state.
        assertEquals(NewOrderNoteViewModel.EditNoteState.SHOW_NEW_BUTTON, newNote.getEditNoteState());
        // the preview lays it out From above To, with no alert strip for a note that is no alert
        SwingUtilities.invokeAndWait(() -> {
            final JComponent panel = OrderNoteListView.createNotePanel(note);
            panel.setSize(panel.getPreferredSize());
            panel.doLayout();
            // The bottom edge of component 1 must not pass the top of component 4.
            assertTrue(panel.getComponent(1).getY() + panel.getComponent(1).getHeight() <= panel.getComponent(4).getY());
            // A new TYPE_INT_ARGB image starts fully transparent, so any painted pixel gets a
            // nonzero alpha.
            final BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics graphics = image.getGraphics();
            panel.paint(graphics);
            graphics.dispose();
            // >>> 24 takes the alpha byte without sign extension. A value of 0 at (1,1) means
            // nothing was painted in that corner.
            assertEquals(0, image.getRGB(1, 1) >>> 24);
        });
    }

    @Test
    void thePatientsMostRecentNoteAndAlertAreShown() throws Exception {
        final PatientNoteViewModel patient = new PatientNoteViewModel();
        // The presenter is built and queried on the event thread. P1001 is the patient whose notes
        // file startServer copied.
        SwingUtilities.invokeAndWait(() -> new PatientNotePresenter(mNoteService, patient).queryMostRecentPatientNoteAndAlert("P1001"));

        waitFor(() -> patient.getLoadingState() == PatientNoteViewModel.NoteLoadingState.LOADED);
        assertEquals(List.of("Claustrophobic: prefers the open MR.", "Allergic to iodinated contrast."),
                List.of(patient.getPatientNoteItem().getPatientNote().get().getNoteText(),
                        patient.getPatientAlertItem().getPatientNote().get().getNoteText()));
    }

    @Test
    void anAudienceTickedAgainAndThenUntickedIsNoLongerSelected() {
        final NewOrderNoteViewModel newNote = new NewOrderNoteViewModel();
        newNote.setAudienceSelectionState(JobFunctionType.RADIOLOGIST, true);
        newNote.setAudienceSelectionState(JobFunctionType.RADIOLOGIST, false);

        // Ticking RADIOLOGIST and then unticking it leaves only TECHNOLOGIST, which shows that
        // TECHNOLOGIST is selected from the start.
        assertEquals(List.of(JobFunctionType.TECHNOLOGIST), newNote.getSelectedAudienceList());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20-second deadline with polling every 50 ms. The condition is checked at least once,
        // and a condition still false after the deadline fails with AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(50);
        }
    }
}
