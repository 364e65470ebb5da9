/*
 * Writes a one-row, two-column CT layout protocol to a temporary XML file, then runs
 * LayoutProtocolTool's main with a per-run user for import, list, remove, importDefault and
 * dumpDefault, checking what each prints. run captures System.out around a single call, and the
 * finally removes that user's preference node.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayoutProtocolToolTest {

    @Test
    void importsListsAndRemovesAProtocolOfOneUser(@TempDir final Path dir) throws Exception {
        // The nanoTime suffix keeps the user name, and so its preference node, distinct between
        // runs.
        final String user = "layout-tool-test-" + System.nanoTime();
        final String file = dir.resolve("chest.xml").toString();
        try (OutputStream out = new FileOutputStream(file)) {
            final LayoutProtocol protocol = new LayoutProtocol("Chest two up");
            protocol.setGridSize(new GridSize(1, 2));
            protocol.addSeriesView(new SeriesViewDescription(protocol));
            protocol.write(out);
        }
        try {
            // endsWith, because import may print other lines before this one.
            assertTrue(run(user, "import", "CT", file).endsWith("Imported protocol Chest two up\n"));
            assertEquals("Modality: CT\n    Chest two up\n", run(user, "list", "CT"));
            run(user, "remove", "CT", "Chest two up");
            assertEquals("", run(user, "list", "CT"));
            // Made the default, the protocol keeps its one row of two columns
            run(user, "importDefault", "CT", file);
            assertTrue(run(user, "dumpDefault", "CT").contains("<NumberOfRows>1</NumberOfRows>\n        <NumberOfColumns>2</NumberOfColumns>"));
        } finally {
            Preferences.userRoot().node(UserPreferenceUtilities.getUserPath(user)).removeNode();
        }
    }

    private static String run(final String... args) throws Exception {
        final PrintStream saved = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush sends each println into the buffer; the saved stream is restored even if main
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            LayoutProtocolTool.main(args);
        } finally {
            System.setOut(saved);
        }
        // Line endings are normalized so the expected strings also match on Windows.
        return out.toString().replace("\r\n", "\n");
    }
}
