package com.syrobex.preferences.persistence;

/**
 * The id of a persistent preference item; two ids are equal when their strings are.
 */
public class PersistentPreferenceItemId {

	private final String mId;

	public PersistentPreferenceItemId(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PersistentPreferenceItemId)) {
			return false;
		}
		String otherId = ((PersistentPreferenceItemId) obj).mId;
		// Null ids are allowed, and two null ids are equal.
		return mId == null ? otherId == null : mId.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Stays consistent with equals: a null id hashes to 0.
		return mId == null ? 0 : mId.hashCode();
	}

	@Override
	public String toString() {
		// Returns null when the id is null.
		return mId;
	}
}
