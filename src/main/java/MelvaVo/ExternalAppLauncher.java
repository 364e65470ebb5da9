/*
 * Starts an external application as a separate process, either with fixed arguments aimed at a
 * remote node (to close its open applications or, with an extra exit flag, to shut it down) or by
 * building an argument list for a study and series. The close and shut-down paths share
 * createLauncher and launchQuietly, so launch failures are only logged, never thrown.
 */
package MelvaVo;

import StringUtilities.SplitQuoted;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.CommandLauncher;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ExternalAppLauncher {

	/**
	 * Sent as the quoted value of the PacsAuthenticationCookie argument in buildArguments.
	 */
	private static final String AUTH_COOKIE_VALUE = "PACS_AUTHENTICATION_COOKIE_PLACEHOLDER";
	
	private static final String STUDY_UID_PARAM = "StudyUID=";
	private static final String SERIES_UID_PARAM = "SeriesUID=";
	private static final String REMOTE_NODE_PARAM = "RemoteNodeName=";
	private static final String AUTH_COOKIE_PARAM = "PacsAuthenticationCookie=";
	private static final String USER_NAME_PARAM = "UserName=";
	private static final String EXIT_PORTAL_PARAM = "ExitPortal=\"true\"";

	public static void closeActiveApplications(String appName, String remoteNodeName) {
		launchQuietly(createLauncher(appName, remoteNodeName), "Failed to close active applications in " + appName);
	}

	public static void shutDown(final String appName, final String remoteNodeName) {
		final CommandLauncher launcher = createLauncher(appName, remoteNodeName);
		launcher.appendParameter(EXIT_PORTAL_PARAM);

		launchQuietly(launcher, "Failed to shut down " + appName);
	}

	/**
	 * The application name is both the launcher's name and its only command element, and StudyUID
	 * is always sent empty, so for node N the parameters read StudyUID="" RemoteNodeName="N".
	 */
	private static CommandLauncher createLauncher(final String appName, final String remoteNodeName) {
		final List command = Lists.newArrayList(appName);
		final CommandLauncher launcher = new CommandLauncher(appName, (String[]) command.toArray(new String[command.size()]));
		launcher.appendParameter(STUDY_UID_PARAM + "\"\"");
		launcher.appendParameter(REMOTE_NODE_PARAM + "\"" + remoteNodeName + "\"");
		
		return launcher;
	}

	private static void launchQuietly(final CommandLauncher launcher, final String errorMessage) {
		try {
			launcher.launch();
		} catch (final IOException e) {
			DebugManager.getDefault().printException(errorMessage, e);
		}
	}

	/**
	 * Each extra argument has the form Key="value", so studyUid 1.2 becomes StudyUID="1.2", and a
	 * null value becomes the text null. They go after the split initial arguments, so the list
	 * SplitQuoted returns must accept additions.
	 */
	public static List buildArguments(final String initialArguments, final String studyUid, final String seriesUid,
			final String remoteNode, final String userName) {
		final String[] additionalArgs = new String[] {STUDY_UID_PARAM + "\"" + studyUid + "\"",
				SERIES_UID_PARAM + "\"" + seriesUid + "\"", REMOTE_NODE_PARAM + "\"" + remoteNode + "\"",
				AUTH_COOKIE_PARAM + "\"" + AUTH_COOKIE_VALUE + "\"", USER_NAME_PARAM + "\"" + userName + "\"",};

		final List arguments = new SplitQuoted('"').split(initialArguments);
		arguments.addAll(Arrays.asList(additionalArgs));

		return arguments;
	}

	public static int[] getSupportedModes() {
		return new int[] {4};
	}

}
