/*
 * Tool plugin that reports itself disabled and builds a MeasurementTool for a ToolContext source.
 */
package MelvaVo;

@SuppressWarnings("ucd")
public class MeasurementToolFactory extends ToolPlugin
{
	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public HelpView createView(HelpSource source)
	{
		// Any source other than a ToolContext yields null.
		if (!(source instanceof ToolContext))
		{
			return null;
		}

		return new MeasurementTool((ToolContext)source);
	}

	@Override
	public String getDisplayName()
	{
		return "Measurement Tools";
	}

}
