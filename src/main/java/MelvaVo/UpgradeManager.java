package MelvaVo;

import FileUtilities.FileOperations;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.guiutilities.progress.ProgressInputStream;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.tools.lib.CompressionUtils;
import com.syrobex.tools.lib.Interruptor;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CancellationException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringUtils;

/**
 * Class for upgrading the viewer by installing the latest versions of the
 * viewer and plugins. During construction it downloads the upgrade script,
 * which tells the viewer where to download the various installers from, as
 * well as the latest version for each application, the minimum required
 * version, and that url for the release notes.
 */
public class UpgradeManager
{
  public static final String upgradeSection = "UPGRADE";
  public static final String upgradeScriptKey = "UPGRADE_SCRIPT";
  public static final String latestVersionKey = "LATEST_VERSION";
  public static final String minimumVersionKey = "MINIMUM_VERSION";
  public static final String releaseNotesKey = "RELEASE_NOTES";
  public static final String installerKey = "INSTALLER";

  /**
   * Key prefixes in the control file, e.g. "WINDOWS_UPGRADE_SCRIPT" in section UPGRADE or
   * "WINDOWS64_INSTALLER" in an application's section.
   */
  private static final String windowsPlatform = "WINDOWS";
  private static final String windows64Platform = "WINDOWS64";

  private static final String zipExtension = ".zip";

  /**
   * Applies only to reading the control file; installer downloads set no timeout.
   */
  private static final int readTimeoutSeconds = 30;

  /**
   * No-op factory for callers that need no download progress.
   */
  public static final ProgressMeterFactory nullListener = new ProgressMeterFactory()
    {
      public void releaseProgressMeter(ProgressMeter meter)
      {
      }

      public ProgressMeter createProgressMeter(String description, URL url)
      {
        return ProgressMeter.NULL_PROGRESS_METER;
      }
    };

  /**
   * Receives the downloaded files; its name prefixes every log message.
   */
  private final UpgradeTask logSink;

  /**
   * Installer platform to use from the upgrade file.
   */
  private final String platform;

  /**
   * Map of applications to install from the installer URL for each
   * application. An insertion-order iteration is used to ensure that the
   * order installers are applied is maintained.
   */
  private final Map requests = new LinkedHashMap();

  /**
   * Control file containing the upgrade script and the latest versions of all
   * applications.
   */
  private ControlFile controlFile;

  /**
   * URL from which the control file was last read. This is needed in case the
   * url for the control file was a relative URL.
   */
  private URL upgradeUrl;

  /**
   * Set to true if the upgrade process is cancelled.
   */
  private boolean cancelled = false;

  /**
   * Reads and validates the control file up front; any failure is thrown from here as
   * UpgradeException.
   */
  public UpgradeManager(URL defaultUpgradeUrl, URL fallbackUrl,
      UpgradeTask logSink) throws UpgradeException
  {
    this.logSink = logSink;

    // Must be set before validation, which checks installer URLs for the current platform.
    platform = currentPlatform();

    readUpgradeFile(defaultUpgradeUrl, fallbackUrl);
    validateUpgradeFile();

    Log.trace("Printing out the content of the control file:" +
        controlFile.logString(UpgradeManager.upgradeSection, true));
  }

  /**
   * Null on an unknown platform, which makes every per-platform script or installer lookup return
   * null.
   */
  private static String currentPlatform()
  {
    if (PlatformUtilities.isUnknownPlatform())
    {
      return null;
    }
    else if (PlatformUtilities.isWindows32())
    {
      return windowsPlatform;
    }
    else if (PlatformUtilities.isWindows64())
    {
      return windows64Platform;
    }
    else
    {
      return PlatformUtilities.getCurrentPlatform().name();
    }
  }

  private void logInfo(String msg)
  {
    Log.trace(logSink.getName() + msg);
  }

  private void logWarning(String msg)
  {
    Log.warning(logSink.getName() + msg);
  }

  /**
   * Gets the URL for the upgrade script.
   *
   * @return URL for upgrade script, or null if no upgrade script is available
   */
  private URL getUpgradeUrl()
  {
    return getUpgradeUrlForPlatform(platform);
  }

  /**
   * Gets the upgrade script url for a particular platform.
   */
  private URL getUpgradeUrlForPlatform(String platform)
  {
    return resolveUrl(getUpgradeScriptPath(platform));
  }

