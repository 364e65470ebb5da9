/*
 * Holds the list of service locations returned by a lookup, with equality and hashing delegated to
 * that list. Two responses are therefore equal when their lists hold equal elements in the same
 * order.
 */
package com.syrobex.volumerendering.lib.lookup;

import java.util.List;

public final class VolumeRenderingLookupResponse {

	/**
	 * A raw List stored and returned as the same reference. The no-arg constructor leaves it null,
	 * which equals treats as a value of its own and hashCode maps to 0.
	 */
	private List mAvailableServiceLocations;

	public VolumeRenderingLookupResponse() {
	}

	public VolumeRenderingLookupResponse(List serviceLocations) {
		mAvailableServiceLocations = serviceLocations;
	}

	public List getAvailableServiceLocations() {
		return mAvailableServiceLocations;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mAvailableServiceLocations == null) ? 0 : mAvailableServiceLocations.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VolumeRenderingLookupResponse other = (VolumeRenderingLookupResponse) obj;
		if (mAvailableServiceLocations == null) {
			if (other.mAvailableServiceLocations != null)
				return false;
		} else if (!mAvailableServiceLocations.equals(other.mAvailableServiceLocations))
			return false;
		return true;
	}
	
	
}
