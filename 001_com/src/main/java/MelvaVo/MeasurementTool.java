package MelvaVo;

/**
 * The measurement tools feature's part of a viewer (MeasurementToolFactory; the feature is always disabled).
 */
public class MeasurementTool extends HelpView
{
	public MeasurementTool(final ToolContext viewer)
	{
		super(viewer.getContext());
	}
}
