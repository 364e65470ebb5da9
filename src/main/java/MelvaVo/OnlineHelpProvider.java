package MelvaVo;

public class OnlineHelpProvider extends ToolPlugin {

	@Override
	public HelpView createView(HelpSource source) {
		// Only ToolContext sources get a view; any other source returns null.
		if (source instanceof ToolContext) {
			return new HelpTopicView((ToolContext) source);
		}
		return null;

	}

	@Override
	public String getDisplayName() {
		return "Online Help";
	}

	@Override
	public boolean isEnabled() {
		// Always reported available, without any check.
		return true;
	}

	@Override
	public HelpController createCommand(ProtocolRepository repository) {
		return new HelpControllerImpl(repository);
	}
}
