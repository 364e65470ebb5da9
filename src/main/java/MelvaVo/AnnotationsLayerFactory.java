package MelvaVo;

/**
 * Feature that is always disabled. Non-ToolContext viewers get no view.
 */
public class AnnotationsLayerFactory extends ToolPlugin
{
	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public HelpView createView(HelpSource viewer)
	{
		if (viewer instanceof ToolContext)
			return new AnnotationsView((ToolContext) viewer);
		else
			return null;
	}

	@Override
	public String getDisplayName()
	{
		return "Annotations";
	}
}
