/*
 * Chooses the FileHandler for a manifest entry by the entry's type. One handler instance per known
 * type is built in the constructor and looked up in a map, so every entry of that type shares it.
 * Types with no map entry get a new DefaultFileHandler.
 */
package com.syrobex.upgrader.client;

import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry.UpgraderManifestEntryType;

import java.util.HashMap;
import java.util.Map;

public class FileHandlerFactory {

    private final Map mFileHandlers;

    public FileHandlerFactory() {
        mFileHandlers = new HashMap();
        initFileHandlers();
    }

    public FileHandler getFileHandler(UpgraderManifestEntry entry) {
        // A null type is rejected outright rather than falling back to the default handler.
        if (entry.getType() == null) {
            throw new IllegalArgumentException("File types in manifest files should not be null");
        }

        UpgraderManifestEntryType type = entry.getType();

        FileHandler handler = (FileHandler) mFileHandlers.get(type);

        if (handler != null) { return handler; }

        // Any type missing from the map, which initFileHandlers fills with only FILE, PACKAGE and
        // UNKNOWN, gets a fresh DefaultFileHandler on each call.
        return new DefaultFileHandler();
    }

    private void initFileHandlers() {
        mFileHandlers.put(UpgraderManifestEntryType.FILE, new RegularFileHandler());
        mFileHandlers.put(UpgraderManifestEntryType.PACKAGE, new PackageFileHandler());
        // Unknown is the default
        mFileHandlers.put(UpgraderManifestEntryType.UNKNOWN, new DefaultFileHandler());
    }
}
