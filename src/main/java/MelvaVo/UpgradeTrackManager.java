package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.net.MalformedURLException;
import java.net.URL;

public class UpgradeTrackManager
{
    private static final String TRACKS_ROOT = "/MelvaVo-tracks";
    private static final String UPGRADE_FILE_NAME = "MelvaVo.upgrade";
    public static final String APP_PATH = "/MelvaVo/";
    public static final String UPGRADE_PATH = APP_PATH + UPGRADE_FILE_NAME;
    public static final String JAVA_KEY = "Java";
    public static final String LIBRARY_KEY = "ClinicalViewerLibrary";
    public static final String VIEWER_KEY = "ClinicalViewer";

    private UpgradeManager upgradeManager;
    private Version javaVersion;
    private Version libraryVersion;
    private Version viewerVersion;

    /**
     * Reads the local versions and then fetches the latest version for all three keys. Any failure
     * throws from the constructor.
     */
    public UpgradeTrackManager(URL baseUrl, String trackName) throws ViewerException
    {
        URL trackUrl = deriveTrackUrl(baseUrl, trackName, UPGRADE_FILE_NAME);
        upgradeManager = new UpgradeManager(trackUrl, baseUrl, new ViewerUpgradeTask());
        initVersions();
        loadTracks();
    }

    /**
     * Has the upgrade check returned yet?
     */
    public boolean isReady()
    {
        return upgradeManager.isUpgradeAvailable();
    }

    /**
     * Get the latest version of the viewer.
     */
    public Version getViewerInfo() throws ViewerException
    {
        return upgradeManager.getLatestVersion(VIEWER_KEY);
    }

    public boolean hasUpgrades() throws ViewerException
    {
        // Short-circuits: later components are not checked once one needs an upgrade.
        return (javaNeedsUpgrade() || libraryNeedsUpgrade() || viewerNeedsUpgrade());
    }

    public boolean hasDowngrades() throws ViewerException
    {
        return (javaNeedsDowngrade() || libraryNeedsDowngrade() || viewerNeedsDowngrade());
    }

    public boolean javaNeedsUpgrade() throws ViewerException
    {
        return upgradeManager.isBelowMinimumVersion(JAVA_KEY, javaVersion);
    }

    public boolean libraryNeedsUpgrade() throws ViewerException
    {
        return upgradeManager.isBelowMinimumVersion(LIBRARY_KEY, libraryVersion);
    }

    /**
     * Development builds never report a viewer upgrade or downgrade. Java and library are still
     * checked.
     */
    public boolean viewerNeedsUpgrade() throws ViewerException
    {
        //If we're a development version don't bother telling user that there's an update:
        if (viewerVersion.isDevelopment()){
            return false;
        }

        return upgradeManager.isBelowMinimumVersion(VIEWER_KEY, viewerVersion);
    }

    public boolean javaNeedsDowngrade() throws ViewerException
    {
        return upgradeManager.isBelowLatestVersion(JAVA_KEY, javaVersion);
    }

    public boolean libraryNeedsDowngrade() throws ViewerException
    {
        return upgradeManager.isBelowLatestVersion(LIBRARY_KEY, libraryVersion);
    }

    public boolean viewerNeedsDowngrade() throws ViewerException
    {
        //If we're a development version don't bother telling user that there's an update:
        if (viewerVersion.isDevelopment()){
            return false;
        }
        return upgradeManager.isBelowLatestVersion(VIEWER_KEY, viewerVersion);
    }

    public URL getViewerUrl()
    {
        return upgradeManager.getReleaseNotesUrl(VIEWER_KEY);
    }

    public void upgrade(ProgressMeterFactory factory) throws ViewerException
    {
        // Cleared first so requests from an earlier call are not repeated.
        upgradeManager.clearRequests();
        // a Java request is made on its own, without requests for the other components
        if (javaNeedsDowngrade())
        {
            upgradeManager.addUpgradeRequest(JAVA_KEY);
        }
        else
        {
            if (libraryNeedsDowngrade()) upgradeManager.addUpgradeRequest(LIBRARY_KEY);
            if (viewerNeedsDowngrade()) upgradeManager.addUpgradeRequest(VIEWER_KEY);
        }
        upgradeManager.doUpgrade(factory);
    }

    public void refresh()
    {
        // Refreshing only cancels the current upgrade work.
        upgradeManager.cancel();
    }

    private void initVersions() throws ViewerException
    {
        // Each VersionInfoException is rethrown as UpgradeException carrying the original stack trace.
        // The message tells the Java failure from the viewer or library failure.
        try
        {
            javaVersion = new JavaVersionParser();
        }
        catch (VersionInfoException e)
        {
            ViewerException ex = new UpgradeException("Unable to get current java version: " + e.toString());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        try
        {
            viewerVersion = new VersionPrinter();
            libraryVersion = new ViewerVersion();
        }
        catch (VersionInfoException e)
        {
            ViewerException ex = new UpgradeException("Unable to get current viewer version: " + e.toString());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }

    private void loadTracks() throws ViewerException
    {
        // Return values are discarded. Any ViewerException aborts construction.
        upgradeManager.getLatestVersion(VIEWER_KEY);
        upgradeManager.getLatestVersion(LIBRARY_KEY);
        upgradeManager.getLatestVersion(JAVA_KEY);
    }

    public static URL deriveTrackUrl(URL baseUrl, String trackName, String upgradeFileName)
    {
        // Exact, case-sensitive match. For "stable" the URL is baseUrl itself, without the file
        // name appended.
        if ("stable".equals(trackName))
        {
            // stable track is at root, not in a subdirectory
            return baseUrl;
        }
        URL trackUrl = baseUrl; // fall back to root
        try
        {
            // For track "beta" the path is "/MelvaVo-tracks/beta/MelvaVo.upgrade". The
            // leading slash replaces baseUrl's path and keeps its protocol and host.
            String path = TRACKS_ROOT + "/" + trackName + "/" + upgradeFileName;
            trackUrl = new URL(baseUrl, path);
        }
        catch (MalformedURLException e)
        {
            // On failure the base URL is returned, which is the stable track location.
            DebugManager.getDefault().printError("Cannot derive track upgrade URL: " + e);
        }
        return trackUrl;
    }
}
