package MelvaVo;

/**
 * Monitor calibration: every viewer frame gets the Monitor Calibration item of the tools menu
 * (MonitorCalibrationMenu).
 */
public class MonitorCalibrationFeature extends ToolPlugin
{
	@Override
	public String getDisplayName()
	{
		return "Monitor Calibration";
	}

	@Override
	public HelpView createView(HelpSource source)
	{
		// Only a Viewer source gets the menu; any other source gets null.
		return source instanceof Viewer ? new MonitorCalibrationMenu(source) : null;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}
