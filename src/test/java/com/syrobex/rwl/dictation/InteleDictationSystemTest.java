package com.syrobex.rwl.dictation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import Notification.Notifier;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioData;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.AudioBuffer;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.live.StandInWorklistLogin;
import com.syrobex.rwl.dictationplayback.DictationPlaybackPanelBuilder;
import com.syrobex.rwl.localstate.DefaultLocalOrderStateTracker;
import com.syrobex.rwl.workflow.factories.MelvaVoWorklistFactory;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistQueryResult;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistSearchUtilities;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.dataservice.live.PacsTranscriptionistDataService;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorklistLoadType;

import imageserver.ImageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * InteleDictation against the image server's stand-in, on the stand-in sound card: the radiologist
 * reads A1002 and records in its dictation panel (closing the order now would ask to send the
 * recording), then sends the recording, which is converted to MP3 (lame) and finished on the
 * worklist service; the transcriptionist's worklist then holds the dictation of A1002 and its audio
 * loads as the Transcribe panel loads it.
 */
class InteleDictationSystemTest {

    @TempDir
    File mData;

    /**
     * Takes the place of user.home, so anything written under the user's folder lands in a
     * temporary folder.
     */
    @TempDir
    File mHome;

    @Test
    void aRecordingSentFromTheDictationPanelIsTheOrdersDictationForTheTranscriptionist() throws Exception {
        // The control folder must exist before the configurations are copied into it, because
        // Files.copy does not create parent folders.
        new File(mData, "control").mkdir();
        for (String name : new String[] {"orders.yaml", "control/InteleWorklist.cfg", "control/TranscriptionistWorklist.cfg"}) {
            Files.copy(new File("stubs/imageserver/data", name).toPath(), new File(mData, name).toPath());
        }
        // Port 0 lets the server take any free port. The URL below reads the actual port back from
        // the server's address.
        HttpServer server = ImageServer.start(mData, 0);
        String home = System.getProperty("user.home");
        // Set before the login and the manager are built, so that they see the temporary home. It
        // is restored in finally.
        System.setProperty("user.home", mHome.getPath());
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
            SessionInfoProvider session = StandInWorklistLogin.session(url, "radiologist");
            WorklistDataService service = StandInWorklistLogin.login(session);
            // Synchronized because the error list may be filled from transfer threads while the
            // test reads it.
            List errors = Collections.synchronizedList(new ArrayList());
            DictationSystemPreferences preferences = new DictationSystemPreferences(
                    GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()), service.getSiteConfiguration(), true);
            preferences.saveCurrentDictationSystemSelection("InteleDictation");
            DictationSystemFactoryDictationSystemParameters parameters = new DictationSystemFactoryDictationSystemParameters(
                    service, WorklistAuditSender.NULL_INSTANCE, Notifier.createNullNotifier(), errorList(errors),
                    new DefaultLocalOrderStateTracker(), () -> { }, GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap()),
                    preferences, session.getSessionIdTracker(), null, null, null);
            DictationSystemManager manager = new DictationSystemManager(
                    new DictationSystemFactory(parameters, MelvaVoWorklistFactory.DICTATION_SYSTEM_BUILDERS), preferences, parameters);
            // Accession A1002 of patient P1002, the order the radiologist dictates.
            UniversalWorkflowItemId order = new UniversalWorkflowItemId("A1002", "P1002");
            JComponent[] panel = new JComponent[1];
            // Initialisation and the panel lookup run on the event thread, and this thread waits
            // for them. A checked failure is rethrown unchecked because the Runnable cannot throw
            // it.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    manager.initializeFromPreferences();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                manager.initialize();
                manager.flagOrderAsCurrent(new OrderEvent(order, WorklistLoadType.DICTATE, false, null, null, "Roe, Richard"));
                // as the patient record asks, but without the order, which only a warning panel reads
                panel[0] = manager.getAudioPanelProducer().getAudioPanel(null, order).getComponent();
            });
            // Proves the user's choice was honoured rather than replaced by a fallback.
            assertTrue(manager.getCurrent() instanceof InteleDictationSystem);

            // Polled from this thread rather than the event thread, so the panel can finish
            // building while the test waits.
            JButton send = (JButton) waitFor(panel[0], "Send Dictation");
            // The record icon is painted into a 24 by 24 transparent image. Its centre pixel must
            // come out with alpha 255, the top byte of the ARGB value, so the icon draws something
            // fully opaque there.
            BufferedImage face = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
            record(panel[0]).getIcon().paintIcon(null, face.getGraphics(), 0, 0);
            assertEquals(255, face.getRGB(12, 12) >>> 24, "Record, a toggle with no text or border, shows as its icon");
            // The first click starts recording. The one-second sleep gives roughly a second of
            // audio.
            SwingUtilities.invokeAndWait(() -> record(panel[0]).doClick());
            Thread.sleep(1000);
            List[] closing = new List[1];
            SwingUtilities.invokeAndWait(() -> {
                // The second click stops recording. confirmClosing is asked next, while the
                // recording is still unsent, and then Send is clicked. All three run in one
                // event-thread task, so no other event runs between them.
                record(panel[0]).doClick();
                closing[0] = manager.confirmClosing(order);
                send.doClick();
            });
            // The first closing entry must carry the InteleDictation context, which shows that
            // closing now would ask about the recording.
            assertEquals(ClosingContext.INTELEDICTATION, ((ClosingMetadata) closing[0].get(0)).getContext());
            // Polls up to 500 times, 20 ms apart (about 10 s), until the send leaves nothing
            // pending.
            for (int i = 0; i < 500 && !manager.getPendingItems().isEmpty(); i++) {
                Thread.sleep(20);
            }
            // Any message added to the error list, shown or silent, fails the test.
            assertEquals(List.of(), errors);

            // A second session, for the transcriptionist user, reads what the radiologist sent.
            TranscriptionistDataService transcriptionist = PacsTranscriptionistDataService.createPacsTranscriptionistWorklistDataService(
                    transcriptionist(), "localhost", StandInWorklistLogin.session(url, "transcriptionist"), false);
            // Matches only dictations whose accession number equals A1002.
            List dictations = ((TranscriptionistQueryResult) transcriptionist.getTranscriptionistWorklistService().query(
                    new Match(new Clause(TranscriptionistWorklistSearchUtilities.buildAccessionNumberEqualityTerm("A1002"))))
                    .getResult()).getItems();
            assertEquals(1, dictations.size());
            TranscriptionistWorklistItem dictation = (TranscriptionistWorklistItem) dictations.get(0);
            TranscriptionistAudioData audio = transcriptionist.getTranscriptionistWorkflowService()
                    .getAudioFile(dictation.getDictationId()).getAudioData();
            // The audio is decoded as the playback panel decodes it, from its content type and
            // bytes. The check below compares the byte length to half a second of audio: at 8000
            // frames per second with 2-byte frames, more than 8000 bytes must decode.
            AudioBuffer played = DictationPlaybackPanelBuilder.readAudio(audio.getContentType(), audio.getContent());
            // about a second was recorded: at least half a second comes back from the MP3
            assertTrue(played.getLength() > played.getAudioFormat().getFrameRate() * played.getAudioFormat().getFrameSize() / 2,
                    "decoded " + played.getLength() + " bytes of " + played.getAudioFormat());
        } finally {
            // Restored even when the test fails, so later tests see the real home.
            System.setProperty("user.home", home);
            server.stop(0);
        }
    }

    /** The lock is taken off the event thread: waits (up to 10 s) for the panel's button. */
    private static AbstractButton waitFor(JComponent panel, String text) throws Exception {
        // 500 tries 20 ms apart give the 10 s. Each look runs on the event thread, so the
        // component tree is read while nothing changes it.
        for (int i = 0; i < 500; i++) {
            AbstractButton[] found = new AbstractButton[1];
            SwingUtilities.invokeAndWait(() -> found[0] = find(panel, AbstractButton.class, text));
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No " + text + " in the dictation panel");
    }

    /** The audio control's record button, beside its play button. */
    private static JToggleButton record(JComponent panel) {
        // Takes the first AudioControl found depth-first, and casts its child at index 1 to a
        // toggle button.
        AudioControl control = find(panel, AudioControl.class, null);
        return (JToggleButton) control.getComponent(1);
    }

    /**
     * Searches depth-first and returns the first component of the given type. When text is given,
     * the component is cast to AbstractButton and its text must match exactly. Returns null when
     * nothing matches.
     */
    private static <T> T find(Component component, Class<T> type, String text) {
        if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shown and silent messages both go to the same list, so the test sees every error.
     */
    private static WorklistErrorList errorList(final List errors) {
        return new WorklistErrorList() {
            public void add(String message) {
                errors.add(message);
            }

            public void addSilently(String message) {
                errors.add(message);
            }
        };
    }

    /**
     * This service user supplies only the user name and an empty set of organizations.
     */
    private static TranscriptionistDataServiceUser transcriptionist() {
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
