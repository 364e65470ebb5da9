/*
 * Captures what VersionPrinter.main prints by swapping System.out for a buffer, and restores the
 * stream in finally even if main throws. A second test checks ProjectVersion parsing: a tagged
 * string, a development name, and a bare three-part version that is refused.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionPrinterTest {

    @Test
    void printsTheBuildVersion() {
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes println output reach the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            VersionPrinter.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Version 4-7-1-P159", buffer.toString().trim());
    }

    @Test
    void projectVersionTriesStrictPatternsThenFallsBack() throws Exception {
        assertEquals("1-2-3-P4-B5", new ProjectVersion("MY_PROJECT-VER-1-2-3-P4-B5").toString());
        assertTrue(new ProjectVersion("PACS-development").isDevelopment());
        // "4-7-1", lacking the -P part the first example carries, throws VersionInfoException.
        assertThrows(VersionInfoException.class, () -> new ProjectVersion("4-7-1"));
    }
}
