/*
 * Reads one uncompressed frame in fixed-size chunks. Each chunk is read as raw bytes, turned into
 * samples by the serializer and written into the target sink. When the colour data is stored by
 * plane, the samples go first into a temporary array and are then rearranged into the target.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.imaging.ArraySampleBuffer;
import com.syrobex.lib.imaging.SampleSink;

import java.io.File;
import java.io.IOException;

public class UncompressedPixelDataReadHandler implements PixelDataReadHandler {

	private final PixelDataParameters mPixelDataParameters;

	private final SampleSink mPixelTarget;

	private final PixelDataSerializer mPixelDataSerializer;

	/**
	 * Size of the byte buffer; half of it sets how many samples are read per chunk.
	 */
	private final int mReadBufferSize;

	public UncompressedPixelDataReadHandler(PixelDataParameters pixelDataParameters, SampleSink pixelTarget,
			PixelDataSerializer pixelDataSerializer, int readBufferSize) {
		mPixelDataParameters = pixelDataParameters;
		mPixelTarget = pixelTarget;
		mPixelDataSerializer = pixelDataSerializer;
		mReadBufferSize = readBufferSize;
	}

	public void readImage(PixelDataIO.PixelDataReader reader, int frameNumber, PixelFileMetrics fileMetrics) throws IOException {
		long totalSamples = 0;

		// Fails early with IllegalStateException if the sink's sample count does not match the
		// frame's byte size.
		checkImageSize(mPixelTarget.numSamples(), reader.getFilename());
		boolean applyPlanarToColour = PixelDataParametersUtil.isColourByPlane(mPixelDataParameters);
		SampleSink targetPixelBuffer = applyPlanarToColour ? new ArraySampleBuffer(new short[mPixelTarget
				.numSamples()]) : mPixelTarget;

		int numSamplesToRead = 0;
		// Sized for two bytes per sample; with mReadBufferSize 8192, each chunk holds 4096
		// samples.
		short[] sampleBuffer = new short[mReadBufferSize / 2];
		byte[] byteBuffer = new byte[mReadBufferSize];

		// For example, 10000 samples with 4096 per chunk gives reads of 4096, 4096 and 1808
		// samples.
		for (totalSamples = 0; totalSamples < targetPixelBuffer.numSamples(); totalSamples += numSamplesToRead) {
			numSamplesToRead = (int)Math.min(targetPixelBuffer.numSamples() - totalSamples, sampleBuffer.length);

			reader.readBufferFromFile(byteBuffer, numSamplesToRead * mPixelDataParameters.getBytesPerSample(),
					fileMetrics);

			mPixelDataSerializer.deserializePixels(byteBuffer, sampleBuffer, numSamplesToRead, frameNumber);

			targetPixelBuffer.putSamples(sampleBuffer, (int)totalSamples, numSamplesToRead);
		}

		if (applyPlanarToColour) {
			ArraySampleBuffer buffer = (ArraySampleBuffer)targetPixelBuffer;

			// Uses the full temporary buffer as the source, so this step runs only after every
			// chunk has been read.
			mPixelDataSerializer.rearrangePlanes(buffer.getSampleBuffer(), mPixelTarget);
		}
	}

	private void checkImageSize(long numSamples, File filename) {
		// Example: 512 × 512 samples at 2 bytes each must equal an image size of 524288 bytes.
		if (numSamples * mPixelDataParameters.getBytesPerSample() != mPixelDataParameters.getImageSize()) {
			throw new IllegalStateException("Image size in file " + filename + " (" + mPixelDataParameters
					.getImageSize() + " bytes) does not match size of SampleSource" + " (" + numSamples
					+ " samples x " + mPixelDataParameters.getBytesPerSample() + " bytes)");
		}
	}
}
