/*
 * Abstract external web viewer action that builds a launch URI on a fixed path and opens it in an
 * embedded browser launcher. customizeUri is final: it first rejects a study without an accession
 * number, then lets the subclass add its own parameters through appendParameters. The name, icon
 * and path are constants shared by every subclass.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import StringUtilities.StringCheck;

import com.syrobex.lib.webbrowser.WebLauncher;
import com.syrobex.lib.webbrowser.ie32.DefaultBrowserListener;
import com.syrobex.lib.webbrowser.ie32.WebLauncherIE32;

public abstract class ModelExtension extends ExternalWebViewerAction
{
	private static final String ICON_NAME = "peervue-48.png";

	public static final String VENDOR = "qiVue";

	private static final String PATH = "/peervue/vendorintegration.aspx";

	public static final String ACCESSION_PARAM = "accession";

	public static final String MODULE_PARAM = "module";

	public static final String USERNAME_PARAM = "username";

	public static final String VENDOR_KEY = "qiVue";

	public final String studyAccession;

	public ModelExtension(UserSession session, Viewer viewer)
	{
		super(session, viewer);
		// The session's user name, taken at construction time: the launch URL's username parameter.
		studyAccession = viewer.getContext().getUsername();
	}

	public abstract void appendParameters(ImageSeries context, UriBuilder builder);

	public String getIconName()
	{
		return ICON_NAME;
	}

	/**
	 * Throws IllegalArgumentException before appendParameters runs, so subclasses never receive a
	 * study with a blank accession.
	 */
	public final void customizeUri(ImageSeries context, UriBuilder builder)
	{
		String accession = context.getDataset().getStudy().getAccessionNumber();
		requireAccession(accession);
		appendParameters(context, builder);
	}

	@Override
	public String getUriPath()
	{
		return PATH;
	}

	@Override
	public String getName()
	{
		return VENDOR;
	}

	@Override
	public WebLauncher createLauncher(ImageSeries context)
	{
		// A fresh launcher is built on each call, with a default browser listener attached to that
		// same instance.
		WebLauncherIE32 ie = new WebLauncherIE32(false);
		ie.setBrowserListener(new DefaultBrowserListener(ie));
		return ie;
	}

	private static void requireAccession(String accession)
	{
		if (StringCheck.isStringBlank(accession))
		{
			throw new IllegalArgumentException("The study does not have an accession number");
		}
	}
}
