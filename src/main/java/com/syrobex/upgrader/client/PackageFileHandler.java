/*
 * Installs a zipped package by extracting it into a directory under the upgradable's root, then
 * writes a hash file holding the manifest hash into that directory. isInstalled treats the
 * directory as installed only when it exists, lies inside the root, and its hash file's first line
 * equals the manifest hash; uninstall deletes the whole directory. Each public method first
 * resolves the entry's output path against the root and rejects a path that canonicalizes outside
 * it. The hash file name is the state shared between install and the later check.
 */
package com.syrobex.upgrader.client;

import FileUtilities.FileOperations;

import com.syrobex.lib.guiutilities.progress.ProgressInputStream;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.CompressionUtils;
import com.syrobex.tools.lib.Interruptor;
import com.syrobex.upgrader.client.exception.FileHandlerException;
import com.syrobex.upgrader.client.exception.UnableToUninstallException;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

/**
 * Handles the installation, uninstallation, and check for installed of packages of files.
 * Packages are zipped and installed in a sub-folder of the manifest root.
 */
public class PackageFileHandler implements FileHandler {

    /** the name of the file used to store the hash of the package */
    public static String HASH_FILE_NAME = "SYROBEX_HASH";

    /**
     * The path is validated before mkdirs, so a rejected path never creates directories. Any
     * failure while opening, reading or unzipping throws before writeHashFile runs, so a partly
     * extracted package has no hash file and isInstalled reports it as not installed.
     */
    @Override
    public void install(UpgraderManifestEntry entry, File entryFile, Upgradable upgradable, ProgressMeter progressMeter)
        throws FileHandlerException {

        File packageOutputPath = getPackagetOuputPath(entry, upgradable);
        try {
            checkInsideRoot(packageOutputPath, upgradable);
        } catch (IOException e) {
            throw new FileHandlerException("Invalid package output path: " + entry.getOutputPath(), e);
        }

        DebugUtilities.printTrace("Installing package " + entry.getOutputPath() + " at " + packageOutputPath);
        packageOutputPath.mkdirs();
        ZipInputStream zipInputStream = null;
        try {
            // Wrapping the file stream lets the meter advance as the zip reader consumes bytes,
            // with the entry size as the expected total.
            ProgressInputStream progressInputStream = new ProgressInputStream(new FileInputStream(entryFile),
                progressMeter, entry.getSize().intValue());
            zipInputStream = new ZipInputStream(new BufferedInputStream(progressInputStream));
            CompressionUtils.unzip(zipInputStream, packageOutputPath, Interruptor.TRIVIAL_INTERRUPTOR);
        } catch (FileNotFoundException e) {
            throw new FileHandlerException("Could not find downloaded file: " + entryFile.getAbsolutePath(), e);
        } catch (IOException e) {
            throw new FileHandlerException("Failed to read downloaded file: " + entryFile.getAbsolutePath(), e);
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    // This shouldn't cause a failure since it's just in a final before exiting
                }
            }
        }

        // Write the hash file to the extracted directory
        writeHashFile(packageOutputPath, entry);
    }

    /**
     * Returns false rather than throwing for a path outside the root, a missing or non-directory
     * output, or a missing or differing hash; only the path case is logged.
     */
    @Override
    public boolean isInstalled(UpgraderManifestEntry entry, Upgradable upgradable) {
        File packageOuputpath = getPackagetOuputPath(entry, upgradable);
        try {
            checkInsideRoot(packageOuputpath, upgradable);
        } catch (IOException e) {
            DebugUtilities.printException("Invalid package output path: " + entry.getOutputPath(), e);
            return false;
        }
        if (!packageOuputpath.exists()) {
            return false;
        }

        if (!packageOuputpath.isDirectory()) {
            return false;
        }

        // A missing hash file, or a hash that differs from the manifest, is reported as not
        // installed.
        File hashFile = new File(packageOuputpath, HASH_FILE_NAME);
        if (hashFile.exists()) {
            String hash = readHashFile(hashFile);
            // The writer appends '\n' after the hash and nextLine drops it, so a freshly written
            // hash compares equal: abc is stored as abc\n and read back as abc.
            if (!entry.getHash().equals(hash)) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * A missing directory only logs a warning and returns normally, so uninstalling twice is
     * allowed; a failed recursive delete throws UnableToUninstallException.
     */
    @Override
    public void uninstall(UpgraderManifestEntry entry, Upgradable upgradable) throws FileHandlerException {
        File packageOutputPath = getPackagetOuputPath(entry, upgradable);
        try {
            checkInsideRoot(packageOutputPath, upgradable);
        } catch (IOException e) {
            throw new FileHandlerException("Invalid package output path: " + entry.getOutputPath(), e);
        }
        if (!packageOutputPath.exists()) {
            DebugUtilities.printWarning("Nothing installed at: " + packageOutputPath.getAbsolutePath()
                + ". That package will not be uninstalled.");
            return;
        }

        if (FileOperations.removeDirectory(packageOutputPath) == false) {
            throw new UnableToUninstallException("Unable to delete the package \n[" + packageOutputPath.getAbsolutePath()
                + "]\n You must restart MelvaVo.");
        }
    }

    private static void writeHashFile(File outputPath, UpgraderManifestEntry entry) throws FileHandlerException {
        FileWriter hashWriter = null;
        try {
            hashWriter = new FileWriter(new File(outputPath, HASH_FILE_NAME));

            hashWriter.write(entry.getHash() + '\n');
        } catch (IOException e) {
            throw new FileHandlerException("Failed to write package hash file: " + HASH_FILE_NAME, e);
        } finally {
            try {
                if (hashWriter != null) {
                    hashWriter.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Only the first line counts. A FileNotFoundException, for instance when the file disappears
     * after isInstalled's exists check, becomes an IllegalStateException.
     */
    private static String readHashFile(File hashFile) {
        Scanner hashReader = null;
        try {
            hashReader = new Scanner(hashFile);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Hash file must be present:" + hashFile.getAbsolutePath(), e);
        }
        try {
            return hashReader.nextLine();
        } finally {
            if (hashReader != null) {
                hashReader.close();
            }
        }
    }

    /**
     * The entry path is resolved relative to the root without normalizing, so segments such as ..
     * are judged only by checkInsideRoot.
     */
    private static File getPackagetOuputPath(UpgraderManifestEntry entry, Upgradable upgradable) {
        return new File(upgradable.getRoot(), entry.getOutputPath());
    }

    /**
     * Both sides are canonicalized, resolving .. and symbolic links, and a separator is appended
     * to the root so a sibling sharing its prefix fails: with root /opt/app, /opt/app2/x is
     * rejected while /opt/app/lib passes. The root itself fails too, since /opt/app lacks the
     * trailing separator.
     */
    private static void checkInsideRoot(File file, Upgradable upgradable) throws IOException {
        String rootPath = upgradable.getRoot().getCanonicalPath();
        if (!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(rootPath)) {
            throw new IOException("Path is outside of the install root: " + file.getPath());
        }
    }
}
