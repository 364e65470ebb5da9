package MelvaVo;

import java.io.PrintWriter;

/**
 * Writes sections of an upgrade description file in INI style: a bracketed section name, then "KEY
 * = value" lines, then one blank line. The Windows and 64-bit Windows key names come from
 * UpgradeManager.
 */
public class ReleaseNotesWriter
{
	public static void writeReleaseSection(PrintWriter writer, String section, String latestVersion, String minimumVersion, String windowsInstaller, String windows64Installer, String releaseNotes)
	{
		// For section "RELEASE" the header line is "[RELEASE]"; values are written as given,
		// without escaping.
		writer.println("[" + section + "]");
		writer.println("LATEST_VERSION = " + latestVersion);
		writer.println("MINIMUM_VERSION = " + minimumVersion);
		writer.println(UpgradeManager.toWindowsKey("INSTALLER") + " = " + windowsInstaller);
		writer.println(UpgradeManager.toWindows64Key("INSTALLER") + " = " + windows64Installer);
		writer.println("RELEASE_NOTES = " + releaseNotes);
		// The blank line separates this section from the next one written to the same writer.
		writer.println("");
	}

	public static void writeUpgradeSection(PrintWriter writer, String windowsUpgrade,
										   String windows64Upgrade)
	{
		// The upgrade section name is fixed, unlike the release section whose name is passed in.
		writer.println("[UPGRADE]");
		writer.println(UpgradeManager.toWindowsKey("UPGRADE_SCRIPT") + " = " + windowsUpgrade);
		writer.println(UpgradeManager.toWindows64Key("UPGRADE_SCRIPT") + " = " + windows64Upgrade);
		writer.println("");
	}
}
