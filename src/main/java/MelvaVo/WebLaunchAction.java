/*
 * Base for viewer actions that open a web page built from the current image series. Subclasses
 * supply the URI. The final task logs the launch, builds the URI, and navigates a launcher to it.
 * createLauncher returns a desktop launcher unless it is overridden.
 */
package MelvaVo;

import com.syrobex.lib.webbrowser.WebLauncher;
import com.syrobex.lib.webbrowser.WebLauncherDesktop;

import java.io.IOException;
import java.net.URI;

public abstract class WebLaunchAction extends MenuToolbarHandler {
	public WebLaunchAction(final Viewer viewer, final HelpController controller) {
		super(viewer, controller);
	}

	public abstract URI createUri(final ImageSeries imageSeries) throws IOException;

	public WebLauncher createLauncher(final ImageSeries context) {
		return new WebLauncherDesktop();
	}

	@Override
	public final QualityRequirementTask createTask(final ImageSeries imageContext) {
		// Exceptions from createUri, or from converting the URI to a URL, propagate out of
		// execute.
		return new QualityRequirementTask(this.getViewer()) {
			@Override
			public void execute() throws Exception {
				this.logMessage("Launching " + WebLaunchAction.this.getName());
				final URI uri = WebLaunchAction.this.createUri(imageContext);
				Log.trace("Launching " + WebLaunchAction.this.getName() + " with URI: " + uri);
				final WebLauncher launcher = WebLaunchAction.this.createLauncher(imageContext);
				// Navigation happens only when the launcher is not visible; a visible launcher is
				// left on its current page.
				if (!launcher.isVisible()) {
					launcher.navigate(uri.toURL());
				}
			}
		};
	}
}
