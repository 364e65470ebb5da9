/*
 * Logs in without a server. performLogin fills a ProtocolRepository with standalone settings, a
 * control file URL resolved from the launch base URL and a fixed upgrade URL, then gives it a full
 * user. After login, handleLoginResult runs configureServer. While no PACS AE title is stored in
 * WorkstationConfig, it shows a blocking DICOM settings dialog on the Swing event thread and fills
 * in defaults. It then saves the preferences and records the alias as the launcher default. The
 * class also picks the session handler and series loader, and builds a jar URL for the viewer.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import StringUtilities.StringCheck;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OfflineLocation extends LoginStrategy {
	public final static String standaloneMode = "standalone";
	public final static String homeUrl = "https://www.imaging-vendor.example";
	private final static String configFileName = "MelvaVoStandalone.cfg";
	private final static String configDirectory = "Configuration/";

	public OfflineLocation(LaunchSettings parent) {
		super(parent);
	}

	public void performLogin(ProtocolRepository ix, boolean webstartEnabled, boolean promptError) {
		ix.setServerName(config.getServerHost());
		setStandaloneOptions(ix, standaloneMode, hasRegisteredServers(config));
		// This must come after setStandaloneOptions, which clears the URL; set any earlier, the
		// upgrade URL would be wiped.
		URL upgradeUrl = getUpgradeUrl();
		ix.setUrl(upgradeUrl);
		String bookmark = new ServerLocation(standaloneMode, "", upgradeUrl, false).getDescription();
		ix.setBookmark(bookmark);
		// A connection is set only when none is attached, so a repeated login keeps the first.
		if (ix.getConnection() == null) {
			ix.setConnection(new ServerLocation(ix.getAlias(), null, null, false));
		}
		// The alias here is the standalone name whenever setStandaloneOptions found it blank.
		ix.setUser(UserLoader.createFullUser(ix.getAlias()));
	}

	/**
	 * Resolves the config file against the base URL, or returns null when there is no base URL.
	 * Normal URL resolution applies: a base path "/app/" gives
	 * "/app/Configuration/MelvaVoStandalone.cfg", but "/app" gives
	 * "/Configuration/MelvaVoStandalone.cfg".
	 */
	public static URL hasRegisteredServers(LaunchSettings pd) {
		URL base = pd.getBaseUrl();
		if (base == null) {
			return null;
		}
		try {
			URL cfgDirectoryAddress = new URL(base, configDirectory);
			URL cfgAddress = new URL(cfgDirectoryAddress, configFileName);
			return cfgAddress;
		} catch (MalformedURLException e) {
			throw new IllegalStateException("Can't create a URL: " + e);
		}
	}

	private static URL getUpgradeUrl() {
		URL base;
		try {
			base = new URL(homeUrl);
			// An absolute path keeps only the scheme and host of the base, so the result is
			// homeUrl's host with the path /MelvaVo/MelvaVo.upgrade.
			return new URL(base, "/MelvaVo/MelvaVo.upgrade");
		} catch (MalformedURLException e) {
			Log.exception("Invalid standalone upgrade URL", e);
			// A null here ends up as the repository URL in performLogin.
			return null;
		}
	}

	public static void setStandaloneOptions(ProtocolRepository ix, String standaloneAlias, URL serverCfgUrl) {
		// An alias that is already set is kept; only a blank one becomes the standalone name.
		if (StringCheck.isStringBlank(ix.getAlias())) {
			ix.setAlias(standaloneAlias);
		}
		ix.setProxyMode("none");
		ix.setUrl((URL) null);
		ix.setEnabled(false);
		ix.setControlFileUrl(serverCfgUrl);
	}

	public void handleLoginResult(ProtocolRepository ix, ServerLocation result) {
		configureServer(ix);
	}

	private static void configureServer(ProtocolRepository ix) {
		WorkstationConfig preferences = WorkstationConfig.getInstance();

		// A blank AE title means the first run: the user is asked, then the default URL is set
		// outright. Otherwise only a blank default URL is filled.
		if (!isServerConfigured()) {
			configureDicomEntities(ix);
			preferences.setDefaultUrl("https://203.0.113.10:24187");
		} else if (StringCheck.isStringBlank(preferences.getDefaultUrl())) {
			preferences.setDefaultUrl("https://203.0.113.10:24187");
		}

		// This is checked again because the dialog may have left the AE title blank; the local
		// host name then fills it, and a failed lookup leaves it blank.
		if (!isServerConfigured()) {
			setHostName(preferences);
		}

		// Save errors are swallowed, so the login goes on even when saving fails.
		persistSettings(preferences);

		ApplicationHub.getInstance().getLauncherPreferences().setDefaultAlias(ix.getAlias());
	}

	private static boolean isServerConfigured() {
		WorkstationConfig preferences = WorkstationConfig.getInstance();
		return !StringCheck.isStringBlank(preferences.getPacsAeTitle());
	}

	private static void configureDicomEntities(final ProtocolRepository ix) {
		Runnable dicomDialog = new Runnable() {

			public void run() {
				JPanel dicomPanel = new JPanel(new BorderLayout(5, 5));
				DicomPreferencePane dicomEntitySettingsPanel = new DicomPreferencePane(ix, ix.getDisplaySettings().getPreferenceNode());
				dicomEntitySettingsPanel.init();

				JPanel infoPanel = new JPanel(new BorderLayout(5, 5));
				infoPanel.add(new JLabel("Enter required information to search a remote Dicom Server:"), BorderLayout.SOUTH);
				dicomPanel.add(infoPanel, BorderLayout.NORTH);
				dicomPanel.add(dicomEntitySettingsPanel, BorderLayout.CENTER);

				MultiMonitorOptionDialog.showMessageDialog(ix.getViewingFrame(), dicomPanel, "Configure DICOM Entities",
						JOptionPane.OK_CANCEL_OPTION);

				dicomEntitySettingsPanel.save();

				// Hiding, reshowing and raising the viewing frame puts it back in front once the
				// dialog has closed.
				ix.getViewingFrame().setVisible(false);
				ix.getViewingFrame().setVisible(true);
				ix.getViewingFrame().toFront();
			}

		};
		try {
			// invokeAndWait blocks the calling thread until the dialog is closed and the panel
			// saved. Swing rejects this call when it is made from the event thread itself, so
			// configureServer has to run off that thread.
			SwingUtilities.invokeAndWait(dicomDialog);
		} catch (InterruptedException e) {
			Log.exception("Cannot configure Dicom query parameters", e);
		} catch (InvocationTargetException e) {
			Log.exception("Cannot configure Dicom query parameters", e);
		}
	}

	private static void setHostName(WorkstationConfig preferences) {
		try {
			preferences.setPacsAeTitle(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			// ignored
		}
	}

	private static void persistSettings(WorkstationConfig preferences) {
		try {
			preferences.save();
		} catch (Exception e) {
			// ignored
		}
	}

	public boolean isAvailable() {
		return true;
	}

	public EventHandler createSession(LaunchSettings pd) {
		// A launch with a worklist identity gets a worklist session; any other launch gets a plain
		// load request handler.
		if (WorklistSessionLoader.hasIdentity(pd)) {
			return new WorklistSessionLoader(pd);
		}
		return new LoadRequestListener(pd);
	}

	public LoginView getConnectionInfo() {
		return new LoginWindow(config.getBaseUrl(), config.getUserName(), true);
	}

	public SeriesLocator createLoader(ProtocolRepository ix) {
		// Only a local (CD viewer) session has a source: its DICOMDIR.
		return isLocal() ? ConnectionType.createLocalLoader(config.getCacheDirectory()) : null;
	}

	public static URL getViewerJarUrl() {
		URL result = null;
		String standaloneAddress = null;
		try {
			URL codeBase = AppPaths.getViewerJarFile().toURL();
			// For a code base of file:/opt/app/ this gives jar:file:/opt/app/Viewer.jar!/, the
			// root inside that jar. Without a trailing slash on the code base, the directory and
			// jar names would run together.
			standaloneAddress = "jar:" + codeBase + "Viewer.jar!/";
			result = new URL(standaloneAddress);
		} catch (MalformedURLException e) {
			Log.exception("Cannot create url for standalone", e);
			return null;
		}
		return result;
	}
}
