package MelvaVo;

public class OnlineHelpProvider extends ToolPlugin {

	@Override
	public HelpView createView(HelpSource source) {
		// Only HelpTopic sources get a view; any other source returns null.
		if (source instanceof HelpTopic) {
			return new HelpTopicView((HelpTopic) source);
		}
		return null;

	}

	@Override
	public String getTitle() {
		return "Online Help";
	}

	@Override
	public boolean isAvailable() {
		// Always reported available, without any check.
		return true;
	}

	@Override
	public HelpController createController(ProtocolRepository repository) {
		return new HelpControllerImpl(repository);
	}
}
