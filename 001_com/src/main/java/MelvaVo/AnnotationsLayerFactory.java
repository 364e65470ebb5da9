package MelvaVo;

/**
 * Feature that is always disabled. Non-HelpTopic viewers get no view.
 */
public class AnnotationsLayerFactory extends FeatureBase
{
	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public HelpView createView(HelpSource viewer)
	{
		if (viewer instanceof HelpTopic)
			return new AnnotationsView((HelpTopic) viewer);
		else
			return null;
	}

	@Override
	public String getDisplayName()
	{
		return "Annotations";
	}
}
