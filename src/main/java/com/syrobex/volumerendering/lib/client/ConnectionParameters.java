/*
 * Immutable host, port and session-id provider describing where to connect; the session id is not
 * stored but fetched from the provider on each request.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.volumerendering.lib.client.ServiceChooser.SessionIdProvider;

public final class ConnectionParameters {
	public static final String LOCAL_HOST = "localhost";

	private final int mPort;
	private final String mHost;
	private final SessionIdProvider mSessionIdProvider;

	/**
	 * The copy shares the same provider instance, so it is equal to the original.
	 */
	public ConnectionParameters(final ConnectionParameters connectionParameters) {
		this(connectionParameters.mHost, connectionParameters.mPort,
				connectionParameters.mSessionIdProvider);
	}

	public ConnectionParameters(final int port, final SessionIdProvider sessionIdProvider) {
		this(LOCAL_HOST, port, sessionIdProvider);
	}

	public ConnectionParameters(final String host, final int port,
			final SessionIdProvider sessionIdProvider) {
		this.mSessionIdProvider = sessionIdProvider;
		this.mHost = host;
		this.mPort = port;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}

	public String getSessionId() {
		return mSessionIdProvider.getSessionId();
	}

	public boolean isLocal() {
		return LOCAL_HOST.equals(getHost());
	}

	/**
	 * Mixes provider, host and port, the same fields equals compares, so equal parameters hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mSessionIdProvider == null) ? 0 : mSessionIdProvider.hashCode());
		result = prime * result + ((mHost == null) ? 0 : mHost.hashCode());
		result = prime * result + mPort;
		return result;
	}

	/**
	 * Compares only host and port; parameters with the same host and port but different providers
	 * are weakly equal yet not equal.
	 */
	public boolean weakEquals(final ConnectionParameters obj) {
		if (obj == null) {
			return false;
		}

		if (mHost == null) {
			if (obj.mHost != null) {
				return false;
			}
		} else if (!mHost.equals(obj.mHost)) {
			return false;
		}

		if (mPort != obj.mPort) {
			return false;
		}

		return true;
	}

	/**
	 * Checks the provider first, then defers to weakEquals for host and port.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ConnectionParameters other = (ConnectionParameters) obj;

		if (mSessionIdProvider == null) {
			if (other.mSessionIdProvider != null) {
				return false;
			}
		} else if (!mSessionIdProvider.equals(other.mSessionIdProvider)) {
			return false;
		}

		return weakEquals(other);
	}

	@Override
	public String toString() {
		return "Host: " + mHost + ", Port: " + mPort + ", sessionId: " + mSessionIdProvider.getSessionId();
	}
}
