/*
 * Decides whether the Convergent Fusion module may run, and installs or upgrades it from the
 * server. create builds the manager and calls initialize, which reads the version this build
 * supports, the installed version and the latest version in the server's upgrade file for the
 * current track. It then runs checkAndUpgrade and afterwards refreshState. The check may install a
 * newer module, reread the installed version and move to the last track named in the control file.
 * refreshState then sets the flag that isEnabled reports, possibly on a background thread.
 */
package MelvaVo;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ConvergentFusionUpgradeManager {

	private static final String upgradeFileName = "ConvergentFusion.upgrade";
	public static final String featureName = "ConvergentFusion";

	private static final String upgradeFilePath = "/MelvaVo/ConvergentFusion.upgrade"; // full path on the server

	private final ProtocolRepository context;
	private final String appName = "MelvaVo";
	private final String upgradeTracksKey = "upgradeTracks";
	private final String evaluationTrack = "evaluation";

	/**
	 * Volatile because refreshState may write it on a pooled thread while isEnabled reads it on
	 * another; it stays false until refreshState decides.
	 */
	private volatile boolean enabled = false;

	private UpgradeManager upgradeRepository;

	private Version featureVersion;
	private Version installedVersion;
	private Version serverVersion;

	/**
	 * Starts as the application's configured track; tryNextTrack may replace it, and later loads
	 * then use the new track.
	 */
	private String track;

	public static ConvergentFusionUpgradeManager create(ProtocolRepository context) {
		final ConvergentFusionUpgradeManager upgrader = new ConvergentFusionUpgradeManager(context);
		upgrader.initialize();
		return upgrader;
	}

	private ConvergentFusionUpgradeManager(ProtocolRepository context) {
		this.track = ApplicationHub.getInstance().getUpgradeTrack();
		this.context = context;
	}

	public boolean isEnabled() {
		return enabled;
	}

	private void initialize() {
		loadFeatureVersion();
		loadInstalledVersion();
		loadUpgradeInfo();
		// True when either version is unknown or both share a major number; scheduleCheck uses
		// this to choose between running the check in the background and running it on this
		// thread.
		final boolean isFeatureVersionOk = isFeatureVersionOk();
		scheduleCheck(isFeatureVersionOk);
	}

	private void loadFeatureVersion() {
		try {
			featureVersion = ConvergentFusionVersion.currentVersion();
		} catch (VersionInfoException ti) {
			PetCtLogger
					.logException(
							"Unable to determine Convergent PET/CT Fusion MelvaVo feature version. Installation/upgrade logic will be disabled.",
							ti);
			// A null feature version makes checkAndUpgrade return at once and makes refreshState
			// leave the module disabled.
			featureVersion = null;
		}
	}

	private void loadInstalledVersion() {
		// Cleared before the read so that a failure, including the reread after an upgrade, leaves
		// null (treated as not installed) rather than the old value.
		installedVersion = null;
		try {
			installedVersion = ConvergentFusionVersion.readInstalledVersion();
		} catch (VersionInfoException ti) {
			PetCtLogger
					.logException(
							"Unable to determine current installed version. Will assume that the application is not installed.",
							ti);
		}
	}

	private void loadUpgradeInfo() {
		try {
			// The upgrade manager gets both the track URL derived from the stable one and the
			// stable URL itself; serverVersion is the latest version of this feature that it
			// reports.
			final URL stableUpgradeFileUrl = buildUpgradeUrl(context.getServerUrl());
			upgradeRepository = new UpgradeManager(
					UpgradeTrackManager.deriveTrackUrl(stableUpgradeFileUrl, track, upgradeFileName),
					stableUpgradeFileUrl, new ConvergentFusionUpgrader());

			this.serverVersion = upgradeRepository.getLatestVersion(featureName);
		} catch (UpgradeFileException ju) {
			PetCtLogger.logWarning("Unable to determine upgrade information from upgrade file: " + ju.toString());
			serverVersion = null;
		} catch (UpgradeException k) {
			PetCtLogger
					.logWarning("Could not find the Convergent "
							+ "Fusion upgrade file; " + "installation or upgrade of the Convergent PET/CT "
							+ "Fusion module will not be available.");
			serverVersion = null;
		}
	}

	/**
	 * The path begins with a slash, so it replaces the server URL's path and keeps its scheme,
	 * host and port: a server URL with path /app/ resolves to the same host with path
	 * /MelvaVo/ConvergentFusion.upgrade.
	 */
	private URL buildUpgradeUrl(URL serverUrl) throws UpgradeException {
		try {
			return new URL(serverUrl, upgradeFilePath);
		} catch (MalformedURLException e) {
			throw new UpgradeException("Unable to determine Convergent Fusion stable track upgrade URL", e);
		}
	}

	private boolean isFeatureVersionOk() {
		if (featureVersion == null) {
			return true;
		}

		return isInstalledVersionOk();
	}

	private boolean isInstalledVersionOk() {
		if (installedVersion == null) {
			return true;
		}

		return sameVersion(featureVersion, installedVersion);
	}

	private boolean reportUpgradeAvailable(boolean install) {
		String type = install ? "installation" : "upgrade";

		// Both versions are set here: checkAndUpgrade has returned early on a null feature
		// version, and isUpgradeAvailable has already handled a null server version.
		if (!sameVersion(featureVersion, serverVersion)) {
			PetCtLogger.logWarning("An " + type + " file is available from the server under "
					+ track + " upgrade track, but it is " + "incompatible with the version "
					+ "of the integration of the running " + "MelvaVo.  Server version = " + serverVersion + "; MelvaVo "
					+ "feature version = " + featureVersion);

			return false;
		} else {
			PetCtLogger.logInfo("An " + type + " file is available from the server, version = " + serverVersion);

			return true;
		}
	}

	/**
	 * Only major numbers are compared: 3.1 and 3.4 count as the same, 3.9 and 4.0 do not; finer
	 * ordering is left to compareTo in isUpgradeAvailable.
	 */
	private boolean sameVersion(Version v1, Version v2) {
		return v1.getMajor() == v2.getMajor();
	}

	private void scheduleCheck(boolean isCompatible) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				runUpgradeCheck(ConvergentFusionUpgradeManager.this);
				refreshInstallState(ConvergentFusionUpgradeManager.this);
			}
		};

		// When compatible, the check runs on a pooled thread and create returns at once; otherwise
		// the check and any upgrade finish before create returns, so isEnabled is already settled.
		if (isCompatible) {
			CallableUtilities.getUnderlyingThreadCache().execute(runnable);
		} else {
			runnable.run();
		}
	}

	private void checkAndUpgrade() {
		// The outer catch only logs unexpected exceptions, so the runnable still goes on to
		// refreshState.
		try {
			if (featureVersion == null) {
				// if feature version is not able to be determined, disable
				// application
				return;
			}

			boolean result = false;
			try {
				result = isUpgradeAvailable();
			} catch (UpgradeException k) {
				PetCtLogger.logException("Unable to determine if there is an " + "upgrade available on the server.",
						k);
			}

			if (result) {
				PetCtLogger.logInfo("Upgrade available, version: " + serverVersion);

				try {
					upgradeRepository.addUpgradeRequest(featureName);
					// Queues this feature for upgrade, then runs the upgrade with the no-op
					// listener.
					upgradeRepository.doUpgrade(UpgradeManager.nullListener);
				} catch (UpgradeException k) {
					PetCtLogger.logException("Error occurred during installation", k);
				}
				// Reread even when the upgrade threw, so refreshState judges whatever version is
				// now installed.
				loadInstalledVersion(); // reload for new version
			}

		} catch (Exception e) {
			PetCtLogger.logException("Error occurred while checking or performing upgrade", e);
		}
	}

	/**
	 * The checks run in order. Non-Windows platforms get false. A missing server version tries the
	 * next track. A false from the upgrade manager's own check ends with false. With nothing
	 * installed, a matching major means install. An installed version older than the server's
	 * means upgrade if the majors match. Every other case tries the next track.
	 */
	private boolean isUpgradeAvailable() throws UpgradeException {
		if (!PlatformUtilities.isWindows()) {
			PetCtLogger.logInfo("Not running Windows: no installation/upgrade available.");
			return false;
		}
		if (serverVersion == null) {
			PetCtLogger.logInfo("No installation/upgrade available from + " + track + " upgrade track on this PACS server.");
			return tryNextTrack();
		}

		if (!upgradeRepository.isUpgradeAvailable()) {
			PetCtLogger.logInfo("No installation/upgrade available from this "
					+ "PACS server for the current platform (" + PlatformUtilities.getCurrentPlatform() + " ).");
			return false;
		}

		if (installedVersion == null) {
			PetCtLogger.logInfo("Fusion module is not installed on this workstation.");
			if (!reportUpgradeAvailable(true))
				return tryNextTrack();
			else
				return true;
		}

		PetCtLogger.logInfo("Fusion module is installed on this workstation, version = " + this.installedVersion);

		// Possibly upgrading.  Check for a newer available version.
		if (this.installedVersion.compareTo(this.serverVersion) < 0) {
			if (!reportUpgradeAvailable(false)) {
				return tryNextTrack();
			} else {
				return true;
			}
		}
		PetCtLogger.logInfo("Currently installed version (" + this.installedVersion + ") is the same or newer than version available from " + track + " upgrade track on this PACS server (" + this.serverVersion + ").");
		return tryNextTrack();
	}
	private boolean tryNextTrack() throws UpgradeException {
		// After a switch the track equals the configured last track, so a further call returns
		// false; this bounds the recursion through isUpgradeAvailable.
		final String nextTrack = getUpgradeTrack();
		if (!this.track.equalsIgnoreCase(nextTrack)) {
			this.track = nextTrack;
			PetCtLogger.logInfo("Looking for compatible version from " + this.track + " track (the last track configured in [" + appName + ".cfg:" + upgradeTracksKey + "])... ");
			// Reloading replaces upgradeRepository and serverVersion for the new track before the
			// checks repeat.
			loadUpgradeInfo();
			return isUpgradeAvailable();
		}
		PetCtLogger.logInfo("Already looked at the latest track, " + this.track + ", (the last track configured in [" + appName + ".cfg:" + upgradeTracksKey + "]), will not look further.");
		return false;
	}

	private void refreshState() {
		final boolean isCompatible = isFeatureVersionOk();

		if (featureVersion == null) {
			PetCtLogger.logWarning("Unable to verify if the " + "application is installed.  Assuming it is not.");
			this.enabled = false;
			return;
		}

		if (!isCompatible) {
			PetCtLogger.logWarning("This version of MelvaVo is not compatible "
								+ "with the installed version of the fusion "
								+ "module.  The fusion application will be "
								+ "disabled.");

			this.enabled = false;
			return;
		}

		// With the versions compatible, enabled just reflects whether a version is installed,
		// including one that checkAndUpgrade has just installed.
		this.enabled = (installedVersion != null);
		PetCtLogger.logInfo("Fusion module installed? " + this.enabled);
		if (this.enabled) {
			PetCtLogger.logInfo("Fusion module version = " + this.installedVersion);
		}
	}

	public String getUpgradeTrack() {
		ControlFile cf = context.getControlFile();
		if (cf == null) {
			return evaluationTrack;
		}
		// A value such as stable,beta yields beta; with no control file or no such key, the
		// evaluation track is used.
		java.util.List list = cf.GetValueArray(appName, upgradeTracksKey, ",");
		if (list == null) {
			return evaluationTrack;
		}
		return (String) list.get(list.size() - 1);
	}

	public static void runUpgradeCheck(ConvergentFusionUpgradeManager upgrader) {
		upgrader.checkAndUpgrade();
	}

	public static void refreshInstallState(ConvergentFusionUpgradeManager upgrader) {
		upgrader.refreshState();
	}
}
