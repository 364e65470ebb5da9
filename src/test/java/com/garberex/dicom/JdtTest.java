/*
 * Captures what Jdt.main prints by swapping System.out for a buffer. It then checks the banner,
 * the version and build lines, and the implementation version name constant.
 */
package com.garberex.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class JdtTest {

    @Test
    void mainPrintsTheVersion() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Jdt.main(new String[0]);
        } finally {
            // Restored in finally so that later tests print to the real console even if main
            // throws.
            System.setOut(old);
        }
        String printed = out.toString();
        assertTrue(printed.startsWith("Examplesoft JDT"), printed);
        assertTrue(printed.contains("Version: 1.60"), printed);
        assertTrue(printed.contains("Build: 1179"), printed);
        assertEquals("jdt160_1179", Jdt.DEFAULT_IMPLEMENTATION_VERSION_NAME);
    }
}
