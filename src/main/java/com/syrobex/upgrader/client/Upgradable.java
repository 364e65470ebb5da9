package com.syrobex.upgrader.client;

import com.syrobex.upgrader.lib.UpgraderComponentVersion;

import java.io.File;

/**
 * Interface for what can be upgraded.
 */
public interface Upgradable {
    /**
     * @return The name of the component being upgraded
     */
    public String getComponentName();
    /**
     * @return The version of the component being upgraded which is installed.
     */
    public UpgraderComponentVersion getComponentVersion();
    /**
     * @return The location of the check summed file which is installed.
     */
    public File getInstalledManifestFile();

    /**
     * @return The root of all the files installed for the upgrade.
     */
    public File getRoot();

    /**
     * Declared so implementations give a readable description, used in messages about the
     * component.
     */
    public String toString();
}
