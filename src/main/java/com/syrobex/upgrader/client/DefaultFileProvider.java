/*
 * Fills the upgrade cache from a remote ComponentUpgraderService1, keeping the hash-named lookups
 * and cancel checks of CacheBackedFileProvider. download first asks the server to confirm that
 * every hash exists. It then streams each missing or wrong-sized file into a temporary .part file
 * and renames that file onto the hash name, so a file under a hash name is always a completed
 * write. Progress is reported per entry through a MultiStepProgressMeter sized by the sum of the
 * entry sizes. getTargetManifest uses the same part-then-rename steps for an organization's
 * manifest.
 */
package com.syrobex.upgrader.client;

import FileUtilities.FileOperations;

import com.syrobex.lib.guiutilities.progress.MultiStepProgressMeter;
import com.syrobex.lib.guiutilities.progress.ProgressInputStream;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.upgrader.client.exception.FileProviderException;
import com.syrobex.upgrader.client.exception.UpgraderException;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;
import com.syrobex.upgrader.client.progress.UpgraderProgress;
import com.syrobex.upgrader.lib.ComponentUpgraderService1;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * FileProvider can provide files from a remote server
 */
public class DefaultFileProvider extends CacheBackedFileProvider {

    /**
     * Appended to the full target path; for example, the file for hash abc is first written as
     * abc.part in the cache directory.
     */
    private static final String PARTIAL_FILE_SUFFIX = ".part";
    private final ComponentUpgraderService1 mService;
    
    /**
     * Manifest files are stored as orgId plus this suffix; for example, orgId org1 gives
     * org1Target.mf in the cache.
     */
    public static final String TARGET_MANIFEST_SUFFIX = "Target.mf";

    /**
     * @param service The service the files are downloaded from; must not be null
     * @param cacheDir The directory where the upgrade cache is located
     */
    public DefaultFileProvider(ComponentUpgraderService1 service, File cacheDir) {
        super(cacheDir);

        if (service == null) {
            throw new IllegalStateException("DefaultFileProvider has to be backed by a service hence cannot be null. ");
        }
        mService = service;
    }

    /**
     * Downloads the files from a remote ComponentUpgraderService1.
     */
    @Override
    public void download(List entries, UpgraderProgress progress) throws UpgraderException {
        // Checked before any work, including directory creation and the server round trip for hash
        // verification.
        mCancelProvider.checkCancelled();

        // The cache directory may have been removed by cleanCache. A false result from
        // createDirectory stops the download before anything is written.
        if (!FileOperations.createDirectory(getCacheDir())) {
            throw new FileProviderException(
                    "Could not create a temp directory for the cache at " + getCacheDir().getAbsolutePath());
        }

        // Cannot _always_ trust what's in the manifest, check to make sure the download as a chance to succeed
        checkAvailabilityOfFile(entries);

        // The sum of all entry sizes sets the meter's total; for example, entries of 100 and 300
        // give 400. Each entry then advances the meter by its own size, so entries skipped as
        // cached still count as finished steps.
        long totalSize = 0;
        for (Object entry1 : entries) {
            UpgraderManifestEntry entry = (UpgraderManifestEntry) entry1;
            totalSize += entry.getSize();
        }

        MultiStepProgressMeter multiProgressMeter = new MultiStepProgressMeter(progress, totalSize);
        for (Object entry1 : entries) {
            UpgraderManifestEntry entry = (UpgraderManifestEntry) entry1;
            mCancelProvider.checkCancelled();
            ProgressMeter nextProgressMeter = multiProgressMeter.advanceToNextStep(entry.getSize());

            File dataFile = new File(getCacheDir(), entry.getHash());
            File partFile = new File(dataFile.getAbsolutePath() + PARTIAL_FILE_SUFFIX);

            // A cached file is reused only when its length equals the manifest size. For a 500
            // byte entry, a 480 byte file is fetched again.
            if (dataFile.exists()) {
                // Files that are missing expected length are likely bad, download a new version.
                if (dataFile.length() == entry.getSize()) {
                    DebugUtilities.printTrace("File " + dataFile.getName() + " was found in the cache, it will not be downloaded.");
                    continue; // File already exists in cache.. skip download
                }
            }

            progress.setStatus("Downloading: " + entry.getOutputPath());
            // Writing to the part file and renaming afterwards means an interrupted download
            // leaves only a .part file. The length check above never sees that file, because it
            // looks only at the hash name.
            downloadFile(partFile, entry, nextProgressMeter);
            renamePartialFile(partFile, dataFile);
        }
        progress.setStatus("Done downloading.");
        multiProgressMeter.finished();
    }

