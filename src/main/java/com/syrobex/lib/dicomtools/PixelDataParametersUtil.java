/*
 * Builds PixelDataParameters from the image header elements of a DicomObject, filling in defaults
 * and rejecting layouts that later conversion cannot handle. It also reads the pixel padding value
 * and optional range limit as an IntRange. Integer.MAX_VALUE from getI is treated throughout as an
 * absent element. Missing core elements or a header read error yield null, while unsupported
 * values that are present throw DicomException.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.logging.DebugManager;

import org.apache.commons.lang.math.IntRange;

public class PixelDataParametersUtil {
	public static PixelDataParameters createPixelDataParameters(DicomObject dp, int aTransferSyntax) throws DicomException {
		int imageHeight;
		int imageWidth;
		int numberOfFrames;
		int bitsStored;
		int bitsAllocated;
		int samplesPerPixel;
		boolean isColourByPixel = true;
		int highBit;
		boolean isSigned;
		int pixelRepresentation;
		
		// Planar configuration is read inside this try, so its DicomExceptions are also caught
		// below and turn into a null result rather than propagating.
		try {
			imageHeight = dp.getI(0x01d2);
			imageWidth = dp.getI(0x01d3);
			numberOfFrames = dp.getI(0x01d0);
			samplesPerPixel = dp.getI(0x01cD);
			// With one sample per pixel the planar configuration is not consulted and the layout
			// stays colour-by-pixel.
			if (samplesPerPixel != Integer.MAX_VALUE && samplesPerPixel > 1) {
				isColourByPixel = isColourByPixel(dp);
			}
			bitsAllocated = dp.getI(0x01db);
			bitsStored = dp.getI(0x01dc);
			highBit = dp.getI(0x01dd);
			pixelRepresentation = dp.getI(0x01de);
		}
		catch (DicomException e) {
			DebugManager.getDefault().printException("Error reading DICOM headers", e);
			return null;
		}
		
		
		// An absent frame count or samples-per-pixel defaults to 1, so single-frame greyscale
		// headers without them still parse.
		if (numberOfFrames == Integer.MAX_VALUE) {
			numberOfFrames = 1;
		}
		if (samplesPerPixel == Integer.MAX_VALUE) {
			samplesPerPixel = 1;
		}


		// High bit is not in this list; when it is absent it reads as Integer.MAX_VALUE and fails
		// the high-bit check below.
		if (imageHeight != Integer.MAX_VALUE &&
				imageWidth != Integer.MAX_VALUE &&
				bitsAllocated != Integer.MAX_VALUE &&
				bitsStored != Integer.MAX_VALUE &&
				pixelRepresentation != Integer.MAX_VALUE) {

			// These checks sit outside the try, so their exceptions reach the caller. Only 8- or
			// 16-bit containers pass, giving 1 or 2 bytes per sample, and the stored bits must sit
			// at the low end, e.g. 12 stored bits need high bit 11.
			if (bitsAllocated != 8 && bitsAllocated != 16) {
				throw new DicomException("unsupported value for bits allocated: " + bitsAllocated + " (must be 8 or 16)");
			}

			if (bitsStored > bitsAllocated) {
				throw new DicomException("bits stored (" + bitsStored + ") is larger than bits allocated (" + bitsAllocated + ")");
			}

			if(highBit != bitsStored - 1) {
				throw new DicomException("unsupported value for high bit: " + highBit + " (must be bits stored - 1, or " + (bitsStored - 1) + ")");
			}

			final int bytesPerSample = (bitsAllocated / 8);

			// Only a pixel representation of 1 means signed; any other value is unsigned.
			isSigned = pixelRepresentation == 1;

			return new PixelDataParameters(
					samplesPerPixel, imageWidth, imageHeight, bytesPerSample, bitsStored, isSigned, isColourByPixel, numberOfFrames, aTransferSyntax);
		}
		else {
			return null;
		}
	}
	
	private static boolean isColourByPixel(DicomObject dp) throws DicomException {
		boolean isColourByPixel;
		int p = dp.getI(0x01cf);
		if (p == Integer.MAX_VALUE) {
			throw new DicomException("Missing required element Planar Configuration");
		}
		
		// 0 maps to interleaved samples (colour-by-pixel), 1 to separate planes; other values
		// throw.
		if (p == 0) {
			isColourByPixel = true;
		}
		else if (p == 1) {
			isColourByPixel = false;
		}
		else {
			throw new DicomException("Unsupported planar configuration: " + p);
		}
		return isColourByPixel;
	}
	
	/**
	 * Returns null when the padding value cannot be read or is absent; a missing or unreadable
	 * range limit falls back to the padding value, giving a one-value range.
	 */
	public static IntRange getUnsignedPixelPaddingRange(DicomObject dicomObject, boolean isUnsigned) {
		int pixelPaddingValue;
		try {
			pixelPaddingValue = dicomObject.getI(0x01e5);
		}
		catch (DicomException e) {
			DebugManager.getDefault().printException("Failed to retrieve pixel padding value (0028,0120). Pixel padding will not be used", e);
			return null;
		}
		if (pixelPaddingValue == Integer.MAX_VALUE) {
			DebugManager.getDefault().printDebug("Value for pixel padding (0028,0120) is not available. Pixel padding will not be used");
			return null;
		}
		DebugManager.getDefault().printDebug("Pixel padding (0028,0120) value is " + pixelPaddingValue);

		int pixelPaddingRangeLimit;
		try {
			pixelPaddingRangeLimit = dicomObject.getI(CustomDDictEntries.PIXEL_PADDING_RANGE_LIMIT.getKey());
			if (pixelPaddingRangeLimit == Integer.MAX_VALUE) {
				pixelPaddingRangeLimit = pixelPaddingValue;
			}
		}
		catch (DicomException e) {
			DebugManager.getDefault().printException("Failed to retrieve pixel padding range limit (0028,0121). Pixel padding will not use a range", e);
			pixelPaddingRangeLimit = pixelPaddingValue;
		}

		// For unsigned data both ends keep only their low 16 bits, e.g. -1 becomes 65535; IntRange
		// accepts the two ends in either order.
		if (isUnsigned) {
			pixelPaddingValue = pixelPaddingValue & 0xffff;
			pixelPaddingRangeLimit = pixelPaddingRangeLimit & 0xffff;
		}
		
		return new IntRange(pixelPaddingValue, pixelPaddingRangeLimit);
	}
	
	/**
	 * True only for planar data with more than one sample per pixel, so greyscale is never
	 * colour-by-plane.
	 */
	public static boolean isColourByPlane(PixelDataParameters pdParameters) {
		return pdParameters.getSamplesPerPixel() > 1 && !pdParameters.isColourByPixel();
	}
}
