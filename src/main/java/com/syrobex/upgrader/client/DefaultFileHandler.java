/*
 * Fallback FileHandler for entries with no specific handler: install and uninstall only log a
 * warning naming the entry's output path and type, and isInstalled always answers false.
 */
package com.syrobex.upgrader.client;

import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.upgrader.client.exception.FileHandlerException;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;

import java.io.File;

public class DefaultFileHandler implements FileHandler {

    @Override
    public void install(UpgraderManifestEntry entry, File file, Upgradable component, ProgressMeter progressMeter)
            throws FileHandlerException {
        DebugUtilities.printWarning("The file " + entry.getOutputPath() + " of type " + entry.getType()
                + " uses the DefaultFileHandler, nothing will be done during install");
    }

    @Override
    public void uninstall(UpgraderManifestEntry entry, Upgradable component) throws FileHandlerException {
        DebugUtilities.printWarning("The file " + entry.getOutputPath() + " of type " + entry.getType()
                + " uses the DefaultFileHandler, nothing will be done during uninstall");
    }

    @Override
    public boolean isInstalled(UpgraderManifestEntry entry, Upgradable component) {
        // Always false, so an entry handled here is never reported as already installed.
        return false;
    }

}
