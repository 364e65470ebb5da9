package MelvaVo;

/**
 * Tool plugin that adds a session locking menu to viewers and gives no view for any other parent.
 */
public class SessionLockingFeature extends ToolPlugin
{
	/**
	 * The display name is looked up once, when the class is initialized, and reused on every call.
	 */
	private static final String featureName = SessionLockingMessages.getLocalizedString("SessionLockingFeature.FeatureName");

	@Override
	public String getDisplayName()
	{
		return featureName;
	}

	@Override
	public HelpView createView(HelpSource parent)
	{
		// Only viewers get the menu; other parents receive null.
		if (parent instanceof Viewer) {
			return new SessionLockMenu(parent.getContext());
		}
		return null;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}
