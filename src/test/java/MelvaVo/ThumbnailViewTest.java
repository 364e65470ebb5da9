/*
 * Tests the viewing frame's thumbnail view against example studies served by an image server
 * started on a free port. openFrame builds the session directly: URL, user, session id, full user
 * and control file, then initialise with the user's privileges. It then creates the series locator
 * and builds and activates the Viewer on the event thread. findSeries runs the patient search and
 * returns the series models of one study; openStudy locates those series on the server, adds them
 * to the session and the viewer, and associates the study with the viewer's load manager.
 * thumbnailsOf then finds the tiles by matching tooltips against the series summaries. The helpers
 * rely on the session, source and frame set in openFrame, and closeFrame removes the frame
 * content, the server and the user's preferences.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.viewer.intelepacs.PatientStudyDataModel;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import UserXml.XmlUser;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The thumbnail view of a viewing frame, built as the session builds the frame (behind the
 * licence check) for a user with the thumbnails privilege, over the image server's stand-in and
 * its example studies: a study found and located as the search tool opens it, its series in the
 * viewer as a load leaves them (the pixels, behind the toolkit's licence check, never come).
 */
class ThumbnailViewTest {

    /**
     * The nanoTime suffix gives each instance its own user, whose preference node closeFrame
     * removes.
     */
    private final String user = "thumbnails" + System.nanoTime();
    private HttpServer server;
    private ProtocolRepository session;
    private SeriesLocator source;
    private Viewer frame;

    @BeforeEach
    void openFrame() throws Exception {
        server = imageserver.ImageServer.start(new File("stubs/imageserver/data"), 0);
        // The base URL must end with "/" and uses the port the server actually bound.
        session = new ProtocolRepository(new URL("http://localhost:" + server.getAddress().getPort() + "/"), false);
        session.setUsername(user);
        session.setSessionId("session-1");
        final XmlUser fullUser = UserLoader.createFullUser(user);
        session.setUser(fullUser);
        final ControlFile controlFile = new ControlFile("stubs/imageserver/data/control/MelvaVo.cfg");
        controlFile.Read();
        session.setControlFile(controlFile);
        // The user's privileges, thumbnails among them, give the session its features
        session.initialise(false, true, true, false, fullUser.getPrivileges().getPrivilegeList(), false);
        source = ConnectionType.createLoader(session);
        // The frame is built on the event thread; the controller is created first, handed to the
        // Viewer, and only then given the frame, so each holds the other.
        SwingUtilities.invokeAndWait(() -> {
            final CloseAllStudiesAction controller = new CloseAllStudiesAction(session.getWorkflowRecord(), session.getPriorService());
            frame = new Viewer(session, controller, FrameType.VIEWER);
            controller.setFrame(frame);
            frame.initializeViews();
            frame.activate();
        });
    }

    @AfterEach
    void closeFrame() throws Exception {
        // The frame's content is set up on the event thread before the server it may still be
        // talking to is stopped.
        SwingUtilities.invokeAndWait(() -> frame.setUpContent());
        server.stop(0);
        // The preference path comes from the same utility the application uses for this user, so
        // removing it removes what the frame stored.
        Preferences.userRoot().node(UserPreferenceUtilities.getUserPath(user)).removeNode();
    }

    /** The series models of the patient's study with the accession number, as the search finds them. */
    private List findSeries(final String patientName, final String accessionNumber) throws Exception {
        // The future carries the callback's result or exception from the event thread back to the
        // test thread.
        final CompletableFuture<Object> outcome = new CompletableFuture<Object>();
        // The name gets a trailing "*" for a prefix match; for example "doe" is searched as
        // "doe*".
        final Match match = new Match(new Clause(new Term(DicomAttribute.PatientName.getName(), Operator.SIMPLE_MATCH, patientName + "*")));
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
        // The wait is capped at 20 seconds; a timeout fails the test, and an exception passed to
        // handleException is rethrown by get, wrapped.
        for (Iterator i = ((ListResult) outcome.get(20, TimeUnit.SECONDS)).getItems().iterator(); i.hasNext();) {
            final DataModel study = (DataModel) i.next();
            // equals is called on the requested number, so a study without an accession number
            // doesn't throw; the first study that matches is used.
            if (accessionNumber.equals(study.getProperty(DicomAttribute.AccessionNumber))) {
                return (List) study.getProperty(PatientStudyDataModel.HiddenSeriesProperty);
            }
        }
        throw new AssertionError("No study " + accessionNumber);
    }

