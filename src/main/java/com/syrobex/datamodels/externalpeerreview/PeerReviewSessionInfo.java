/*
 * Immutable pair of session id and username; equality and hashing use both, so the same session id
 * under a different username is a different value.
 */
package com.syrobex.datamodels.externalpeerreview;

public class PeerReviewSessionInfo {

	private final String mSessionId;
	private final String mUsername;

	public PeerReviewSessionInfo(String sessionId, String username) {
		mSessionId = sessionId;
		mUsername = username;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public String getUsername() {
		return mUsername;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each null field adds 0 to the running hash, so an info with both fields null hashes to
		// 31 * 31 = 961 and equals any other such info.
		result = prime * result + ((mSessionId == null) ? 0 : mSessionId.hashCode());
		result = prime * result + ((mUsername == null) ? 0 : mUsername.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PeerReviewSessionInfo other = (PeerReviewSessionInfo)obj;
		if (mSessionId == null) {
			if (other.mSessionId != null) return false;
		} else if (!mSessionId.equals(other.mSessionId)) return false;
		if (mUsername == null) {
			if (other.mUsername != null) return false;
		} else if (!mUsername.equals(other.mUsername)) return false;
		return true;
	}

}
