/*
 * Passes a volume being loaded to the rendering service under one control pointer and reports load
 * progress to it. setVolumeParameters defines the volume and sets the expected byte count. Each
 * later setImageData call passes pixel data and raises progress from the base value toward 0.8 by
 * the share of bytes received.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.volumerendering.service.protocol.FoviaVolumeLoadException;
import com.syrobex.volumerendering.service.protocol.VolumeLoadingParameters;

public class DefaultVolumeDataConsumer implements VolumeDataConsumer {

	/**
	 * Set by setVolumeParameters and summed by setImageData; their ratio is the image-data
	 * progress.
	 */
	private volatile long mBytesRequested = 0;
	private volatile long mBytesReceived = 0;

	private final long mControlPointer;
	private final VolumeLoadingParameters mVolumeLoadingParameters;

	/**
	 * Progress reported once the volume is defined, and the lower end of the range that image-data
	 * progress is scaled into.
	 */
	private final float mBaseProgress;

	public DefaultVolumeDataConsumer(final long controlPointer,
			final VolumeLoadingParameters volumeLoadingParameters, float baseProgress) {
		mBaseProgress = baseProgress;

		mControlPointer = controlPointer;
		mVolumeLoadingParameters = volumeLoadingParameters;
	}

	public void setVolumeParameters(final short[] pixelToWorld, final double[] volumeDepth,
			final double[] orientation,
			final int width, final int height, final int bytesPerSample, final int numberOfSlices)
			throws VolumeDataConsumerException {
		try {
			VolumeRenderingService.setVolumeDefinition(mControlPointer,
					pixelToWorld,
					volumeDepth,
					orientation,
					width,
					height,
					bytesPerSample,
					numberOfSlices);
		} catch (FoviaVolumeLoadException e) {
			throw new VolumeDataConsumerException("Cannot set volume definition", e);
		}
		// Expected byte total is the first three pixelToWorld entries multiplied together, times
		// bytesPerSample divided by 8 with integer division. Example: 512, 512, 100 and 16 give
		// 512*512*100*2 = 52,428,800. Casting the first factor to long makes the whole product
		// long arithmetic.
		mBytesRequested = ((long)pixelToWorld[0] * pixelToWorld[1] * pixelToWorld[2] * (long)(bytesPerSample / 8));
		setProgress(mBaseProgress);
	}

	public void setImageData(final short[] signedImageBytes, final int width, final int height,
			final int length) {
		VolumeRenderingService.setImageData(mControlPointer,
				signedImageBytes,
				width,
				height,
				length);
		double progress = 0.0;
		// Adds length times 2 bytes, counting each of the length samples as two bytes.
		mBytesReceived += (long)(length * 2);
		if (mBytesReceived > 0) {
			progress = (double)mBytesReceived / (double)mBytesRequested;
		}

		// Maps the fraction into the range from base to 0.8. Example: base 0.1 with half the bytes
		// received gives 0.1 + 0.7*0.5 = 0.45.
		final float rangedProgress = (float)(mBaseProgress + (0.8f - mBaseProgress) * progress);

		setProgress(rangedProgress);
	}

	public void setProgress(final float progress) {
		VolumeRenderingService.setProgress(mControlPointer, progress);
	}

	public void setComplete() {
	}

	public VolumeLoadingParameters getVolumeLoadingParameters() {
		return mVolumeLoadingParameters;
	}

	/**
	 * Loads through this consumer cannot be cancelled; callers always get
	 * UnsupportedOperationException.
	 */
	public void cancel() {
		throw new UnsupportedOperationException("Cancel operation not supported");
	}
}