  /**
   * Looks up "<platform>_UPGRADE_SCRIPT" in section UPGRADE; null when the platform is unknown or
   * the key is absent.
   */
  private String getUpgradeScriptPath(String platform)
  {
    if (platform == null)
    {
      return null;
    }

    String key = platform + "_" + upgradeScriptKey;
    return controlFile.GetValue(upgradeSection, key);
  }

  /**
   * An empty path counts as no script here, yet isUpgradeAvailable can still be true, since
   * resolving "" yields the control file's own URL.
   */
  private boolean hasUpgradeScript()
  {
    return !StringUtils.isEmpty(getUpgradeScriptPath(platform));
  }

  /**
   * Checks if the installed version of an application is below the minimum
   * required version or not.
   *
   * @param application
   * Application name.
   * @param version
   * Installed version.
   *
   * @return true if the installed version is below the minimum required
   * version.
   */
  public boolean isBelowMinimumVersion(String application, Version version)
      throws UpgradeException
  {
    Version test = getMinimumVersion(application);
    // Strictly less: an installed version equal to the minimum is accepted.
    return (version.compareTo(test) < 0);
  }

  /**
   * Checks if the installed version of an application is below the latest
   * version or not.
   *
   * @param application
   * Application name.
   * @param version
   * Installed version.
   *
   * @return true if the installed version is below the latest version.
   */
  public boolean isBelowLatestVersion(String application, Version version)
      throws UpgradeException
  {
    Version test = getLatestVersion(application);
    return (version.compareTo(test) < 0);
  }

  /**
   * Checks if an upgrade is available or not.
   *
   * @return true if an upgrade script URL has been supplied in the upgrade
   * file.
   */
  public boolean isUpgradeAvailable()
  {
    return getUpgradeUrl() != null;
  }

  /**
   * Retrieves the latest version of the specified application from the upgrade
   * script.
   *
   * @param application
   * Name of application to get latest version for.
   *
   * @return Latest version.
   */
  public Version getLatestVersion(String application) throws UpgradeException
  {
    try
    {
      return parseVersion(controlFile.GetValue(application, latestVersionKey));
    }
    catch (UpgradeException e)
    {
      // Prefixes the section name so the failing application appears in the message.
      throw new UpgradeException('[' + application + "] ", e);
    }
  }

  /**
   * Retrieves the minimum required version of the specified application from
   * the upgrade script.
   *
   * @param application
   * Name of application to get minimum version for.
   *
   * @return Minimum allowed version.
   */
  private Version getMinimumVersion(String application) throws UpgradeException
  {
    try
    {
      return parseVersion(controlFile.GetValue(application, minimumVersionKey));
    }
    catch (UpgradeException e)
    {
      throw new UpgradeException('[' + application + ']', e);
    }
  }

  /**
   * Gets the installer url for the given application on the current platform.
   *
   * @param application
   * application to get installer url for
   *
   * @return installer url, or null if not defined in the upgrade file
   */
  private URL getInstallerUrlForPlatform(String application)
  {
    return getInstallerUrl(application, platform);
  }

  /**
   * Retrieves the URL for the specified application's installer for the
   * specified platform.
   *
   * @param application
   * Name of application to get installer URL for.
   * @param platform
   * Platform to get the URL for.
   *
   * @return URL of the application's installer, or null if it is not defined
   * in the upgrade file.
   */
  private URL getInstallerUrl(String application, String platform)
  {
    if (platform == null)
    {
      return null;
    }

    String key = platform + "_" + installerKey;
    return resolveUrl(controlFile.GetValue(application, key));
  }

  /**
   * Retrieves the URL for the specified application's release notes.
   *
   * @param application
   * Name of application to get release notes URL for.
   *
   * @return URL of the application's release notes, or null if it is not
   * defined in the upgrade file.
   */
  public URL getReleaseNotesUrl(String application)
  {
    // Relative paths resolve against the URL the control file was actually read from, default or
    // fallback.
    return resolveUrl(controlFile.GetValue(application, releaseNotesKey));
  }

  /**
   * Clear upgrade requests set by calls to addUpgradeRequest.
   */
  public void clearRequests()
  {
    requests.clear();
  }