    /**
     * The series of the study located on the server, made the session's and the viewer's, the
     * order associated with the viewer: what a load leaves when the images cannot come.
     */
    private List openStudy(final String patientId, final String accessionNumber, final List seriesModels) throws Exception {
        // One key per series model, pairing its study UID with its series UID, in the models'
        // order.
        final List keys = new ArrayList();
        for (Iterator i = seriesModels.iterator(); i.hasNext();) {
            final DataModel model = (DataModel) i.next();
            keys.add(new StudySeriesKey((String) model.getProperty(DicomAttribute.StudyInstanceUID),
                    (String) model.getProperty(DicomAttribute.SeriesInstanceUID)));
        }
        // The locate call runs on the test thread; each result is an array whose first element is
        // the series' DataModelHolder.
        final List located = (List) source.getModel().createCallable(keys).call();
        final List series = new ArrayList();
        SwingUtilities.invokeAndWait(() -> {
            // The study UID comes from the first series model, so the list must not be empty.
            final DataModel first = (DataModel) seriesModels.get(0);
            frame.getLoadManager().associateWorkflowItem(new UniversalWorkflowItemId(accessionNumber, patientId,
                    (String) first.getProperty(DicomAttribute.StudyInstanceUID)), new LoadContext(LoadRequestType.LOAD_IN_CURRENT));
            for (Iterator i = located.iterator(); i.hasNext();) {
                final DataModelHolder location = (DataModelHolder) ((Object[]) i.next())[0];
                // getOrCreateSeries is keyed by the header built from the located model; each
                // series is then added to the viewer's model.
                final SessionSeries next = session.getSeriesSet().getOrCreateSeries(new DataModelSeriesHeader(location.getDataModel()), location);
                frame.getModel().addSeries(next);
                series.add(next);
            }
            // The viewer is told of the change once, after every series has been added.
            frame.notifyViewerChanged();
        });
        // The list is filled inside invokeAndWait, so it is complete when this method returns.
        return series;
    }

    /** The components in the container with one of the tooltips, in order. */
    private static void withTooltips(final Container container, final List tooltips, final List found) {
        // The search is depth first, so matches come in component order; a matching component that
        // is itself a container is also searched inside.
        for (final Component child : container.getComponents()) {
            if (child instanceof JComponent && tooltips.contains(((JComponent) child).getToolTipText())) {
                found.add(child);
            }
            if (child instanceof Container) {
                withTooltips((Container) child, tooltips, found);
            }
        }
    }

    private List thumbnailsOf(final List series) throws Exception {
        final List summaries = new ArrayList();
        for (Iterator i = series.iterator(); i.hasNext();) {
            // A tile is recognised by its tooltip, which must equal its series' summary.
            summaries.add(((SessionSeries) i.next()).getSummary());
        }
        final List found = new ArrayList();
        // The component tree is read on the event thread.
        SwingUtilities.invokeAndWait(() -> withTooltips(ThumbnailsPlugin.getLayout(frame).getPanel(), summaries, found));
        return found;
    }

    @Test
    void theThumbnailViewShowsATileASeriesOfTheLoadedStudyAndTheToggleHidesIt() throws Exception {
        // A one-element array lets the event-thread lambda hand the layout back to the test.
        final OrderPanelHandler[] thumbnails = new OrderPanelHandler[1];
        SwingUtilities.invokeAndWait(() -> {
            thumbnails[0] = ThumbnailsPlugin.getLayout(frame);
            // The frame holds the toggle's panel, shown from the start
            assertTrue(thumbnails[0] instanceof ViewerThumbnailPanelHandler);
            assertTrue(SwingUtilities.isDescendingFrom(thumbnails[0].getPanel(), frame));
            assertTrue(thumbnails[0].getPanel().isShowing());
        });

        // The prefix "doe" finds the patient; A1001 picks the study whose series are opened.
        final List series = openStudy("P1001", "A1001", findSeries("doe", "A1001"));

        assertEquals(2, series.size());
        // Tiles appear after the load, so the test waits until both series have one.
        StandInSession.waitFor(() -> thumbnailsOf(series).size() == 2);

        final AbstractButton toggle = StandInSession.find(frame.getContentPane(), AbstractButton.class, "Thumbnail View");
        // Each click and each check runs in its own invokeAndWait, so a check sees the state the
        // click left.
        SwingUtilities.invokeAndWait(() -> toggle.doClick());
        SwingUtilities.invokeAndWait(() -> assertFalse(thumbnails[0].getPanel().isShowing()));
        SwingUtilities.invokeAndWait(() -> toggle.doClick());
        SwingUtilities.invokeAndWait(() -> assertTrue(thumbnails[0].getPanel().isShowing()));
        // Hiding and then showing the view again must leave one tile for each of the two series.
        StandInSession.waitFor(() -> thumbnailsOf(series).size() == 2);
    }
}
