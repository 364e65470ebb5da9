/*
 * Upgrade task that installs a fusion directory and its configuration from an embedded resource
 * directory. export picks a platform subdirectory, copies the CFusion tree into it, and seeds or
 * tops up the configuration directory. It then swaps a fresh copy into the configured fusion
 * directory. The swap goes through sibling directories named by TimestampedName with a _todelete_
 * marker: the new copy is built in one and the old install is moved to another, and
 * cleanupTodeleteDirs sweeps such leftovers before and after. An existing configuration is mostly
 * kept: StandardLayouts.ini is recopied, and other listed files are installed only when missing or
 * empty.
 */
package MelvaVo;

import FileUtilities.FileOperations;

import com.syrobex.tools.lib.PlatformUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

public class ConvergentFusionUpgrader implements UpgradeTask
{
  public static final String PREFERENCES_DIR = "preferences";
  public static final String COLORMAPS_DIR = "colormaps";
  public static final String STANDARD_LAYOUTS_INI = "StandardLayouts.ini";
  public static final String COMPARISON_LAYOUT_INI = "ComparisonLayout.ini";
  public static final String SINGLE_MODALITY_COMPARISON_LAYOUT_INI = "SingleModalityComparisonLayout.ini";
  public static final String SINGLE_MODALITY_LAYOUTS_INI = "SingleModalityLayouts.ini";
  public static final String HOT_IRON_BK1_MAP = "Hot Iron_BK1.map";
  public static final String HOT_IRON_BK2_MAP = "Hot Iron_BK2.map";
  public static final String THERMAL_BK_MAP = "Thermal_BK.map";
  
  @Override
  public boolean isAvailable()
  {
    return true;
  }

  @Override
  public String getName()
  {
    return "Convergent PET/CT upgrade: ";
  }

  @Override
  public String getDescription()
  {
    return "CFusion";
  }
  
  @Override
  public void export(File installDir, List paths) throws UpgradeException {
    if (paths.isEmpty()) {
      // no resource directory given, so there is nothing to do
      return;
    }
    // Only the first path in the list is used, and any further entries are ignored.
    File embedDir = (File) paths.iterator().next();
    try {
      // Win32 is chosen when PlatformUtilities.isWindows32 reports true, otherwise x64. The
      // platform directory sits inside the embedded directory.
      File platformDir = new File(embedDir, PlatformUtilities.isWindows32()?"Win32":"x64");
    
      File srcFusion = new File(embedDir, "CFusion");
      File destFusion = new File(platformDir, "CFusion");
      // upgradeDefaultInstall later reads platformDir/CFusion, so this copy has to come before it.
      copyDirectoryWithCreate(srcFusion, destFusion);
      PetCtLogger.logInfo("Top Fusion directory after platform adjustment: " + platformDir.getName());
      
      applyConfiguration(platformDir);
      upgradeDefaultInstall(platformDir);
    } catch (IOException e) {
      PetCtLogger.logException("Error upgrading Convergent Fusion. ", e);
      throw new UpgradeException(e.getMessage());
    }
  }
  
  /*
   * Installs the CFusion directory of the given source into the configured fusion directory.
   */
  public static void upgradeDefaultInstall(File installDir) throws IOException {
    upgradeInstall(installDir, ImageFusionPlugin.getFusionDirectory());
  }
  
  public static void upgradeInstall(File installSrc, File fusionTargetDir) throws IOException {
    PetCtLogger.logInfo("Upgrading install directory.");
   
    // remove timestamped directories left over from a previous upgrade
    cleanupTodeleteDirs(fusionTargetDir);

    // The new install is built in a fresh sibling named like
    // fusionTargetDir_todelete_<timestamp>_<n>. If a failure happens before the rename, the
    // current install stays untouched, and the partial copy matches the next cleanup's prefix.
    File installDest = new File(TimestampedName.nextName(fusionTargetDir));
    PetCtLogger.logInfo("Creating timestamped target directory " + installDest + " for installation.");
    FileOperations.createDirectory(installDest);
    copyDirectoryWithCreate(new File(installSrc, "CFusion"), installDest);
    
    // The current install is moved to a second todelete name so the target path is free for the
    // new copy.
    File tmpDelete = new File(TimestampedName.nextName(fusionTargetDir));
    PetCtLogger.logInfo("Rename " + fusionTargetDir + " to " + tmpDelete);
    fusionTargetDir.renameTo(tmpDelete);
    PetCtLogger.logInfo("Rename " + installDest + " to " + fusionTargetDir);
    // If the new copy cannot take the target name, the old install is renamed back to it before
    // the IOException is raised.
    if (!installDest.renameTo(fusionTargetDir)) {
      tmpDelete.renameTo(fusionTargetDir);
      throw new IOException("Could not rename " + installDest + " to " + fusionTargetDir);
    }
    
    // delete the previous installation renamed above
    cleanupTodeleteDirs(fusionTargetDir);
  }
  
  /**
   * Removes directories in the parent whose names start with the directory name plus _todelete_,
   * for example CFusion_todelete_<timestamp>_3 for CFusion. Plain files with that prefix are left
   * alone.
   */
  private static void cleanupTodeleteDirs(File actualDir) {
    File parentDir = actualDir.getParentFile();
    PetCtLogger.logInfo( "Cleaning folder:" + parentDir + " of file " 
            + actualDir.getName() + "_todelete_" + "*");
    
    String[] orphans = parentDir.list( new FilenameFilter(){
            @Override
            public boolean accept(File dir, String name) {
              return name.startsWith(actualDir.getName() + "_todelete_");
            }
          } );

    for (int i = 0; i < orphans.length; i++) {
      File versionToDelete = new File(parentDir, orphans[i]);
      if (versionToDelete.isDirectory()) {
        PetCtLogger.logInfo("Detected that timestamped installation directory " + versionToDelete + " needs to be clean.");
        FileOperations.removeDirectory( versionToDelete );
      }
    }
  }
  
