/*
 * Holds the list of available service locations from a lookup response, and readResolve builds a
 * new response from it. The list reference is kept exactly as the getter returned it.
 */
package com.syrobex.volumerendering.lib.lookup.transferobject;

import com.syrobex.volumerendering.lib.lookup.VolumeRenderingLookupResponse;

import java.util.List;

public class VolumeRenderingLookupResponseTransferObject1 {
	private List mAvailableServiceLocations;

	public VolumeRenderingLookupResponseTransferObject1() {
		// Empty Constructor
	}

	public VolumeRenderingLookupResponseTransferObject1(VolumeRenderingLookupResponse object) {
		mAvailableServiceLocations = object.getAvailableServiceLocations();
	}

	public VolumeRenderingLookupResponse readResolve() {
		return new VolumeRenderingLookupResponse(mAvailableServiceLocations);
	}
}
