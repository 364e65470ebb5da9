package com.syrobex.lib.desktoputilities.session;

import com.syrobex.datamodels.user.SessionIdProvider;

/**
 * A session ID tracker is a component which provides the present session ID to services which use one.
 */
public interface SessionIdTracker extends SessionIdProvider {

	/**
	 * Listeners passed here are registered weakly, so the caller must keep its own reference or
	 * the listener may stop receiving events.
	 */
	void addWeakSessionIdListener(SessionIdListener listener);

	void removeSessionIdListener(SessionIdListener sessionIdListener);

}
