/*
 * Bundles a base URL and a username, both fixed at construction, with a session ID tracker;
 * getSessionId asks the tracker on every call, so it returns whatever ID the tracker holds at that
 * moment.
 */
package com.syrobex.lib.desktoputilities.session;

import java.net.URL;

/**
 * Provides session info for web requests.
 */
public class SessionInfoProvider {

	private final URL mBaseUrl;
	private final SessionIdTracker mSessionIdTracker;
	private final String mUsername;

	public SessionInfoProvider(URL baseUrl, String username, SessionIdTracker sessionIdTracker) {
		mBaseUrl = baseUrl;
		mUsername = username;
		mSessionIdTracker = sessionIdTracker;
	}

	public URL getBaseUrl() {
		return mBaseUrl;
	}

	public String getUsername() {
		return mUsername;
	}

	public SessionIdTracker getSessionIdTracker() {
		return mSessionIdTracker;
	}

	public String getSessionId() {
		return mSessionIdTracker.getSessionId();
	}

}
