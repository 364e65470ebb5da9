/*
 * Runs UpgradeWriter's main with an -upgrade path and expects an upgrade section followed by one
 * ConvergentFusion release whose latest and minimum versions are both 3-1-1-P14.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeWriterTest {

    @Test
    void writesTheUpgradeSectionThenTheFusionRelease(@TempDir final Path dir) throws Exception {
        final File out = dir.resolve("fusion.upgrade").toFile();

        UpgradeWriter.main(new String[] {"-upgrade", out.getPath()});

        final List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(List.of("[UPGRADE]", "[ConvergentFusion]"),
                lines.stream().filter(l -> l.startsWith("[")).toList());
        // Versions are read at fixed offsets below the release header, so any line written between
        // them would break these checks.
        final int release = lines.indexOf("[ConvergentFusion]");
        assertEquals("LATEST_VERSION = 3-1-1-P14", lines.get(release + 1));
        assertEquals("MINIMUM_VERSION = 3-1-1-P14", lines.get(release + 2));
    }
}