  /**
   * Adds upgrade request for the specified installer.
   *
   * @param application
   * ID of the application whose installer to download.
   */
  public void addUpgradeRequest(String application) throws UpgradeException
  {
    URL url = getInstallerUrlForPlatform(application);
    if (url == null)
    {
      throw new InstallException(String.format("Unable to get the installer url for application " +
          "\"%s\" (platform = %s)", application, platform));
    }

    // Re-adding an application replaces its URL but keeps its first position in the install order.
    requests.put(application, url);
  }

  /**
   * Downloads all added upgrade requests and passes the downloaded files to
   * the upgrade task. Downloaded files are deleted afterwards unless the task
   * reports that it still needs them.
   *
   * @param factory
   * Factory to use for creating progress meters while downloading.
   */
  public void doUpgrade(ProgressMeterFactory factory) throws UpgradeException
  {
    // Starts true so an exception during download or export deletes the temp files in finally;
    // only a completed export whose task reports isAvailable() false keeps them.
    boolean allSucceeded = true;

    // With no requests, not even the upgrade script is downloaded.
    if (requests.size() == 0)
    {
      logInfo("doUpgrade called without any upgrade requests");
      return;
    }

    File customActionScript = null;
    List files = new ArrayList();
    try
    {
      if (hasUpgradeScript())
      {
        // Always saved as a regular file, even for a .zip URL, with a null meter.
        customActionScript = downloadRegularFile(logSink.getDescription(), getUpgradeUrl(), null);
      }

      for (Iterator it = requests.entrySet().iterator(); it.hasNext();)
      {
        Map.Entry entry = (Map.Entry)it.next();

        String name = (String)entry.getKey();
        URL url = (URL)entry.getValue();

        ProgressMeter meter = factory.createProgressMeter(name, url);
        File file = downloadFile(name, url, meter);
        logInfo("Downloaded file " + file);

        files.add(file);
        factory.releaseProgressMeter(meter);
      }

      // Files arrive in request order; each is a temp file or, for .zip URLs, an extracted temp
      // directory.
      logSink.export(customActionScript, files);
      allSucceeded = logSink.isAvailable();
    }
    finally
    {
      if (allSucceeded)
      {
        deleteTempFile(customActionScript);

        for (Iterator it = files.iterator(); it.hasNext();)
        {
          File file = (File)it.next();
          deleteTempFile(file);
        }
      }
    }
  }

  /**
   * Indicates that the upgrade should be stopped. Note, that the upgrade is
   * stopped only if it is currently in files downloading stage.
   */
  public synchronized void cancel()
  {
    // Polled only by the download loops through createInterruptor; synchronized with isCancelled
    // so a flag set on another thread is seen.
    cancelled = true;
  }

  private synchronized boolean isCancelled()
  {
    return cancelled;
  }

  /**
   * Accepts null and paths that no longer exist; directories from zip downloads go through
   * removeDirectory.
   */
  private void deleteTempFile(File file)
  {
    if (file == null)
    {
      return;
    }

    if (!file.exists())
    {
      return;
    }

    if (file.isDirectory())
    {
      FileOperations.removeDirectory(file);
    }
    else
    {
      file.delete();
    }
  }

  /**
   * Downloads the specified file to a local temp file.
   *
   * @param name
   * Name to be used as prefix for the temp file.
   * @param url
   * Location to download the file from.
   * @param meter
   * Progress meter to update while downloading.
   *
   * @throws UpgradeException
   * @throws CancellationException
   */
  private File downloadFile(String name, URL url, ProgressMeter meter)
      throws UpgradeException
  {
    // getFile includes any query string, so "setup.zip" is unpacked while "setup.zip?v=2" is saved
    // as a regular file.
    if (url.getFile().endsWith(zipExtension))
    {
      logInfo("Getting zip file");
      return downloadZipFile(name, url, meter);
    }
    else
    {
      logInfo("Getting regular file");
      return downloadRegularFile(name, url, meter);
    }
  }

