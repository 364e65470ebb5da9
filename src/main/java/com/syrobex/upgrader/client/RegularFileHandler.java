/*
 * Installs a single downloaded file by copying it to its output path under the upgradable's root,
 * creating parent directories as needed. isInstalled confirms the copy by existence, then size,
 * then SHA hash against the manifest entry. uninstall deletes the file, then removes its parent
 * directory if that directory is left empty. Each method first checks that the output path
 * canonicalizes inside the root.
 */
package com.syrobex.upgrader.client;

import FileUtilities.FileOperations;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.upgrader.client.exception.FileHandlerException;
import com.syrobex.upgrader.client.exception.UnableToUninstallException;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class RegularFileHandler implements FileHandler {

    @Override
    public void install(UpgraderManifestEntry entry, File entryFile, Upgradable upgradable, ProgressMeter progressMeter)
        throws FileHandlerException {

        // Path validation sits inside the same try as the copy, so a path outside the root
        // surfaces as the copy-failure FileHandlerException rather than a separate message.
        try {
            File outputFile = new File(upgradable.getRoot(), entry.getOutputPath());
            checkInsideRoot(outputFile, upgradable);
            File parentDir = outputFile.getParentFile();
            if (!parentDir.exists()) {
                DebugUtilities.printTrace("Need to create dir: " + parentDir);
                parentDir.mkdirs();
            }
            FileOperations.copyFile(entryFile, outputFile);

            DebugUtilities.printTrace("Installed " + entry);
        } catch (IOException e) {
            throw new FileHandlerException("Failed to copy downloaded file " + entryFile.getAbsolutePath(), e);
        }
    }

    @Override
    public boolean isInstalled(UpgraderManifestEntry entry, Upgradable upgradable) {
        File outputFile = new File(upgradable.getRoot(), entry.getOutputPath());
        try {
            checkInsideRoot(outputFile, upgradable);
        } catch (IOException e) {
            DebugUtilities.printException("Invalid output path: " + entry.getOutputPath(), e);
            return false;
        }
        if (!outputFile.exists()) {
            return false;
        }

        // Check the obvious
        long fileSize = outputFile.length();
        // Comparing the length first avoids hashing the whole file when the sizes already differ.
        if (fileSize != entry.getSize().longValue()) {
            return false;
        }

        // Check the hash
        try {
            // An IOException or a missing hash algorithm reports the file as not installed instead
            // of propagating.
            return UpgraderUtils.computeSHA(outputFile).equals(entry.getHash());
        } catch (IOException e) {
            DebugUtilities.printException("Got Exception while reading: " + outputFile.getAbsolutePath(), e);
            return false;
        } catch (NoSuchAlgorithmException e) {
            DebugUtilities.printException("Got Exception while reading: " + outputFile.getAbsolutePath(), e);
            return false;
        }
    }

    @Override
    public void uninstall(UpgraderManifestEntry entry, Upgradable upgradable) throws FileHandlerException {
        File outputFile = new File(upgradable.getRoot(), entry.getOutputPath());
        try {
            checkInsideRoot(outputFile, upgradable);
        } catch (IOException e) {
            throw new FileHandlerException("Invalid output path: " + entry.getOutputPath(), e);
        }
        // A missing file only logs a warning; execution still falls through to the parent cleanup
        // below.
        if (!outputFile.exists()) {
            DebugUtilities.printWarning(outputFile.getAbsolutePath() + " does not exist, will not attempt to delete");
        } else {
            if (outputFile.delete() == false) {
                throw new UnableToUninstallException("Unable to delete the file \n[" + outputFile.getAbsolutePath()
                    + "]\n You must restart MelvaVo.");
            }
        }

        DebugUtilities.printTrace("Uninstalled " + entry);

        File parentDir = outputFile.getParentFile();
        // The parent is cleaned only when it differs from the File returned by getRoot, and only
        // this one level is tried, so emptied grandparent directories stay.
        if (!parentDir.equals(upgradable.getRoot())) {
            cleanIfEmpty(parentDir);
        }
    }

    private static void checkInsideRoot(File file, Upgradable upgradable) throws IOException {
        String rootPath = upgradable.getRoot().getCanonicalPath();
        if (!rootPath.endsWith(File.separator)) {
            rootPath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(rootPath)) {
            throw new IOException("Path is outside of the install root: " + file.getPath());
        }
    }

    /**
     * Any entry other than . or .. leaves the folder in place; the result of removeDirectory is
     * not checked, so a failed removal is silent.
     */
    private static void cleanIfEmpty(File folder) {
        String[] folderContents = folder.list();
        // Missing or unreadable folder: nothing to clean
        if (folderContents == null) {
            return;
        }
        for (String folderContent : folderContents) {
            if (!folderContent.equals(".") && !folderContent.equals("..")) {
                return;
            }
        }
        FileOperations.removeDirectory(folder);
    }
}
