/*
 * Presents server volume parameters as a VolumeDescription: the orientation's X, Y and Z vectors
 * become the row, column and slice vectors, and the dimension's X, Y and Z give the sample counts
 * along each. Every getter reads the stored parameters on each call.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrcsrv.VOLUME_DATA_PARAMS;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.volumerendering.lib.client.VolumeDescription;

public class FoviaVolumeDescription implements VolumeDescription {

	private final VOLUME_DATA_PARAMS mVolumeDataParams;

	public FoviaVolumeDescription(VOLUME_DATA_PARAMS volumeDataParams) {
		mVolumeDataParams = volumeDataParams;
	}

	public Coordinate4D getRowVector() {
		return FoviaUtils.coordinate4D(mVolumeDataParams.getOrientation().getXVector());
	}

	public Coordinate4D getColumnVector() {
		return FoviaUtils.coordinate4D(mVolumeDataParams.getOrientation().getYVector());
	}

	public Coordinate4D getSliceVector() {
		return FoviaUtils.coordinate4D(mVolumeDataParams.getOrientation().getZVector());
	}

	public int getRowSamples() {
		return mVolumeDataParams.getDimention().getX();
	}

	public int getColumnSamples() {
		return mVolumeDataParams.getDimention().getY();
	}

	public int getSliceSamples() {
		return mVolumeDataParams.getDimention().getZ();
	}
}
