/*
 * Runs CdrecordWritingParser.consume over a short burning log, with a listener that records each
 * start and progress callback. It checks the translated messages and the fraction returned. Each
 * Track line is reported as written of total with its speed, at the fraction written over total,
 * e.g. 350 of 700 gives 0.5. The 700 of 700 line reports fixating at 1.0.
 */
package com.syrobex.tools.lib.cdburning;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CdrecordWritingParserTest {

    @Test
    void reportsTheStartAndTheProgressOfEachTrackLine() throws Exception {
        final List<String> events = new ArrayList<String>();
        // Records only start and progress events, and never asks to cancel.
        AbstractOpticalDrive.BurningListener listener = new AbstractOpticalDrive.BurningListener() {
            public void startingToBurn() {
                events.add("start");
            }

            public void progress(String message, double percentComplete) {
                events.add(message + " @" + percentComplete);
            }

            public boolean shouldBeCancelled() {
                return false;
            }

            public void burningFailed(String error) {
            }

            public void burningSuccess() {
            }
        };
        // The buffer-waiting line produces no event, as the expected list shows.
        String output = "Starting to write CD/DVD\n"
                + "Waiting for reader process to fill input buffer ... input buffer ready.\n"
                + "Track 01:  350 of  700 MB written (fifo 100%) [buf  99%]   4.0x.\n"
                + "Track 01:  700 of  700 MB written (fifo 100%) [buf  99%]   4.0x.\n";

        // Returns the last progress fraction, 1.0 after the 700 of 700 line.
        double progress = CdrecordWritingParser.consume(new StringReader(output), listener, 0);

        assertEquals(List.of("start", "Optical disk burning is starting... @0.0",
                "Writing track 01 350/700MB Speed 4.0x @0.5",
                "Wrote 700MB .  Fixating disk, please wait... @1.0"), events);
        assertEquals(1.0, progress);
    }
}
