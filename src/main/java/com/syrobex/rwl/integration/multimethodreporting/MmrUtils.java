package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.upgrader.client.manifest.UpgraderManifest;
import com.syrobex.upgrader.client.manifest.UpgraderManifestEntry;
import com.syrobex.upgrader.client.manifest.exception.ManifestParsingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MmrUtils
{
    /**
     * The parent of the running JRE's home directory, which assumes the JRE sits inside the
     * install directory.
     */
    public static final File MELVAVO_DIR = new File(System.getProperty("java.home")).getParentFile();
    /**
     * On Linux the home is a relative path resolved against the working directory. Elsewhere it
     * sits under the install directory.
     */
    public static final File MMODAL_HOME = PlatformUtilities.isLinux() ? configureLinuxHome()
        : new File(MELVAVO_DIR, "mmodal");

    private static File configureLinuxHome()
    {
        final File home = new File("mmodal_home");
        if (!home.exists())
        {
            // The result of mkdirs is ignored, so the returned directory may still not exist.
            home.mkdirs();
        }
        return home;
    }
    
    /**
     * Returns a list of MModal JAR file names.  These are returned as relative paths.
     * 
     * @return List containing MModal JAR file name strings.
     * 
     * @throws ManifestParsingException on error parsing the manifest
     * @throws FileNotFoundException if manifest file cannot be found
     * @throws IOException on error reading manifest
     */
    public static List getMModalJarsAllowedInClasspath() throws ManifestParsingException, FileNotFoundException, IOException
    {
        // Only the JARs listed in the installed MMR manifest are returned.
        final MultiMethodUpgradable multiMethodUpgradable = new MultiMethodUpgradable();
        // Failure to read the installed manifest propagates to the caller. The input stream is
        // never closed here.
        final UpgraderManifest manifest = UpgraderManifest.read(new FileInputStream(multiMethodUpgradable.getInstalledManifestFile()));

        final List jarPaths = new ArrayList();

        DebugUtilities.printTrace("Building list of JARs from MMR manifest with version " + manifest.getHeader().getComponentVersion().getVersionString());
        
        for (final UpgraderManifestEntry upgraderManifestEntry : (List<UpgraderManifestEntry>) manifest.getEntries())
        {
            // Only entries whose output path ends in lowercase ".jar" are kept. The match is
            // case-sensitive, so ".JAR" is excluded.
            if (upgraderManifestEntry.getOutputPath().endsWith(".jar"))
            {
                jarPaths.add(upgraderManifestEntry.getOutputPath());
            }
        }

        return jarPaths;
    }

}
