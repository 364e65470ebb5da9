/*
 * Starts the image server on a temporary copy of orders.yaml and the worklist config, and connects
 * a PACS data service to it. Typed editor text is sent through TranscriptionTransfer.sendToPacs,
 * then the test reads the held report back. It checks the report's escaped stored form and that a
 * fresh editor shows the text exactly as typed. A second dictation checks that sent text is
 * appended after the report already held.
 */
package com.syrobex.twl.workflow.transcription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.transcriptionistworklist.PacsTranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.TextEditor;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.dataservice.live.PacsTranscriptionistDataService;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;

import imageserver.ImageServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A report that the transcriptionist types in the transcription's text editor and sends to the PACS
 * (TranscriptionTransfer), against the image server's stand-in with the example dictations: the service holds the
 * typed report, and the report it answers shows in the editor as it was typed; an addendum follows the original report.
 */
class TranscriptionTransferTest {

    /**
     * The text contains an ampersand, a less-than sign and a newline, whose stored forms &amp;,
     * &lt; and <br/> are what the stored-form assertion checks.
     */
    private static final String TYPED = "Chest: lungs are clear, R & L.\nNo effusion, nodule < 5 mm.";

    @TempDir
    File mData;

    @Test
    void aTypedReportReachesTheService() throws Exception {
        // Files.copy does not create parent directories, so control must exist before the cfg is
        // copied into it. The source paths are relative, so the test must run from the project
        // directory.
        new File(mData, "control").mkdir();
        for (String name : new String[] {"orders.yaml", "control/TranscriptionistWorklist.cfg"}) {
            Files.copy(new File("stubs/imageserver/data", name).toPath(), new File(mData, name).toPath());
        }
        // Port 0 lets the system choose a free port; session() reads the real port back from the
        // server address.
        HttpServer server = ImageServer.start(mData, 0);
        try {
            TranscriptionistDataService service = PacsTranscriptionistDataService.createPacsTranscriptionistWorklistDataService(
                    user(), "localhost", session(server), false);
            TranscriptionistItemId dictation = new PacsTranscriptionistItemId("A1004-1");
            // Both dictations are started on the workflow service before sendToPacs is called for
            // them.
            service.getTranscriptionistWorkflowService().startTranscription(dictation);
            TextEditor editor = new TextEditor();
            // One-element arrays carry the result and any exception out of the event-thread
            // lambda, which can only capture effectively final locals.
            boolean[] sent = new boolean[1];
            Exception[] failure = new Exception[1];
            SwingUtilities.invokeAndWait(() -> {
                textOf(editor).setText(TYPED);
                try {
                    // Exceptions are caught here and kept, so the test can assert none occurred
                    // instead of getting a wrapped InvocationTargetException.
                    sent[0] = TranscriptionTransfer.sendToPacs(null, service, dictation, editor.getReport().getContent());
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            assertEquals(null, failure[0]);
            assertTrue(sent[0]);

            String held = service.getTranscriptionistWorklistService().getReport(dictation).getReportText();
            TextEditor reopened = new TextEditor();
            // Loading the held text into a new editor checks the reverse conversion: <br/> back to
            // a newline and the entities back to their characters.
            reopened.setContent(new EditorContent(held));
            assertEquals("Chest: lungs are clear, R &amp; L.<br/>No effusion, nodule &lt; 5 mm.", held);
            assertEquals(TYPED, textOf(reopened).getText());

            TranscriptionistItemId addendum = new PacsTranscriptionistItemId("A1006-1");
            service.getTranscriptionistWorkflowService().startTranscription(addendum);
            // The result of this send is not checked; only the text the service holds afterwards
            // is.
            SwingUtilities.invokeAndWait(() -> TranscriptionTransfer.sendToPacs(null, service, addendum, "Addendum: no fracture."));
            held = service.getTranscriptionistWorklistService().getReport(addendum).getReportText();
            // The held text must begin with the existing report's first line and end with its last
            // line, then an empty line written as two <br/>, then the sent text.
            assertTrue(held.startsWith("MR KNEE LEFT<br/>") && held.endsWith("No meniscal tear.<br/><br/>Addendum: no fracture."), held);
        } finally {
            // Stopped in finally so the server's port is released even when an assertion fails.
            server.stop(0);
        }
    }

    private static JTextArea textOf(TextEditor editor) {
        // The editor's component is expected to be a JScrollPane whose view is the JTextArea;
        // either cast throws if the structure differs.
        return (JTextArea) ((JScrollPane) editor.getComponent()).getViewport().getView();
    }

    private static SessionInfoProvider session(HttpServer server) throws Exception {
        // The session id never changes, so the listener methods do nothing.
        return new SessionInfoProvider(new URL("http://localhost:" + server.getAddress().getPort() + "/"), "transcriptionist",
                new SessionIdTracker() {
                    public String getSessionId() {
                        return "session";
                    }

                    public void addWeakSessionIdListener(SessionIdListener listener) {
                    }

                    public void removeSessionIdListener(SessionIdListener listener) {
                    }
                });
    }

    private static TranscriptionistDataServiceUser user() {
        return new TranscriptionistDataServiceUser() {
            public String getUsername() {
                return "transcriptionist";
            }

            public Set getOrganizations() {
                return Collections.emptySet();
            }
        };
    }
}
