/*
 * Registers a menu-launched external tool under a fixed short name and a display name. It creates
 * one launcher per viewer, and configure copies the tool's application path from a property map
 * into preferences.
 */
package MelvaVo;

import java.util.Map;

public class MiradaToolFactory extends ViewerMenuApplicationExtender
{
	public static final String SHORT_NAME  = "MiradaXD";
	public static final String DISPLAY_NAME = "Mirada XD";

	public MiradaToolFactory()
	{
		super(SHORT_NAME);
	}

	public String getDisplayName()
	{
		return DISPLAY_NAME;
	}


	public MenuToolbarHandler createRenderer(ApplicationPathConfiguration env, Viewer viewer)
	{
		return new MiradaLauncher(env, viewer);
	}


	public void configure(PreferencesNode rootNode, Map props)
	{
		final String appPath = "ApplicationPath";
		PreferencesNode node = rootNode.node(this.getLaunchPath());
		// The property key is the application name followed by "-ApplicationPath"; its value is
		// stored as "ApplicationPath" under the launch-path node.
		putIfPresent(node, appPath, props.get(this.getApplicationName()+"-"+"ApplicationPath"));
	}
}
