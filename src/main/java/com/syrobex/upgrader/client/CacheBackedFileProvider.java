/*
 * Serves upgrade files from a local cache directory in which each file is named by its content
 * hash, with no way to fetch anything. download only checks that every entry's hash already has a
 * file in the cache, and getFile maps a hash to the file of that name. The cancel provider is
 * consulted before each lookup so a long check can be aborted. cleanCache deletes the whole cache
 * directory.
 */
package com.syrobex.upgrader.client;

import FileUtilities.FileOperations;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.upgrader.client.exception.FileProviderException;
import com.syrobex.upgrader.client.exception.UpgraderException;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;
import com.syrobex.upgrader.client.progress.UpgraderProgress;

import java.io.File;
import java.util.List;

public class CacheBackedFileProvider implements FileProvider {

    private final File mCacheDir;

    /**
     * Public so subclasses can call checkCancelled on it. It defaults to the empty provider until
     * setCancelProvider replaces it.
     */
    public UpgradeCancelProvider mCancelProvider = UpgradeCancelProvider.EMPTY_CANCEL_PROVIDER;

    public CacheBackedFileProvider(File cacheDir) {
        if (cacheDir == null || !cacheDir.exists() || !cacheDir.isDirectory()) {
            throw new IllegalStateException(
                    "Cannot construct DefaultFileProvider because cache dir is missing or not a directory.");
        }
        mCacheDir = cacheDir;
    }

    @Override
    public void download(List entries, UpgraderProgress progress) throws UpgraderException {
        for (Object entry1 : entries) {
            UpgraderManifestEntry entry = (UpgraderManifestEntry) entry1;
            mCancelProvider.checkCancelled();
            // Checks rather than fetches: the first entry whose hash has no cache file makes the
            // whole call fail with FileProviderException.
            getFile(entry.getHash()); // Throws exception if file is not in cache
        }
    }

    @Override
    public File getFile(String hash) throws UpgraderException {
        mCancelProvider.checkCancelled();

        File cacheFile = new File(mCacheDir, hash);
        if (!cacheFile.exists()) {
            throw new FileProviderException("File with hash " + hash + " is not in the cache.");
        }

        return cacheFile;
    }

    @Override
    public File getTargetManifest(String orgId, String targetVersion) throws UpgraderException {
        // Never supported
        return null;
    }

    @Override
    public void cleanCache() throws UpgraderException {
        // Removes the directory itself, not just its contents, so later lookups fail until
        // something recreates the directory and fills it again.
        FileOperations.removeDirectory(mCacheDir);
        DebugUtilities.printTrace("Successfully cleaned ComponentUpgrader cache.");
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    @Override
    public void setCancelProvider(UpgradeCancelProvider cancelProvider) {
        mCancelProvider = cancelProvider;
    }
}
