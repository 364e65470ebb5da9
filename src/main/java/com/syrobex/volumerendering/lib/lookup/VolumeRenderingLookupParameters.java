/*
 * Holds one volume memory size for a lookup request and has no setter. Equality and hashing both
 * use the bit pattern of that double, so the two stay consistent.
 */
package com.syrobex.volumerendering.lib.lookup;

public final class VolumeRenderingLookupParameters {

	private double mVolumeMemorySize;

	/**
	 * Leaves the size at 0.0.
	 */
	public VolumeRenderingLookupParameters() {
	}

	public VolumeRenderingLookupParameters(double volumeMemorySize) {
		mVolumeMemorySize = volumeMemorySize;
	}

	public double getVolumeMemorySize() {
		return mVolumeMemorySize;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(mVolumeMemorySize);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		VolumeRenderingLookupParameters other = (VolumeRenderingLookupParameters) obj;
		// Comparing bits rather than using == makes NaN equal to NaN and 0.0 differ from -0.0,
		// which matches hashCode.
		if (Double.doubleToLongBits(mVolumeMemorySize) != Double.doubleToLongBits(other.mVolumeMemorySize))
			return false;
		return true;
	}


}
