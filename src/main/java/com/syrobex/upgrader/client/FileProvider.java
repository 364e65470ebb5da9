package com.syrobex.upgrader.client;

import com.syrobex.upgrader.client.exception.FileProviderException;
import com.syrobex.upgrader.client.exception.UpgraderException;
import com.syrobex.upgrader.client.progress.UpgraderProgress;

import java.io.File;
import java.util.List;

/**
 * File Provider is used to gain access to the updated files tat have been downloaded to the local cache
 */
public interface FileProvider {

    /**
     * Despite the parameter name, the implementations cast each element to UpgraderManifestEntry.
     */
    void download(List hashList, UpgraderProgress progress) throws UpgraderException;

    /**
     * Access the file by requesting its checksum
     */
    File getFile(String checksum) throws UpgraderException;

    /**
     * Retrieves the manifest for the specified orgId. This method can return null if it is called on an "online"
     * service but is not supported for "offline" services.
     * @return The local manifest or null of a service if one could not be found.
     */
    File getTargetManifest(String orgId, String targetVersion) throws UpgraderException;

    /**
     * Removes everything from the cache this is invoked at the end of an upgrade.
     */
    void cleanCache() throws UpgraderException;

    /**
     * Sets the {@link UpgradeCancelProvider} that this {@link FileProvider} can use to determine if the user wants to
     * force-exit the running application.
     *
     * @param cancelProvider the {@link UpgradeCancelProvider} to use when determining if a user wishes to force-exit
     *        the application
     */
    void setCancelProvider(UpgradeCancelProvider cancelProvider);

    /**
     * Provider that does nothing: downloads and cleaning are no-ops, getFile and getTargetManifest
     * always return null, and the cancel provider is ignored.
     */
    FileProvider EMPTY_FILE_PROVIDER = new FileProvider() {
        @Override
        public void download(List hashList, UpgraderProgress progress) throws FileProviderException {}

        @Override
        public File getFile(String checksum) {
            return null;
        }

        @Override
        public void cleanCache() throws FileProviderException {};

        @Override
        public File getTargetManifest(String orgId, String targetVersion) throws FileProviderException {
            return null;
        }

        @Override
        public void setCancelProvider(UpgradeCancelProvider cancelProvider) {}
    };
}