  private File downloadRegularFile(String name, URL url, ProgressMeter meter)
      throws UpgradeException
  {
    File outputFile = null;

    InputStream rawInput = null;
    ProgressInputStream input = null;
    try
    {
      URLConnection connection = url.openConnection();
      // -1 when the server sends no length; passed to the progress stream as is.
      int size = connection.getContentLength();
      rawInput = connection.getInputStream();
      input = new ProgressInputStream(rawInput, meter, size);

      // Prefix is the application name, suffix the URL's extension, e.g. ".msi". A prefix under
      // three characters makes createTempFile throw, which ends as UpgradeException below.
      outputFile = File.createTempFile(name, getFileExtension(url.getFile()));
      FileOperations.saveFile(outputFile, input, createInterruptor());

      return outputFile;
    }
    catch (CancellationException ex)
    {
      // The partial file is removed and cancellation is rethrown unwrapped, so callers can tell it
      // from a failure.
      deleteTempFile(outputFile);
      throw ex;
    }
    catch (Exception e)
    {
      deleteTempFile(outputFile);
      throw new UpgradeException("Error downloading " + url, e);
    }
    finally
    {
      closeQuietly(input);
    }
  }

  private File downloadZipFile(String name, URL url, ProgressMeter meter)
      throws UpgradeException
  {
    File outputDirectory = null;

    InputStream rawInput = null;
    ProgressInputStream progressInput = null;
    BufferedInputStream bufferedInput = null;
    ZipInputStream input = null;
    try
    {
      URLConnection connection = url.openConnection();
      int size = connection.getContentLength();
      rawInput = connection.getInputStream();
      progressInput = new ProgressInputStream(rawInput, meter, size);
      // Progress is counted on the raw stream, before unzipping, because size is the compressed
      // length.
      bufferedInput = new BufferedInputStream(progressInput);
      input = new ZipInputStream(bufferedInput);

      // Returns the extracted directory, not the archive.
      outputDirectory = createTempDirectory(name, "");
      CompressionUtils.unzip(input, outputDirectory, createInterruptor());

      return outputDirectory;
    }
    catch (CancellationException ex)
    {
      deleteTempFile(outputDirectory);
      throw ex;
    }
    catch (Exception e)
    {
      deleteTempFile(outputDirectory);
      throw new UpgradeException("Error downloading " + url, e);
    }
    finally
    {
      closeQuietly(input);
    }
  }

  private Interruptor createInterruptor()
  {
    return new Interruptor()
    {
      @Override
      public boolean isInterrupted()
      {
        return isCancelledFor(UpgradeManager.this);
      }

      @Override
      public String getInterruptReason()
      {
        return "User interrupted download";
      }
    };
  }

  private static File createTempDirectory(String prefix, String suffix)
      throws IOException
  {
    // Reserves a unique name, then swaps the file for a directory of that name.
    File dir = File.createTempFile(prefix, suffix);
    dir.delete();
    dir.mkdir();
    return dir;
  }

  private static String getFileExtension(String filename)
  {
    String extension = "";
    // The extension keeps its dot: "/dl/setup.exe" gives ".exe"; no dot gives "", so the temp file
    // then has no extension.
    int sep = filename.lastIndexOf('.');
    if (sep >= 0)
    {
      extension = filename.substring(sep);
    }
    return extension;
  }

  /**
   * Resolves a possibly relative URL to a fully qualified URL.
   *
   * @param relativeUrl
   * Relative URL to resolve. If null is supplied, null is returned.
   *
   * @return Absolute URL if the supplied URL is already absolute or can be
   * converted to an absolute URL, null if the relative URL is null or
   * invalid.
   */
  private URL resolveUrl(String relativeUrl)
  {
    if (relativeUrl == null)
    {
      // Null means the key is absent from the control file.
      return null;
    }

    try
    {
      // Absolute values ignore upgradeUrl; relative ones such as "win/setup.exe" resolve against
      // the control file's location.
      return new URL(upgradeUrl, relativeUrl);
    }
    catch (MalformedURLException e)
    {
      // An invalid URL cannot be used, so treat it as missing.
      return null;
    }
  }

  /**
   * Parses a version number string.
   *
   * @param version
   * Version number to parse.
   *
   * @return Parsed version number.
   * @throws UpgradeException
   */
  private static Version parseVersion(String version) throws UpgradeException
  {
    try
    {
      return new ProjectVersion(version);
    }
    catch (VersionInfoException e)
    {
      throw new UpgradeException("Unable to get version from update file", e);
    }
  }

