/*
 * Contract for receiving a loaded volume: geometry and sample layout, then image data, progress
 * and completion. Each of these may throw VolumeDataConsumerException, and cancel is the one
 * method declared without it.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

public interface VolumeDataConsumer {

	/**
	 * In DefaultVolumeDataConsumer this must come before setImageData, because it sets the byte
	 * total that progress is measured against.
	 */
	public void setVolumeParameters(final short[] pixelToWorld, final double[] volumeDepth,
			final double[] orientation, final int width, final int height,
			final int bytesPerSample, final int numberOfSlices) throws VolumeDataConsumerException;

	public void setImageData(final short[] signedImageBytes, final int width, final int height,
			final int length) throws VolumeDataConsumerException;

	public void setProgress(final float progress) throws VolumeDataConsumerException;

	public void setComplete() throws VolumeDataConsumerException;

	public VolumeLoadingParameters getVolumeLoadingParameters();

	/** Cancel the load. */
	public void cancel();
}
