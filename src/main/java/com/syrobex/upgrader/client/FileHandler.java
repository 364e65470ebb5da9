package com.syrobex.upgrader.client;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.upgrader.client.exception.FileHandlerException;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;

import java.io.File;

/**
 * Depending on the type field of UpgraderManifestEntry, a specific FileHandler will be instantiated. The FileHandler
 * main function is to install the files on the local machine.
 */
public interface FileHandler {
    /**
     * Install the actual file based on its type
     */
    public void install(UpgraderManifestEntry entry, File file, Upgradable component, ProgressMeter progressMeter)
            throws FileHandlerException;

    /**
     * Installation rollback
     */
    public void uninstall(UpgraderManifestEntry entry, Upgradable component) throws FileHandlerException;

    /**
     * Lets you know if the file is already installed on the system
     */
    public boolean isInstalled(UpgraderManifestEntry entry, Upgradable component);

}
