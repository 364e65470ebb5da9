/*
 * Feeds two recorded events in their multi-line form, each opened by a --- line, to
 * LogFlattener.execute and checks that each event comes out as a single line.
 */
package com.syrobex.core.eventrecording.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogFlattenerTest {

    @Test
    void flattensEachRecordedEventOntoOneLine() {
        // The expected output shows the mapping: the time without its zone offset, thread- plus
        // the last four characters of executionContextId, and the narrative with each {n} replaced
        // by value n in brackets. The info tag is left out while warn is shown, and a quoted value
        // such as '95' keeps its quotes.
        final String log = String.join("\n", "---", "time: 2024-01-01 10:00:00.000 +0000", "tags: [info]",
                "narrative: Study {1} was stored", "value:", "  1: [accession, A-1234]",
                "logEntryId: 0b6f3c1e-8e4a-4d7b-9a43-2d1f0c6a5e11",
                "executionContextId: 27c2abec-3b0e-46ce-9c0f-5dd487dd0429", "traceableEntityId: null", "---",
                "time: 2024-01-01 10:00:01.000 +0000", "tags: [warn]", "narrative: Disk {1} is {2} full", "value:",
                "  1: [disk, /data]", "  2: [size, '95']", "logEntryId: 1b6f3c1e-8e4a-4d7b-9a43-2d1f0c6a5e11",
                "executionContextId: 27c2abec-3b0e-46ce-9c0f-5dd487dd0429", "traceableEntityId: null", "");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        LogFlattener.execute(new ByteArrayInputStream(log.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(out, true), System.err, new String[0]);

        assertEquals(List.of("2024-01-01 10:00:00.000 thread-0429 Study [A-1234] was stored",
                "2024-01-01 10:00:01.000 thread-0429 [warn] Disk [/data] is ['95'] full"),
                out.toString().lines().toList());
    }
}
