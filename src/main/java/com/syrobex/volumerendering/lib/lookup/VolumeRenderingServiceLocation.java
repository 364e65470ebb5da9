/*
 * Describes one candidate VRS by location, site, priority and best data location, and orders
 * candidates by priority, highest first. compareTo looks only at priority, while equals and
 * hashCode use all four fields. Two locations with equal priority therefore compare as 0 even when
 * they are unequal: Collections.sort keeps both of them, but a TreeSet would treat them as
 * duplicates.
 */
package com.syrobex.volumerendering.lib.lookup;

public final class VolumeRenderingServiceLocation implements Comparable<VolumeRenderingServiceLocation> {

	private String mLocation;

	private int mPriority;

	private String mSite;

	private String mBestDataLocation;

	public VolumeRenderingServiceLocation() {
	}
	
	/**
	 * The parameters come in the order location, site, priority, which differs from the field
	 * order; each value is stored as given.
	 */
	public VolumeRenderingServiceLocation(String location, String site,
			int priority, String bestDataLocation) {
		super();
		mLocation = location;
		mPriority = priority;
		mSite = site;
		mBestDataLocation = bestDataLocation;
	}

	public String getLocation() {
		return mLocation;
	}

	public int getPriority() {
		return mPriority;
	}

	public String getSite() {
		return mSite;
	}

	public String getBestDataLocation() {
		return mBestDataLocation;
	}

	/**
	 * Orders locations by descending priority.
	 */
	@Override
	public int compareTo(VolumeRenderingServiceLocation other) {
		// The reversed sign gives descending order: priorities 5 and 2 compare as -1, so after
		// sorting the 5 comes first.
		if (mPriority < other.mPriority) {
			return 1;
		} else if (mPriority == other.mPriority) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((mBestDataLocation == null) ? 0 : mBestDataLocation
						.hashCode());
		result = prime * result
				+ ((mLocation == null) ? 0 : mLocation.hashCode());
		result = prime * result + mPriority;
		result = prime * result + ((mSite == null) ? 0 : mSite.hashCode());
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
		VolumeRenderingServiceLocation other = (VolumeRenderingServiceLocation) obj;
		if (mBestDataLocation == null) {
			if (other.mBestDataLocation != null)
				return false;
		} else if (!mBestDataLocation.equals(other.mBestDataLocation))
			return false;
		if (mLocation == null) {
			if (other.mLocation != null)
				return false;
		} else if (!mLocation.equals(other.mLocation))
			return false;
		if (mPriority != other.mPriority)
			return false;
		if (mSite == null) {
			if (other.mSite != null)
				return false;
		} else if (!mSite.equals(other.mSite))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Leaves out the best data location.
		return "VRS Location: " + mLocation + ", Site: " + mSite + ", Priority: " + mPriority; 
	}

}
