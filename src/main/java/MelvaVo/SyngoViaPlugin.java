package MelvaVo;

public class SyngoViaPlugin extends ViewerToolFactory2
{
	public static final String NAME = "SyngoVia";

	public SyngoViaPlugin()
	{
		// Tool name and display name are the same value as NAME.
		super("SyngoVia");
	}

	public String getDisplayName()
	{
		return "SyngoVia";
	}

	public MenuToolbarHandler createRenderer(ViewerContext5 context, Viewer viewer)
	{
		return new SyngoViaLaunchTool(viewer, context);
	}
}
