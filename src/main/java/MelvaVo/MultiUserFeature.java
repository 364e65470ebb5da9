/*
 * Tool plugin for switching users that reports itself disabled; it builds a user-switch menu
 * extender only for a Viewer workspace, otherwise null.
 */
package MelvaVo;

/** A feature to switch the user */
public class MultiUserFeature extends ToolPlugin {
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public String getDisplayName() {
		return MultiUserMessages.localize("MultiUserFeature.FeatureName");
	}

	@Override
	public HelpView createView(HelpSource workspace) {
		if (workspace instanceof Viewer) {
			return new UserSwitchMenuExtender(workspace);
		}
		return null;
	}

}
