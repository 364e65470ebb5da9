/*
 * Checks that UpgradeManager takes its release data from the second URL it is given when the first
 * cannot be read. The test writes a manifest with ReleaseNotesWriter into a temporary directory
 * and points the first URL at a file that is never created. It then expects the Fusion latest
 * version written to the second file.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeManagerTest {

    /**
     * Task with fixed answers and an empty export, passed to the UpgradeManager constructor.
     */
    private static final UpgradeTask TASK = new UpgradeTask() {
        public boolean isAvailable() { return false; }
        public String getName() { return "[test] "; }
        public String getDescription() { return "test"; }
        public void export(File installDir, List paths) { }
    };

    @Test
    void unreadableUpgradeFileFallsBackToTheSecondUrl(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("fallback.upgrade").toFile();
        // Try-with-resources closes the writer, and so flushes it, before UpgradeManager reads the
        // file.
        try (PrintWriter out = new PrintWriter(file)) {
            ReleaseNotesWriter.writeUpgradeSection(out, "http://localhost/upgrade.exe", "http://localhost/upgrade64.exe");
            ReleaseNotesWriter.writeReleaseSection(out, "Fusion", "3-1-1-P14", "3-0-0-P1",
                    "http://localhost/f.zip", "http://localhost/f64.zip", "http://localhost/notes.html");
        }
        // This file is never created, so reading the first URL fails.
        final URL missing = dir.resolve("missing.upgrade").toUri().toURL();

        final UpgradeManager manager = new UpgradeManager(missing, file.toURI().toURL(), TASK);

        assertEquals("3-1-1-P14", manager.getLatestVersion("Fusion").toString());
    }
}
