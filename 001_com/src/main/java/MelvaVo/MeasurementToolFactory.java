package MelvaVo;

@SuppressWarnings("ucd")
public class MeasurementToolFactory extends FeatureBase
{
	@Override
	public boolean isEnabled()
	{
		// Always disabled.
		return false;
	}

	@Override
	public HelpView createView(HelpSource source)
	{
		// Any source other than a HelpTopic yields null.
		if (!(source instanceof HelpTopic))
		{
			return null;
		}

		return new MeasurementTool((HelpTopic)source);
	}

	@Override
	public String getDisplayName()
	{
		return "Measurement Tools";
	}

}
