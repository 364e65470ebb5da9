/*
 * Launches a web viewer for a series by building a URI from the configured server base URL.
 * createAction makes a disabled toolbar action that uses an icon loaded once and cached.
 * isApplicable offers the action only when the server URL is valid and the film box has series.
 * createUri first checks the base URL, then adds one parameter for each extra ImageModel, and
 * finally lets a subclass adjust the builder through customizeUri.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

public abstract class ExternalWebViewerAction extends WebLaunchAction {

	/**
	 * Null until the first getIcon call, which loads the icon and keeps it for every later call.
	 */
	private ImageIcon icon = null;

	public ExternalWebViewerAction(ServerUrlPreference serverUrlPreference, Viewer viewer) {
		super(viewer, serverUrlPreference);
	}

	@Override
	public ImageIcon getIcon() {
		// This check runs on every call, even after the icon is cached, so a subclass that returns
		// a null name always fails here.
		if (getIconName() == null) {
			throw new IllegalArgumentException("Icon name can not be null");
		}
		if (icon == null) {
			icon = IconLoader.getIcon(getIconName());
		}
		return icon;
	}

	public abstract String getIconName();

	@Override
	public Action createAction() {
		Action action = ActionBuilder.createToolAction("LAUNCH-EXTERNAL-VIEWER", "Launch " + getName(), getIcon(),
				this);
		action.setEnabled(false);
		return action;
	}

	public boolean allowsMultiple() {
		return true;
	}

	@Override
	public boolean isApplicable(FilmBox filmBox) {
		return isConfigured() && !filmBox.getSeries().isEmpty();
	}

	@Override
	public boolean isConfigured() {
		ServerUrlPreference serverUrlPreference = (ServerUrlPreference) getContext();
		// A missing context counts as not configured rather than raising an error.
		return serverUrlPreference != null ? serverUrlPreference.hasValidUrl() : false;
	}

	/**
	 * Every element must be an ImageModel, because createUri casts each one; null means no extra
	 * parameters.
	 */
	public List getExtraParameters() {
		return null;
	}

	public void customizeUri(ImageSeries imageSeries, UriBuilder builder) {
		// do nothing
	}

	public abstract String getUriPath();

	@Override
	public URI createUri(ImageSeries imageSeries) throws IOException {
		// Runs before any builder is made, so a malformed base URL is reported under this viewer's
		// name.
		validateBaseUrl();

		ServerUrlPreference serverUrlPreference = (ServerUrlPreference) getContext();

		UriBuilder builder = new UriBuilder(serverUrlPreference.getServerBaseUrl(), getUriPath());
		List extraParameters = getExtraParameters();
		if (extraParameters != null) {
			Iterator iterator = extraParameters.iterator();
			while (iterator.hasNext()) {
				// Parameters are added in list order, each with the model's name as key and its
				// version as value, before customizeUri runs.
				ImageModel imageModel = (ImageModel) iterator.next();
				builder.addParameter(imageModel.getName(), imageModel.getVersion());
			}
		}
		customizeUri(imageSeries, builder);
		return builder.getUri();
	}

	private void validateBaseUrl() throws MalformedURLException {
		ServerUrlPreference serverUrlPreference = (ServerUrlPreference) getContext();
		try {
			new URL(serverUrlPreference.getServerBaseUrl());
		} catch (MalformedURLException e) {
			// Rethrows with the viewer name and the rejected URL, and keeps the parser's own
			// message in brackets.
			throw new MalformedURLException("Invalid " + getName() + " Server Base URL: "
					+ serverUrlPreference.getServerBaseUrl() + " (" + e.getMessage() + ")");
		}
	}
}
