/*
 * Carries the volume memory size of a lookup-parameters object as a plain field, and readResolve
 * builds a new parameters object from that one value.
 */
package com.syrobex.volumerendering.lib.lookup.transferobject;

import com.syrobex.volumerendering.lib.lookup.VolumeRenderingLookupParameters;

public class VolumeRenderingLookupParametersTransferObject1 {
	private double mVolumeMemorySize;

	public VolumeRenderingLookupParametersTransferObject1() {
		// Empty Constructor
	}

	public VolumeRenderingLookupParametersTransferObject1(VolumeRenderingLookupParameters object) {
		mVolumeMemorySize = object.getVolumeMemorySize();
	}

	/**
	 * Builds a new object each call, so two calls give two distinct but equal-valued parameters
	 * objects.
	 */
	public VolumeRenderingLookupParameters readResolve() {
		return new VolumeRenderingLookupParameters(mVolumeMemorySize);
	}
}