  private void applyConfiguration(File installDir) throws IOException {
    ensureConfigDirectory(installDir, ImageFusionPlugin.getFusionConfigFile());
  }

  /*
   *  If the configuration directory doesn't exist it is created from the CFusionConfig directory
   *  of the install source.
   */
  public static void ensureConfigDirectory(File installDir, File configDir) throws IOException {
    // Leftover todelete copies of the configuration directory are removed before anything is
    // checked or copied.
    cleanupTodeleteDirs(configDir);
    File srcConfigDir = new File(installDir, "CFusionConfig");
    if (!configDir.exists()) {
      PetCtLogger.logInfo("Configuration directory " + configDir + " not found; creating it.");
      // A missing configuration is built under a todelete name and then renamed into place, so a
      // half-finished copy is never at the real path.
      File tmpConfigDir = new File(TimestampedName.nextName(configDir));
      copyDirectoryWithCreate(srcConfigDir, tmpConfigDir);
      PetCtLogger.logInfo("Rename " + tmpConfigDir + " to " + configDir);
      tmpConfigDir.renameTo(configDir);
    } else {  
      PetCtLogger.logInfo("Configuration directory " + configDir + " already exists.");
      File preferencesDir = new File(configDir, "preferences");
      File srcPreferencesDir = new File(srcConfigDir, "preferences");
      // When the preferences directory was absent, it is copied whole and the per-file steps are
      // skipped. Otherwise StandardLayouts.ini is recopied, and the three other layout files are
      // installed only if missing or empty.
      if (!ensureFolderCopied(preferencesDir, srcPreferencesDir)) {
        copyMissingFiles(preferencesDir, srcPreferencesDir, STANDARD_LAYOUTS_INI);
        installMissingFiles(preferencesDir, srcPreferencesDir, COMPARISON_LAYOUT_INI, SINGLE_MODALITY_LAYOUTS_INI, SINGLE_MODALITY_COMPARISON_LAYOUT_INI);
      }

      File colormapsDir = new File(configDir, "colormaps");
      File srcColormapsDir = new File(srcConfigDir, "colormaps");
      // Colormaps get the missing-or-empty check whatever happened to the preferences. If the
      // colormaps directory itself is absent, every listed map counts as missing.
      installMissingFiles(colormapsDir, srcColormapsDir, HOT_IRON_BK1_MAP, HOT_IRON_BK2_MAP, THERMAL_BK_MAP);
    }
  }
  
  /**
   * Returns true only when the target was absent and has just been filled by copying the whole
   * source directory.
   */
  private static boolean ensureFolderCopied(File target, File sourceDir) throws IOException {
    if (!target.exists()) {
      PetCtLogger.logInfo(target.getName() + " directory not found under " + target.getParentFile().getAbsolutePath() + 
                            ".  Will create it and copy files.");
      copyDirectoryWithCreate(sourceDir, target);
      return true;
    }
    return false;
  }

  private static void copyMissingFiles(File preferencesDir, File sourceDir, String... fileNames) 
                                        throws IOException {
    for (String fileName : fileNames) {
      File targetFile = new File(preferencesDir, fileName);
      File sourceFile = new File(sourceDir, fileName);
      copyFileSafely(targetFile, sourceFile);
    }
  }
  
  private static void installMissingFiles(File preferencesDir, File sourceDir, String... fileNames) 
                                        throws IOException {
    for (String fileName : fileNames) {
      File targetFile = new File(preferencesDir, fileName);
      File sourceFile = new File(sourceDir, fileName);
      // A zero-length file counts as missing, so an empty leftover gets replaced. A source file
      // absent from the package only produces a warning.
      if (!targetFile.exists() || targetFile.length() == 0) {
        PetCtLogger.logInfo("File " + fileName + " not found under " + preferencesDir.getAbsolutePath() + ". Will install it.");
        if (sourceFile.exists()) {
          copyFileSafely(targetFile, sourceFile);
        }
        else {
          PetCtLogger.logWarning("File " + fileName + " not provided in the install package " + 
                          "(not found in " + sourceFile.getAbsolutePath() + "). Nothing to install.");
        }
      }
    }
  }
  
  /**
   * Catches every Throwable and only logs it, so one failed copy does not stop the remaining files
   * or the upgrade.
   */
  private static void copyFileSafely(File targetFile, File sourceFile) {
    try {
      FileOperations.copyFile(sourceFile, targetFile);
      PetCtLogger.logInfo(MessageFormat.format("Copy file from {0} to {1}", sourceFile.getAbsolutePath(), targetFile.getAbsolutePath()));
    }
    catch (Throwable e) {
      PetCtLogger.logException(MessageFormat.format("Error copying file from {0} to {1}", sourceFile.getAbsolutePath(), targetFile.getAbsolutePath()), e);
    }
  }
  
  /**
   * The destination directory is created before the copy. Every directory copy in this class goes
   * through here.
   */
  private static void copyDirectoryWithCreate(File srcDir, File destDir) throws IOException {
    FileOperations.createDirectory(destDir);
    PetCtLogger.logInfo("Copying files from directory " + srcDir + " to directory " + destDir);
    FileOperations.copyDirectory(srcDir, destDir);
  }
}
