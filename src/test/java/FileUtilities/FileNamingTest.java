/*
 * These tests cover the static helpers of FileNaming. The helpers split slash-separated paths into
 * a base name and a directory, percent-escape characters, split a file name at its last dot, and
 * give a file's path relative to a directory above it.
 */
package FileUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;

import DataStructures.Pair;

class FileNamingTest {

    @Test
    void namesAreSplitAndEscaped() {
        assertEquals("c.txt", FileNaming.urlBaseName("a/b/c.txt"));
        assertEquals("c", FileNaming.urlBaseName("a/b/c.txt", ".txt"));
        // A name equal to the suffix comes back whole, because stripping the suffix would leave
        // nothing.
        assertEquals(".txt", FileNaming.urlBaseName(".txt", ".txt"));
        assertEquals("a/b", FileNaming.urlDirName("a/b/c.txt"));
        // A path with no slash has "." as its directory.
        assertEquals(".", FileNaming.urlDirName("c.txt"));
        // Both ':' and '%' become '%' plus two hex digits, so the escape character is escaped too.
        assertEquals("%3Ahello%25", FileNaming.escapeInvalidCharacters(":hello%"));
    }

    @Test
    void extensionIsSplitAtTheLastDotOfTheName() {
        // Only the last dot of the name counts: the dot in the directory "d.x" is ignored, and
        // "archive.tar" keeps its inner dot.
        assertEquals(new Pair<String, String>("archive.tar", ".gz"), FileNaming.splitExtension(new File("d.x/archive.tar.gz")));
        // A leading dot starts the extension, which leaves an empty name.
        assertEquals(new Pair<String, String>("", ".bashrc"), FileNaming.splitExtension(new File(".bashrc")));
        assertEquals("report_v2.pdf", FileNaming.insertStringBetweenNameAndExtension(new File("report.pdf"), "_v2"));
        assertEquals("_x.cfg", FileNaming.insertStringBetweenNameAndExtension(new File(".cfg"), "_x"));
        // An empty file name has nothing to split and is rejected.
        assertThrows(IllegalArgumentException.class, () -> FileNaming.insertStringBetweenNameAndExtension(new File(""), "_x"));
    }

    @Test
    void relativePathOnlyBetweenAncestorAndDescendant() {
        File root = new File("/data/cache");
        assertEquals(new File("a/b.dcm"), FileNaming.getRelativePath(root, new File("/data/cache/a/b.dcm")));
        // A file that is not under the root gives null.
        assertNull(FileNaming.getRelativePath(root, new File("/other/b.dcm")));
    }
}
