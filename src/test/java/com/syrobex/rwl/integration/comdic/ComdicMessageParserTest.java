/*
 * Checks that ComdicMessageParser turns a FinishedReport document into a DictationSystemMessage.
 * The message's label follows ResponseStatus, and its workflow item pairs AccessionNbr with
 * PatientID. Other roots, unknown statuses and an absent patient ID are refused with
 * ThirdPartyMessageException. Every case goes through parse, which writes the XML to a file in the
 * temporary directory and gives the parser a stream over that file.
 */
package com.syrobex.rwl.integration.comdic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.rwl.integration.ThirdPartyMessageException;
import com.syrobex.rwl.integration.fileBased.DictationSystemMessage;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Comdic's FinishedReport file is turned into the dictation result the worklist acts on.
 */
class ComdicMessageParserTest {

    @TempDir
    Path mDirectory;

    /**
     * Each call overwrites the same receive.xml as UTF-8, so one test can parse several documents
     * in turn. try-with-resources closes the stream whether the parser returns or throws.
     */
    private DictationSystemMessage parse(String xml) throws Exception {
        Path file = mDirectory.resolve("receive.xml");
        Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
        try (FileInputStream inputStream = new FileInputStream(file.toFile())) {
            return ComdicMessageParser.parse(inputStream);
        }
    }

    @Test
    void finishedReportGivesItsStatusForTheOrder() throws Exception {
        // Suspended maps to RESULT_SUSPENDED. WorkflowItemId takes the accession number first and
        // the patient ID second.
        DictationSystemMessage message = parse("<FinishedReport><ResponseStatus>Suspended</ResponseStatus>"
                + "<AccessionNbr>ACC1</AccessionNbr><PatientID>PID1</PatientID></FinishedReport>");
        assertEquals(DictationSystemMessage.RESULT_SUSPENDED, message.getLabel());
        assertEquals(new WorkflowItemId("ACC1", "PID1"), message.getWorkflowItemId());
    }

    @Test
    void otherRootsStatusesAndMissingIdsAreRejected() {
        assertThrows(ThirdPartyMessageException.class, () -> parse("<NewReport/>"));
        // This document has no ids either, yet the message must name the status, so an unknown
        // status is what gets reported even when the ids are also absent.
        ThirdPartyMessageException status = assertThrows(ThirdPartyMessageException.class,
                () -> parse("<FinishedReport><ResponseStatus>Signed</ResponseStatus></FinishedReport>"));
        assertTrue(status.getMessage().contains("Signed"));
        // Dictated is an accepted status, so this case gets past the status check and fails on the
        // absent PatientID alone.
        ThirdPartyMessageException patient = assertThrows(ThirdPartyMessageException.class,
                () -> parse("<FinishedReport><ResponseStatus>Dictated</ResponseStatus>"
                        + "<AccessionNbr>ACC1</AccessionNbr></FinishedReport>"));
        assertTrue(patient.getMessage().contains("missing patient ID"));
    }
}
