/*
 * Runs UpgradeManifestWriter's main with an -upgrade output path and checks two things: the
 * section headers it writes and their order, and the version lines found at fixed offsets below
 * particular headers.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeManifestWriterTest {

    @Test
    void writesCleanerThenViewerLibraryAndJavaSections(@TempDir final Path dir) throws Exception {
        final File out = dir.resolve("out.upgrade").toFile();

        UpgradeManifestWriter.main(new String[] {"-upgrade", out.getPath()});

        final List<String> lines = Files.readAllLines(out.toPath());
        // Only lines starting with "[" are kept, so this compares the section headers in the order
        // they were written.
        assertEquals(List.of("[UPGRADE]", "[ClinicalViewer]", "[ClinicalViewerLibrary]", "[Java]"),
                lines.stream().filter(l -> l.startsWith("[")).toList());
        // The line right after each release header is expected to be its LATEST_VERSION; for Java,
        // MINIMUM_VERSION is two lines below the header.
        assertEquals("LATEST_VERSION = 4-7-1-P159", lines.get(lines.indexOf("[ClinicalViewer]") + 1));
        assertEquals("LATEST_VERSION = 3-73-2-P1", lines.get(lines.indexOf("[ClinicalViewerLibrary]") + 1));
        assertEquals("MINIMUM_VERSION = 1-4-0-P1", lines.get(lines.indexOf("[Java]") + 2));
    }
}
