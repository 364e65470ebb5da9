/*
 * Reads one frame through the encapsulated-data base handler and then decodes the filled data
 * buffer into the target sample sink. The decoder is chosen from the transfer syntax and image
 * size. The byte width, endianness and signedness are passed to decode.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.imaging.SampleSink;

import java.io.IOException;

public class UncompressedEncapsulatedPixelDataReadHandler extends EncapsulatedPixelDataReadHandler {

	public static final int BYTE_MASK = 255;

	private final SampleSink mTarget;

	private final PixelDataParameters mPixelDataParameters;

	public UncompressedEncapsulatedPixelDataReadHandler(PixelDataParameters pixelDataParameters, SampleSink target) {
		mPixelDataParameters = pixelDataParameters;
		mTarget = target;
	}

	public void readImage(PixelDataIO.PixelDataReader pixelDataReader, int frameIndex, PixelFileMetrics fileMetrics)
			throws IOException {
		// Must run first, because it fills the buffer that getDataBuffer() returns for decoding.
		super.readImage(pixelDataReader, frameIndex, fileMetrics);

		try {
			decode(getDataBuffer().array(), mTarget, getPixelDataDecoder(), frameIndex, mPixelDataParameters
					.getBytesPerSample(), mPixelDataParameters.isLittleEndian(), mPixelDataParameters.isSigned());
		} catch (DicomException e) {
			// Wraps DicomException so callers of readImage only need to handle IOException.
			throw new IOException(e);
		}
	}

	private PixelDataDecoding.PixelDataDecoder getPixelDataDecoder() {
		return PixelDataDecoding.getPixelDataDecoder(mPixelDataParameters.getTransferSyntax(), mPixelDataParameters
				.getImageWidth(), mPixelDataParameters.getImageHeight());
	}
}
