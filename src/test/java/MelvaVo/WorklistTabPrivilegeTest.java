package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The worklist tab comes with the reporting worklist privilege: the example transcriptionist, whom
 * the available worklist service gives the worklist feature, gets its transcription worklist only.
 */
class WorklistTabPrivilegeTest {

    @Test
    void theTranscriptionistGetsNoReportingWorklistTab() throws Exception {
        try (StandInSession standIn = new StandInSession("transcriptionist", "view_report transcribe_report reserve_transcriptionist_worklist_item",
            "orders.yaml", "control/InteleWorklist.cfg", "control/TranscriptionistWorklist.cfg")) {
            final JTabbedPane tabs = StandInSession.find(standIn.session.getSearchFrame(), JTabbedPane.class, null);
            // Waiting for the transcription tab first means the missing Worklist tab is only
            // checked after the tabs have been built.
            StandInSession.waitFor(() -> tabs.indexOfTab("Transcriptionist Worklist") != -1);
            assertEquals(-1, tabs.indexOfTab("Worklist"));
        }
    }
}
