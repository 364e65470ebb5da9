/*
 * Identifies a load operation in the registry by instance UID and volume location; equals and
 * hashCode both cover the two fields and accept nulls, so keys built from equal values find the
 * same entry.
 */
package com.syrobex.volumerendering.lib.client;

public class VolumeLoadOperationKey {
	private final String mInstanceUid;
	private final ConnectionParameters mVolumeLocation;

	public VolumeLoadOperationKey(
			final String instanceUid, final ConnectionParameters volumeLocation) {
		mInstanceUid = instanceUid;
		mVolumeLocation = volumeLocation;
	}

	public ConnectionParameters getVolumeLocation() {
		return mVolumeLocation;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier combination; a null field contributes 0, matching equals treating
		// two nulls as equal.
		result = prime * result + ((mInstanceUid == null) ? 0 : mInstanceUid.hashCode());
		result = prime * result + ((mVolumeLocation == null) ? 0 : mVolumeLocation.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison means an instance of a subclass never equals a base key.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final VolumeLoadOperationKey other = (VolumeLoadOperationKey)obj;
		if (mInstanceUid == null) {
			if (other.mInstanceUid != null) {
				return false;
			}
		} else {
			if (!mInstanceUid.equals(other.mInstanceUid)) {
				return false;
			}
		}
		if (mVolumeLocation == null) {
			if (other.mVolumeLocation != null) {
				return false;
			}
		} else {
			if (!mVolumeLocation.equals(other.mVolumeLocation)) {
				return false;
			}
		}
		return true;
	}
}
