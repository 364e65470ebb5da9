/*
 * createCommand resolves the configured URL and checks that the Internet Explorer web launcher is
 * available. It then reads the remaining key names and builds a RisWebLauncherCommand. If either
 * check fails it logs and returns null, so no command is created. resolveUrl accepts an absolute
 * URL or one starting with the PACS_BASE_URL marker, which is resolved against the server URL. No
 * default frame extender is created.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.webbrowser.WebLauncher;
import com.syrobex.lib.webbrowser.WebLauncherInternetExplorer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the RIS web launch command from the MelvaVoRisWebLauncher section of the control
 * file.
 */
public class RisWebLauncherFeature extends ApplicationFrameExtender
{
	/**
	 * Marker prefix for addresses relative to the server URL; see resolveUrl.
	 */
	public static final String PACS_BASE_URL = "PACS_BASE_URL";
	private static final String webLauncherName = "MelvaVoRisWebLauncher";
	private static final String urlKey = "url";
	private static final String secretKey = "secretKey";
	private static final String secretValue = "secretValue";
	private static final String patientIdKey = "patientIdKey";
	private static final String accessionNumberKey = "accessionNumberKey";
	private static final String usernameKey = "usernameKey";
	private static final String fullUsernameKey = "fullUsernameKey";

	public RisWebLauncherFeature()
	{
		super("RisWebLauncher");
	}

	@Override
	public HelpController createCommand(ProtocolRepository context)
	{
		ControlFile controlFile = context.getControlFile();
		String urlName = controlFile.GetStringValue("MelvaVoRisWebLauncher", "url");
		URL baseUrl = context.getServerUrl();
		// Null here covers both a blank setting and a malformed address.
		URL url = resolveUrl(urlName, baseUrl);
		if (url == null)
		{
			DebugManager.getDefault().printError("WebLauncherFeature not initialized. Verify preferences for hostname and parameters keys." + "No web launch will be done!");

			return null;
		}
		WebLauncher launcher = new WebLauncherInternetExplorer();
		if (!launcher.isAvailable())
		{
			DebugManager.getDefault().printWarning(launcher + " is unavailable.");
			return null;
		}
		// These settings are read only after both checks pass and go unchanged to the command.
		String patientIdQueryKey = controlFile.GetStringValue("MelvaVoRisWebLauncher", "patientIdKey");

		String accessionNumberQueryKey = controlFile.GetStringValue("MelvaVoRisWebLauncher", "accessionNumberKey");

		String usernameQueryKey = controlFile.GetStringValue("MelvaVoRisWebLauncher", "usernameKey");

		String fullUsernameQueryKey = controlFile.GetStringValue("MelvaVoRisWebLauncher", "fullUsernameKey");

		String secretKeyName = controlFile.GetStringValue("MelvaVoRisWebLauncher", "secretKey");

		String secretValueName = controlFile.GetStringValue("MelvaVoRisWebLauncher", "secretValue");

		return new RisWebLauncherCommand(context, getDisplayName(), launcher, url, patientIdQueryKey, accessionNumberQueryKey, usernameQueryKey, fullUsernameQueryKey, secretKeyName, secretValueName);
	}

	public static URL resolveUrl(String address, URL def)
	{
		if (StringCheck.isStringBlank(address))
			return null;
		try
		{
			// Addresses prefixed with PACS_BASE_URL are relative to the given base URL
			if (address.startsWith("PACS_BASE_URL"))
			{
				// Strips the marker and resolves the rest against def by java.net.URL rules. E.g.
				// remainder ris/open against a base path ending /pacs/ gives /pacs/ris/open, while
				// a leading slash replaces the base path.
				address = address.substring("PACS_BASE_URL".length());

				return new URL(def, address);
			}
			return new URL(address);
		}
		catch (MalformedURLException ex)
		{
			// A malformed address is logged and yields null, the same result as a blank setting.
			DebugManager.getDefault().printException("WebLauncherFeature verify url: " + address, ex);
		}
		return null;
	}

	@Override
	public HelpView createDefaultFrameExtender(VersionedConfiguration module, Viewer context)
	{
		return null;
	}

	@Override
	public String getDisplayName()
	{
		return "RIS Web Launcher Integration";
	}
}
