/*
 * Builds paths for memory-mapped files under a fixed name prefix in the system temp directory. The
 * static initializer finds that directory by creating and deleting a throwaway temp file, keeping
 * "." if this fails. On Windows it also starts a background thread that deletes leftover prefixed
 * files there. The create methods only build File objects and write nothing to disk.
 */
package com.syrobex.lib.memory;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.PlatformUtilities;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provide static methods to create memory mapped file.
 *
 */
public class MemoryMappedUtils {
    private static String TEMP_DIR = ".";
    private static final String MEMORY_MAPPED_PREFIX = "MemoryMappedFile_";

    static {
        try {
            // A temp file is created in the default temp directory, so its parent is that
            // directory.
            File f = File.createTempFile("temp", "");
            TEMP_DIR = f.getParent();
            f.delete();
        } catch (IOException e) {
            DebugUtilities.printWarning("Cannot create a temporary file");
        }

        // Clean up leftover memory mapped files, on Windows only
        if (PlatformUtilities.isWindows()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    File tempDirF = new File(getTempDir());
                    // find() matches the prefix anywhere in the name, not only at its start.
                    Pattern p = Pattern.compile(MEMORY_MAPPED_PREFIX + ".*");
                    for (File f : tempDirF.listFiles()) {
                        Matcher m = p.matcher(f.getName());
                        if (m.find()) {
                            f.delete();
                        }
                    }
                }
            }).start();

        }
    }

    public static String getTempDir() {
        return TEMP_DIR;
    }

    public static File createMemoryMappedFile(String name) {
        // For example, name "a" yields TEMP_DIR/MemoryMappedFile_a.
        File file = new File(TEMP_DIR, MEMORY_MAPPED_PREFIX + name);
        return file;
    }

    public static File createMemoryMappedFile(String subDirectory, String name) {
        // The subdirectory is not created here.
        File file = new File(new File(TEMP_DIR, subDirectory), MEMORY_MAPPED_PREFIX + name);
        return file;
    }

}
