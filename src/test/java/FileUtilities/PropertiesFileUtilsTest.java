/*
 * Checks that parsePropertyWithoutEscaping joins a value ending in one backslash with the next
 * line, dropping the backslash and that line's leading spaces, and returns other backslashes as
 * written.
 */
package FileUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesFileUtilsTest {

    @Test
    void aTrailingBackslashContinuesTheValue(@TempDir Path tmp) throws Exception {
        Path file = tmp.resolve("debug.properties");
        // In the file, dir ends with two backslashes; this does not pull "other=x" into its value.
        Files.write(file, java.util.Arrays.asList("files=a.log;\\", "  b.log", "dir=C:\\\\logs\\\\", "other=x"));
        assertEquals("a.log;b.log", PropertiesFileUtils.parsePropertyWithoutEscaping(file.toFile(), "files"));
        assertEquals("C:\\\\logs\\\\", PropertiesFileUtils.parsePropertyWithoutEscaping(file.toFile(), "dir"));
    }
}
