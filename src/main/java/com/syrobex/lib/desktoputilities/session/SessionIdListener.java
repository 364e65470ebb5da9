package com.syrobex.lib.desktoputilities.session;

/**
 * A class can implement this interface if it needs to receive events from a {@link SessionIdTracker}.
 */
public interface SessionIdListener {

	/**
	 * This is called when a new Session ID has been assigned to the tracker.
	 */
	void sessionIdRenewed();

	/**
	 * This is called before the Session ID is invalidated.
	 */
	void sessionIdWillInvalidate();

}
