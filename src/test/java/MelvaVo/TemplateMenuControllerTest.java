package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import UserXml.ObjectFactory;
import UserXml.XmlUser;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.user.PrivilegeSet;

import imageserver.ImageServer;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The transcriptionist worklist feature of a session logged in to the image server's stand-in:
 * the search window gets its tab, which lists the dictations awaiting transcription.
 */
class TemplateMenuControllerTest {

    /**
     * Two sections, priority codes then the modality list; the trailing empty string makes the
     * joined text end with a newline.
     */
    private static final String CONTROL_FILE = String.join("\n",
            "[TranscriptionistWorklistPriorityCodes]", "Priority_1 = S|Stat", "Priority_2 = R|Routine",
            "[TranscriptionistWorklistModalityList]", "CT = CT", "");

    @TempDir
    File mData;

    /**
     * Builds one two-space-indented list item under "orders:", deriving every id from the
     * accession number, e.g. order("A2", "dictatable", "[]") gives PatientId PA2,
     * RequestedProcedureId RA2 and ScheduledProcedureStepId SA2.
     */
    private static String order(String accessionNumber, String lockState, String audio) {
        return "  - {AccessionNumber: " + accessionNumber + ", Patient: {PatientId: P" + accessionNumber
                + "}, RequestedProcedureList: [{RequestedProcedureId: R" + accessionNumber + ", LockState: " + lockState
                + ", AudioInfoList: " + audio + ", ScheduledProcedureStepList: [{ScheduledProcedureStepId: S"
                + accessionNumber + ", ScheduledProcedureStepPriority: R, Modality: CT}]}]}";
    }

    @Test
    void theSearchWindowGetsTheTranscriptionistWorklistOfTheServersDictations() throws Exception {
        // Files.write does not create parent folders, so the control folder must exist first.
        new File(mData, "control").mkdir();
        Files.write(new File(mData, "control/TranscriptionistWorklist.cfg").toPath(), CONTROL_FILE.getBytes(StandardCharsets.UTF_8));
        // Of these three orders, which differ in lock state and recorded audio, the test expects
        // exactly one worklist row.
        Files.write(new File(mData, "orders.yaml").toPath(), String.join("\n", "orders:",
                order("A1", "transcribable", "[{AudioId: A1-1, RecordedBy: radiologist, RecordingDate: -1h}]"),
                order("A2", "dictatable", "[]"),
                order("A3", "transcribed", "[{AudioId: A3-1, RecordedBy: radiologist, RecordingDate: -1h}]"), "")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, which the session's URL reads back from the
        // server's address.
        HttpServer server = ImageServer.start(mData, 0);
        try {
            final TemplateMenuController feature = new TemplateMenuController();
            // A one-element array lets the anonymous session return the part assigned after the
            // session is built; any other plugin gets null.
            final HelpController[] part = new HelpController[1];
            final ProtocolRepository session = new ProtocolRepository(new URL("http://localhost:" + server.getAddress().getPort() + "/"), false) {
                @Override
                public HelpController getHandlerFor(ToolPlugin plugin) {
                    return plugin == feature ? part[0] : null;
                }
            };
            session.setUser(transcriptionist());
            session.setSessionId("session");
            session.setServerName("localhost");
            // Assigned before the view is built, so the session's lookup returns the part from
            // then on.
            part[0] = feature.createCommand(session);
            final JTabbedPane tabs = new JTabbedPane();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    feature.createView(new HelpSource() {
                        @Override
                        public ProtocolRepository getContext() {
                            return session;
                        }

                        @Override
                        public String getWindowName() {
                            return "Search";
                        }

                        @Override
                        public void setUpContent() {
                        }
                    }).addTabs(DialogType.SEARCH_FRAME, tabs);
                }
            });

            assertEquals("Transcriptionist Worklist", tabs.getTitleAt(0));
            JTable table = findTable((Container) tabs.getComponentAt(0));
            // Rows arrive asynchronously, so this waits up to 200 polls of 100 ms, about 20
            // seconds, before the count is checked.
            for (int wait = 0; wait < 200 && table.getRowCount() == 0; wait++) {
                Thread.sleep(100);
            }
            assertEquals(1, table.getRowCount());
            assertNotNull(SwingUtilities.getAncestorOfClass(JScrollPane.class, table));
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The part is released on the event thread, where its view was built.
                    part[0].release();
                }
            });
        } finally {
            // In finally so a failed assertion still frees the port; a delay of 0 stops the server
            // without waiting.
            server.stop(0);
        }
    }

    /**
     * Only the transcribe privilege is added, and the accessible sites object is left empty.
     */
    private static XmlUser transcriptionist() {
        ObjectFactory factory = new ObjectFactory();
        XmlUser user = factory.createXmlUser();
        user.setUsername("transcriptionist");
        user.setPrivileges(factory.createXmlPrivileges());
        user.getPrivileges().getPrivilegeList().add(PrivilegeSet.TRANSCRIBE_REPORT);
        user.setSites(factory.createXmlAccessibleSites());
        return user;
    }

    /**
     * Depth-first search in component order, returning the first table found or null if there is
     * none.
     */
    private static JTable findTable(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTable) {
                return (JTable) component;
            }
            if (component instanceof Container && findTable((Container) component) != null) {
                return findTable((Container) component);
            }
        }
        return null;
    }
}
