/*
 * Checks that FileOperations removes a symbolic link to a directory as a link. Both
 * removeDirectoryContents and removeDirectory delete the link inside the tree, while the file in
 * the link's target stays.
 */
package FileUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileOperationsTest {

    @Test
    void aLinkToADirectoryIsDeletedWithoutEmptyingItsTarget(@TempDir Path tmp) throws Exception {
        Path outside = Files.createDirectories(tmp.resolve("outside"));
        Path kept = Files.createFile(outside.resolve("kept.txt"));
        Path tree = Files.createDirectories(tmp.resolve("tree"));
        // The link sits inside the tree and points outside it, so following it would reach
        // kept.txt.
        Path link = Files.createSymbolicLink(tree.resolve("link"), outside);

        assertTrue(FileOperations.removeDirectoryContents(tree.toFile()));
        assertFalse(Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS));
        assertTrue(Files.exists(kept));

        // The link is made again so that removeDirectory, given a null second argument, meets it
        // too.
        Files.createSymbolicLink(link, outside);
        assertTrue(FileOperations.removeDirectory(tree.toFile(), null));
        assertTrue(Files.exists(kept));
    }
}
