/*
 * Copies the four fields of a service location (location, site, priority and best data location)
 * into plain fields, and readResolve builds a new location from them.
 */
package com.syrobex.volumerendering.lib.lookup.transferobject;

import com.syrobex.volumerendering.lib.lookup.VolumeRenderingServiceLocation;

public class VolumeRenderingServiceLocationTransferObject1 {
	private String mLocation;
	private String mSite;
	private int mPriority;
	private String mBestDataLocation;

	public VolumeRenderingServiceLocationTransferObject1() {
		// Empty Constructor
	}

	public VolumeRenderingServiceLocationTransferObject1(VolumeRenderingServiceLocation object) {
		mLocation = object.getLocation();
		mPriority = object.getPriority();
		mSite = object.getSite();
		mBestDataLocation = object.getBestDataLocation();
	}

	public VolumeRenderingServiceLocation readResolve() {
		// Arguments go in the order location, site, priority, best data location, which is not the
		// order the other constructor reads them in. Keep this order matched to the
		// VolumeRenderingServiceLocation constructor.
		return new VolumeRenderingServiceLocation(mLocation, mSite, mPriority, mBestDataLocation);
	}
}
