/*
 * Tool plugin that gives search frames and viewers instant messaging views backed by one shared
 * ChatPanelController. The controller is created lazily on the first createView call. A one-shot
 * listener clears it on connect, so a later call builds a fresh one.
 */
package MelvaVo;

public class InstantMessagingFeature extends ToolPlugin
{
	private ChatPanelController connection;

	@Override
	public HelpView createView(HelpSource parent)
	{
		ProtocolRepository context = parent.getContext();
		ChatPanelController chatPanel = getOrCreateConnection(context);
		// Search frames get the menu extension; viewers also need the module's session. Any other
		// parent gets no view.
		if (parent instanceof SearchFrame) {
			return new MessagingMenuExtension(context, chatPanel);
		}
		InstantMessagingModule imModule = context.getService(InstantMessagingModule.class);
		if (parent instanceof Viewer) {
			return new ActionProvider((Viewer)parent, chatPanel, imModule.getSession());
		}
		return null;
	}

	private ChatPanelController getOrCreateConnection(ProtocolRepository parentContext)
	{
		// Only one controller is kept at a time; repeated calls reuse it until a connect event
		// clears the field.
		if (connection == null) {
			connection = InstantMessagingFactory.createInstantMessaging(parentContext);
			final InstantMessagingModule module = parentContext
				.getService(InstantMessagingModule.class);
			module.getListeners().addListener(new ChatPanelListener() {

				@Override
				public void onDisconnect()
				{}

				@Override
				public void onRefresh()
				{}

				@Override
				public void onConnect()
				{
					// The listener removes itself, so each controller's listener fires only once.
					// Clearing the field makes the next getOrCreateConnection create a new
					// controller.
					module.getListeners().removeListener(this);
					connection = null;
				}
			});
			// The session's id is valid already: the new controller logs in as on a renewed id.
			if (parentContext.getSessionId() != null) {
				module.getListeners().notifyShown();
			}
		}
		return connection;
	}

	@Override
	public String getDisplayName()
	{
		return "Instant Messaging";
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public HelpController createCommand(ProtocolRepository protocolRepository)
	{
		return new InstantMessagingModule(protocolRepository);
	}
}
