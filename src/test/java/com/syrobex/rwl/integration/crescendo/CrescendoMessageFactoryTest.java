/*
 * Checks CrescendoMessageFactory in both directions. parseMessage reads a Result document into a
 * DictationSystemMessage whose label follows the outcome and whose workflow item comes from
 * Requisition and SubjectID. buildRequestMessage writes the Request document for a user, patient
 * and accession. On input, the version, the user name and the outcome are each checked, and a
 * failed check raises ThirdPartyMessageException.
 */
package com.syrobex.rwl.integration.crescendo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.rwl.integration.ThirdPartyMessageException;
import com.syrobex.rwl.integration.fileBased.DictationSystemMessage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Crescendo's Result file is mapped to the dictation results the worklist acts on.
 */
class CrescendoMessageFactoryTest {

    private static DictationSystemMessage parse(String xml) throws ThirdPartyMessageException {
        return CrescendoMessageFactory.parseMessage(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The root and the outcome element are both named Result. Only version, outcome and user vary;
     * SubjectID PID1 and Requisition ACC1 stay fixed, so every case expects the same
     * WorkflowItemId.
     */
    private static String result(String version, String result, String user) {
        return "<Result><Version>" + version + "</Version><Result>" + result + "</Result><UserAlias>" + user
                + "</UserAlias><SubjectID>PID1</SubjectID><Requisition>ACC1</Requisition></Result>";
    }

    @Test
    void resultsMapToDictatedCanceledAndSuspended() throws Exception {
        // COMPLETED maps to RESULT_DICTATED, DISCARDED to RESULT_CANCELED and SUSPENDED to
        // RESULT_SUSPENDED.
        DictationSystemMessage completed = parse(result("1.0", CrescendoMessageFactory.COMPLETED, "doc"));
        assertEquals(DictationSystemMessage.RESULT_DICTATED, completed.getLabel());
        assertEquals(new WorkflowItemId("ACC1", "PID1"), completed.getWorkflowItemId());
        assertEquals(DictationSystemMessage.RESULT_CANCELED,
                parse(result("1.0", CrescendoMessageFactory.DISCARDED, "doc")).getLabel());
        assertEquals(DictationSystemMessage.RESULT_SUSPENDED,
                parse(result("1.0", CrescendoMessageFactory.SUSPENDED, "doc")).getLabel());
    }

    @Test
    void wrongVersionMissingFieldsAndUnknownResultsAreRejected() throws Exception {
        ThirdPartyMessageException version = assertThrows(ThirdPartyMessageException.class,
                () -> parse(result("2.0", CrescendoMessageFactory.COMPLETED, "doc")));
        assertTrue(version.getMessage().contains("unsupported message version 2.0"));
        ThirdPartyMessageException user = assertThrows(ThirdPartyMessageException.class,
                () -> parse(result("1.0", CrescendoMessageFactory.COMPLETED, " ")));
        assertTrue(user.getMessage().contains("missing user name"));
        // Prompt is none of the three known outcomes and is refused.
        assertThrows(ThirdPartyMessageException.class, () -> parse(result("1.0", "Prompt", "doc")));
    }

    @Test
    void requestCarriesVersionUserPatientAndAccession() throws Exception {
        String xml = CrescendoMessageFactory.buildRequestMessage("doc", "PID1", "ACC1");
        // (?s) lets .* run across line breaks, so any declaration or whitespace around the Request
        // element passes, while the child elements must appear in exactly this order. The dot in
        // 1.0 matches any character. The XML itself is the failure message.
        assertTrue(xml.matches("(?s).*<Request><Version>1.0</Version><UserAlias>doc</UserAlias>"
                + "<SubjectID>PID1</SubjectID><Requisition>ACC1</Requisition></Request>.*"), xml);
    }
}
