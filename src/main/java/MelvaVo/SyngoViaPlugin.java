/*
 * Menu application extender registered under its name constant; for each viewer it creates a
 * launch tool bound to that viewer and the path configuration.
 */
package MelvaVo;

public class SyngoViaPlugin extends ViewerMenuApplicationExtender
{
	public static final String NAME = "SyngoVia";

	public SyngoViaPlugin()
	{
		super("SyngoVia");
	}

	public String getDisplayName()
	{
		return "SyngoVia";
	}

	public MenuToolbarHandler createRenderer(ApplicationPathConfiguration context, Viewer viewer)
	{
		return new SyngoViaLaunchTool(viewer, context);
	}
}
