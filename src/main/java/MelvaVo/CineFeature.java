package MelvaVo;

/**
 * Always reports itself disabled.
 */
public class CineFeature extends ToolPlugin
{
	private static final String CINE_NAME = "Cine";

	@Override
	public String getDisplayName()
	{
		return "Cine";
	}

	@Override
	public HelpView createView(HelpSource source)
	{
		// Only ToolContext sources get a view; any other source yields null.
		if (!(source instanceof ToolContext))
			return null;
		return new CineHelpView((ToolContext)source);
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}
}
