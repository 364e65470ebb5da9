/*
 * Swaps System.out for a stream over a byte buffer and turns on DebugManager's global sink by the
 * name "stdout". It then checks the buffer after a message and again after a println made once the
 * sink is disabled.
 */
package com.syrobex.lib.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * A global sink on the standard output shows each message at once and leaves the standard output
 * open when it is disabled.
 */
class DebugManagerTest {

    @Test
    void stdoutSinkPrintsAtOnceAndKeepsStdoutOpen() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Auto-flush on println keeps the buffer current. A closed PrintStream fails each later
        // write and checkError turns true, which is how the test sees whether disabling the sink
        // closed it.
        PrintStream stdout = new PrintStream(bytes, true);
        System.setOut(stdout);
        try {
            DebugManager.enableGlobalSink("stdout");
            DebugManager.printToGlobalSink("first");
            assertEquals("first" + System.lineSeparator(), bytes.toString());

            DebugManager.disableGlobalSink();
            stdout.println("second");
            assertFalse(stdout.checkError());
            assertEquals("first" + System.lineSeparator() + "second" + System.lineSeparator(), bytes.toString());
        } finally {
            // Disabling again in finally means a failed assertion leaves no sink enabled, and
            // restoring the real System.out keeps later tests printing normally.
            DebugManager.disableGlobalSink();
            System.setOut(original);
        }
    }
}