    @Override
    public File getTargetManifest(String orgId, String targetVersion) throws UpgraderException {
        mCancelProvider.checkCancelled();

        try {
            // A null stream means the server has no manifest for this org and version, and null
            // goes back to the caller without touching the cache.
            InputStream manifestIn = mService.getManifest(orgId, targetVersion);
            if (manifestIn == null) {
                return null;
            }

            File dataFile = new File(getCacheDir(), orgId + TARGET_MANIFEST_SUFFIX);
            File partFile = new File(dataFile.getAbsolutePath() + PARTIAL_FILE_SUFFIX);
            downloadFile(manifestIn, partFile);
            renamePartialFile(partFile, dataFile);
            return dataFile;
        } catch (UnsupportedProtocolException e) {
            throw new FileProviderException("Failed to download target manifest", e);
        } catch (ServiceException e) {
            throw new FileProviderException("Failed to download target manifest", e);
        }
    }

    /**
     * Wraps the service stream in a ProgressInputStream so bytes read advance this entry's step of
     * the meter. Protocol failures and service failures both become FileProviderException, and the
     * service failure message names the hash.
     */
    private void downloadFile(File outFile, UpgraderManifestEntry entry, ProgressMeter progressMeter)
            throws UpgraderException {
        mCancelProvider.checkCancelled();

        try {
            InputStream in = mService.download(entry.getHash());
            downloadFile(new ProgressInputStream(in, progressMeter, entry.getSize().intValue()), outFile);
        } catch (UnsupportedProtocolException e) {
            throw new FileProviderException("Cannot communicate with backend: " + e.getMessage(), e);
        } catch (ServiceException e) {
            throw new FileProviderException("Cannot download file: " + entry.getHash(), e);
        }
    }

    /**
     * Writes the data to the given file; callers pass the partial path rather than the destination path.
     */
    private void downloadFile(InputStream data, File destinationFile) throws FileProviderException {
        // Stays null until the FileOutputStream opens, so the finally block closes only a stream
        // that was actually opened. An error while closing is also reported as
        // FileProviderException.
        OutputStream out = null;

        try {
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            FileOperations.copy(data, out);
        } catch (IOException e) {
            throw new FileProviderException("Cannot download file: " + destinationFile.getAbsolutePath(), e);
        } finally {
            try {
                if (out != null) { out.close(); }
            } catch (Exception e) {
                throw new FileProviderException("Cannot download file: " + destinationFile.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Sends all entry hashes to the server in one call. Any hash returned as unavailable aborts
     * the whole download before a single file is fetched, and the exception message lists those
     * hashes.
     */
    private void checkAvailabilityOfFile(List entries) throws FileProviderException {
        List unknownHash = UpgraderUtils.toHashList(entries);

        try {
            List unavailable = mService.verifyHashes(unknownHash);
            if (!unavailable.isEmpty()) {
                throw new FileProviderException("Following hash are unavailable on the server: " + unavailable);
            }
        } catch (UnsupportedProtocolException e) {
            throw new FileProviderException("Cannot communicate with backend: " + e.getMessage(), e);
        } catch (ServiceException e) {
            throw new FileProviderException("Could not check list of hash: " + e.getMessage(), e);
        }
    }

    /**
     * A false return from moveFile and an IO failure are both reported as the same
     * FileProviderException naming the part file.
     */
    private void renamePartialFile(File partFile, File dataFile) throws FileProviderException {
        try {
            if (!FileOperations.moveFile(partFile, dataFile)) {
                throw new FileProviderException("Cannot rename partial file: " + partFile.getName());
            }
        } catch (FileNotFoundException e) {
            throw new FileProviderException("Cannot rename partial file: " + partFile.getName(), e);
        } catch (IOException e) {
            throw new FileProviderException("Cannot rename partial file: " + partFile.getName(), e);
        }
    }
}