  /**
   * Reads the upgrade file, falling back to the second URL if reading from
   * the first one fails.
   *
   * @param defaultUpgradeUrl
   * Primary URL from which to read upgrade file.
   * @param fallbackUpgradeUrl
   * Fallback URL from which to read upgrade file.
   */
  private void readUpgradeFile(URL defaultUpgradeUrl, URL fallbackUpgradeUrl)
    throws UpgradeException
  {
    try
    {
      logInfo("Reading upgrade file, see: " + defaultUpgradeUrl + " for more info.");
      // Only an UpgradeException from the default URL triggers the fallback; a fallback failure
      // propagates to the constructor.
      controlFile = openControlFile(defaultUpgradeUrl);
      // Set only after a successful read, so relative URLs resolve against the file actually used.
      upgradeUrl = defaultUpgradeUrl;
    }
    catch (UpgradeException e)
    {
      logWarning("Upgrade URL failed: " + e);

      logWarning("Reading upgrade file using fallback URL " + fallbackUpgradeUrl);
      controlFile = openControlFile(fallbackUpgradeUrl);
      upgradeUrl = fallbackUpgradeUrl;
    }
  }

  private ControlFile openControlFile(URL url)
      throws UpgradeException
  {
    InputStream input = null;
    try
    {
      URLConnection connection = url.openConnection();
      // Set a read timeout so an unresponsive server does not block forever.
      connection.setReadTimeout((int)TimeUnit.MILLISECONDS.convert(readTimeoutSeconds, TimeUnit.SECONDS));

      input = connection.getInputStream();
      ControlFile file = new ControlFile(input, url.toExternalForm());
      file.Read();
      return file;
    }
    catch (IOException e)
    {
      throw new UpgradeFileException("IO error accessing upgrade file", e);
    }
    catch (ControlFileException e)
    {
      throw new UpgradeException("Error parsing upgrade file", e);
    }
    finally
    {
      closeQuietly(input);
    }
  }

  /**
   * Performs minimal sanity checks on the upgrade file to make sure it
   * contains valid entries for all required data.
   *
   * @throws UpgradeException
   */
  private void validateUpgradeFile() throws UpgradeException
  {
    // Every control file needs a Windows script, 32- or 64-bit, whatever the current platform.
    if (getUpgradeUrlForPlatform(windowsPlatform) == null &&
        getUpgradeUrlForPlatform(windows64Platform) == null)
    {
      throw new UpgradeException("Upgrade file missing Windows upgrade script URL");
    }

    // The current platform's installer is required only when it has an upgrade script; the Windows
    // installer check below always applies.
    boolean upgrey = isUpgradeAvailable();
    // The empty prefix matches every section; UPGRADE is skipped and every other section is
    // treated as an application.
    Vector sections = controlFile.GetSectionsStartingWith("");
    for (Iterator it = sections.iterator(); it.hasNext();)
    {
      String application = (String)it.next();
      if (application.equals(upgradeSection))
      {
        continue;
      }

      // Called only to fail early on a missing or unparsable version; the results are discarded.
      getLatestVersion(application);
      getMinimumVersion(application);

      if (getReleaseNotesUrl(application) == null)
      {
        throw new UpgradeException("Upgrade file missing release notes");
      }

      if (upgrey && getInstallerUrlForPlatform(application) == null)
      {
        throw new UpgradeException("Upgrade file missing " + platform +
            " installer URL for " + application);
      }

      if (getInstallerUrl(application, windowsPlatform) == null &&
          getInstallerUrl(application, windows64Platform) == null)
      {
        throw new UpgradeException("Upgrade file missing Windows installer URL" +
            " for " + application);
      }
    }
  }

  private static void closeQuietly(InputStream input)
  {
    if (input != null)
    {
      try
      {
        input.close();
      }
      catch (IOException e)
      {
        // Ignore, closing quietly.
      }
    }
  }

  /**
   * E.g. toWindowsKey("INSTALLER") returns "WINDOWS_INSTALLER".
   */
  public static String toWindowsKey(String key)
  {
    return windowsPlatform + '_' + key;
  }

  public static String toWindows64Key(String key)
  {
    return windows64Platform + '_' + key;
  }

  /**
   * Lets the anonymous Interruptor read the flag under the manager's lock.
   */
  public static boolean isCancelledFor(UpgradeManager manager)
  {
    return manager.isCancelled();
  }
}
