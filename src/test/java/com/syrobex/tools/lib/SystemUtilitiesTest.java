package com.syrobex.tools.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemUtilitiesTest {

    @TempDir
    Path folder;

    /** The Local Storage pane's disk bar: the used part of the disk that holds its folder, read without a native library. */
    @Test
    void diskUsageIsTheUsedPartOfTheFoldersDisk() {
        final File disk = folder.toFile();
        assertEquals(1.0 - (double) disk.getUsableSpace() / disk.getTotalSpace(),
                SystemUtilities.getDiskUsageFraction(disk.getPath()), 0.01);
    }
}
