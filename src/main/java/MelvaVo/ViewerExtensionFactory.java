/*
 * Factory for a web-launcher viewer extension. It builds a VitreaWebLauncher from login
 * preferences and treats the extension as supported depending on the user name alone. It wraps a
 * basic and an advanced launcher in one paired toolbar item, whose menu is a text input field tied
 * to the basic launcher.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

public class ViewerExtensionFactory extends VitreaLauncherFactory
{
	@Override
	public MenuToolbarHandler createViewModel(final VersionedConfiguration parameters, final Viewer viewer)
	{
		return new VitreaWebLauncher((LoginPreferences) parameters, viewer);
	}

	@Override
	public ConfigPanel createLayout(final ProtocolRepository repository, final MenuToolbarHandler mainBarController)
	{
		// mainBarController must be an ExternalWebViewerAction.
		return new TextInputField(repository, repository.getService(LoginPreferences.class), (ExternalWebViewerAction) mainBarController);
	}

	@Override
	public boolean isSupported(final LoginPreferences preferences)
	{
		// Only the user name is checked; no other preference affects support.
		return ServerUrlPreference.areAllNonBlank(new String[] { preferences.getUser() });
	}

	@Override
	public HelpView createViewer(final VersionedConfiguration parameters, final Viewer viewer)
	{
		// parameters must be LoginPreferences, and createViewModel's result must be a
		// VitreaLauncher, or the casts fail.
		final VitreaLauncher plugin = (VitreaLauncher) createViewModel(parameters, viewer);
		final VitreaAdvancedLauncher pluginAdvanced = new VitreaAdvancedLauncher((LoginPreferences) parameters, viewer);
		return new PairedToolbarItem(viewer, plugin, pluginAdvanced)
		{
			@Override
			public ImmutableList getMenuItems()
			{
				// Builds a new layout on each call, using the configuration's context as the
				// repository.
				return ImmutableList.of(ViewerExtensionFactory.this.createLayout(parameters.getContext(), plugin));
			}
		};
	}
}
