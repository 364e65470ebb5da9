/*
 * Ties instant messaging callbacks to the session id lifecycle. The constructor registers a
 * listener on the event bus, and that listener turns session invalidation and renewal into hide
 * and show notices on the callback registry. release detaches the listener and closes the
 * registry. Preferences are read from the "/InstantMessaging" node of the context.
 */
package MelvaVo;

import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.preferences.PreferenceNodeManager;

public class InstantMessagingModule extends HelpController {
	/**
	 * Holds a strong reference to the listener that is handed to addWeakSessionIdListener, so
	 * release can remove that same object later.
	 */
	private final SessionIdListener listener;
	private final NotificationPreferences session;
	private final CallbackRegistry listeners;

	public InstantMessagingModule(ProtocolRepository eventBus) {
		super(eventBus);
		listeners = new CallbackRegistry();
		session = new NotificationPreferences(getPreferenceNode());
		listener = createSessionListener();
		eventBus.getSessionIdNotifier().addWeakSessionIdListener(listener);
	}

	@Override
	public void release() {
		getContext().getSessionIdNotifier().removeSessionIdListener(listener);
		// Callbacks are closed only after the session listener is removed, so no hide or show
		// notice reaches them once they are closed.
		listeners.closeAll();
	}

	public NotificationPreferences getSession() {
		return session;
	}

	public CallbackRegistry getListeners() {
		return listeners;
	}

	private SessionIdListener createSessionListener() {
		return new SessionIdListener() {

			@Override
			public void sessionIdWillInvalidate() {
				// Registered callbacks are told to hide before the session id becomes invalid, and
				// to show again once it is renewed.
				listeners.notifyHidden();
			}

			@Override
			public void sessionIdRenewed() {
				listeners.notifyShown();
			}

		};
	}

	private PreferenceNodeManager getPreferenceNode() {
		return getContext().getPreferenceNodeManager("/InstantMessaging");
	}

}
