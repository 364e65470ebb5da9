/*
 * Runs VersionWriter.main with the output path as its only argument and expects the file to
 * contain just the Fusion version on one line.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionWriterTest {

    @Test
    void writesTheCurrentFusionVersionOnOneLine(@TempDir final Path dir) throws Exception {
        final File out = dir.resolve("version.txt").toFile();

        VersionWriter.main(new String[] {out.getPath()});

        assertEquals(List.of("3-1-1-P14"), Files.readAllLines(out.toPath()));
    }
}
