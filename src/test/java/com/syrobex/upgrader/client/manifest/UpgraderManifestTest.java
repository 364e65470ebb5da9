/*
 * Parses a manifest made of a header, a blank line and KEY: value file blocks, and checks the
 * header and each entry. It writes the manifest out again and parses the result, expecting equal
 * entries. It also checks that a block missing its HASH line is refused.
 */
package com.syrobex.upgrader.client.manifest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry.UpgraderManifestEntryType;
import com.syrobex.upgrader.client.manifest.exception.ManifestParsingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class UpgraderManifestTest {

    /**
     * Each file block has five keys and starts with OUTPUT_PATH. The second block's TYPE of
     * archive is expected to parse as UNKNOWN.
     */
    private static final String MANIFEST = "MANIFEST_VERSION: 1\n"
            + "COMPONENT: viewer\n"
            + "COMPONENT_VERSION: 2.3\n"
            + "\n"
            + "OUTPUT_PATH: C:/viewer/lib/a.jar\n"
            + "HASH: abc\n"
            + "TYPE: file\n"
            + "SIZE: 10\n"
            + "SIZE_ON_DISK: 12\n"
            + "OUTPUT_PATH: lib.zip\n"
            + "HASH: def\n"
            + "TYPE: archive\n"
            + "SIZE: 20\n"
            + "SIZE_ON_DISK: 40\n";

    @Test
    void readsTheHeaderAndEveryFileBlock() throws Exception {
        UpgraderManifest manifest = UpgraderManifest.read(new ByteArrayInputStream(MANIFEST.getBytes()));

        assertEquals("viewer", manifest.getHeader().getComponent());
        assertEquals("2.3", manifest.getHeader().getComponentVersion().getVersionString());
        List entries = manifest.getEntries();
        assertEquals(2, entries.size());
        UpgraderManifestEntry first = (UpgraderManifestEntry) entries.get(0);
        // The value keeps the colons after the first one.
        assertEquals("C:/viewer/lib/a.jar", first.getOutputPath());
        assertEquals(UpgraderManifestEntryType.FILE, first.getType());
        // The type text archive does not map to a known type, so the entry keeps UNKNOWN rather
        // than failing the parse.
        assertEquals(UpgraderManifestEntryType.UNKNOWN, ((UpgraderManifestEntry) entries.get(1)).getType());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        manifest.write(written);
        // Entry lists are compared with equals, so the round trip passes only if every field,
        // including the UNKNOWN type, survives writing and reading.
        assertEquals(entries, UpgraderManifest.read(new ByteArrayInputStream(written.toByteArray())).getEntries());
    }

    @Test
    void refusesAFileBlockMissingAField() {
        // Removing the second block's HASH leaves that block with four of its five fields, which
        // must raise ManifestParsingException.
        String broken = MANIFEST.replace("HASH: def\n", "");
        assertThrows(ManifestParsingException.class,
                () -> UpgraderManifest.read(new ByteArrayInputStream(broken.getBytes())));
    }
}
