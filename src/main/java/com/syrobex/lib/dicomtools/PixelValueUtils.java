/*
 * Reads pixel-related element values through a DicomValueAccessor and turns them into integer
 * limits, ranges and a single spacing value. Every method is static and keeps no state.
 * getPixelRepresentation returns 0 when element 478 is absent, and the signed check built on it
 * decides whether stored minimum, maximum and padding values are narrowed to a 16-bit short, so a
 * raw 65535 reads as -1. When the stored extremes are missing, getPixelMaximum and
 * getPixelDataTypeRange compute limits from the bit count in element 476.
 */
package com.syrobex.lib.dicomtools;

import org.apache.commons.lang.math.IntRange;
import org.apache.commons.lang.math.Range;

public class PixelValueUtils {
	public static int getPixelRepresentation(final DicomValueAccessor imageObject) {
		// The cast needs an Integer; a value stored as another Number type would raise
		// ClassCastException here.
		final Integer pixelRepresentationInt = (Integer) imageObject.getElementValue(478);

		if (pixelRepresentationInt != null) {
			return pixelRepresentationInt;
		}
		else {
			return 0;
		}
	}

	public static boolean isSignedPixelRepresentation(final DicomValueAccessor imageObject) {
		// Only the exact value 1 counts as signed; a missing element gives 0 and is treated as
		// unsigned.
		return getPixelRepresentation(imageObject) == 0x0001;
	}

	public static int getPixelMinimum(final DicomValueAccessor imageObject) {
		Number minimum = (Number) imageObject.getElementValue(479);

		if (minimum == null) {
			minimum = 0;
		}

		if (isSignedPixelRepresentation(imageObject)) {
			// shortValue keeps the low 16 bits, so a stored 65535 becomes -1 for signed data.
			return minimum.shortValue();
		}
		else {
			return minimum.intValue();
		}
	}

	public static int getPixelMaximum(final DicomValueAccessor imageObject) {
		int maximum = 0;
		final Number largestImageValue = (Number) imageObject.getElementValue(480);
		// This is read raw, without the 0 default of getPixelRepresentation, so the fallback below
		// yields 0 when element 478 is absent.
		final Number pixelRepresentation = (Number) imageObject.getElementValue(478);

		if (largestImageValue != null) {
			if (isSignedPixelRepresentation(imageObject)) {
				maximum = largestImageValue.shortValue();
			}
			else {
				maximum = largestImageValue.intValue();
			}
		}
		else {
			final Number bitsStored = (Number) imageObject.getElementValue(476);

			if ((bitsStored == null) || (pixelRepresentation == null)) {
				maximum = 0;
			}
			else {
				final int nbBits = bitsStored.intValue();
				final int nbBitsRepresentation = pixelRepresentation.intValue();
				int value = nbBits;

				// Signed data loses one bit to the sign: 12 bits stored gives (1 << 11) - 1 = 2047
				// signed, or (1 << 12) - 1 = 4095 unsigned.
				if (nbBitsRepresentation == 0x0001) {
					value = nbBits - 1;
				}
				maximum = (1 << value) - 1;
			}
		}
		return maximum;
	}

	/**
	 * get the theoretical pixel data type range (e.g. -2048 to 2047 for signed 12-bit pixel data). The method is not
	 * smart, actual pixel data range is not regarded.
	 *
	 * @param imageObject
	 *            dicom image object
	 * @return IntRange object containing the minimum and the maximum possible pixel value, null if pixel data type range
	 *         cannot be identified.
	 */
	public static IntRange getPixelDataTypeRange(final DicomValueAccessor imageObject) {
		if (!imageObject.hasElement(476)) {
			return null;
		}
		int value = imageObject.getElementValueInt(476, 0);
		int max;
		int min;

		// With 12 bits and signed data, value becomes 11, max 2047 and min -2048; unsigned gives 0
		// to 4095.
		if (isSignedPixelRepresentation(imageObject)) {
			value -= 1;
			max = (1 << value) - 1;
			min = -max - 1;
		}
		else {
			min = 0;
			max = (1 << value) - 1;
		}
		return new IntRange(min, max);
	}

	/**
	 * get the actual pixel data range. This is not the expected pixel data type range, but the lowest and highest pixel
	 * values in given pixel data
	 */
	public static IntRange getPixelValueRange(final DicomValueAccessor imageObject) {
		// Both stored extremes are required; if either is missing the result is null, not a
		// partial range.
		if (!imageObject.hasElement(479) || !imageObject.hasElement(480)) {
			return null;
		}
		final int minimum = imageObject.getElementValueInt(479, 0);
		final int maximum = imageObject.getElementValueInt(480, 0);

		if (isSignedPixelRepresentation(imageObject)) {
			// Casting to short sign-extends the low 16 bits, as in getPixelMinimum.
			return new IntRange((short) minimum, (short) maximum);
		}
		return new IntRange(minimum, maximum);
	}

	public static Range getPixelPaddingValueRange(final DicomValueAccessor imageObject) {
		final Integer pixelPaddingValue = (Integer) imageObject.getElementValue(485);

		if (pixelPaddingValue == null) {
			return null;
		}

		// For the MR modality string no padding range is reported, even when a padding value is
		// present.
		if (Modality.MR.getModalityString().equals(imageObject.getElementValue(81))) {
			return null;
		}

		// The limit defaults to the padding value itself, which gives a one-value range such as
		// [-2000, -2000].
		final Integer pixelPaddingRangeLimit = (Integer) imageObject.getElementValue(CustomDDictEntries.PIXEL_PADDING_RANGE_LIMIT
				.getKey(), pixelPaddingValue);

		if (isSignedPixelRepresentation(imageObject)) {
			return new IntRange(pixelPaddingValue.shortValue(), pixelPaddingRangeLimit.shortValue());
		}
		else {
			return new IntRange(pixelPaddingValue, pixelPaddingRangeLimit);
		}
	}

	public static boolean hasPixelPaddingValue(final DicomValueAccessor imageObject) {
		return imageObject.hasElement(485);
	}

	public static double getPixelSpacing(final DicomValueAccessor imageObject) {
		final String modality = imageObject.getElementValueString(81, null);
		final Object pixelSpacing = imageObject.getElementValue(308);
		final Object imagerPixelSpacing = imageObject.getElementValue(470);
		final double[] pixelResolution = DicomUtils.getPixelSpacing(modality, pixelSpacing, imagerPixelSpacing, null);

		if (pixelResolution == null) {
			return 0d;
		}

		// The geometric mean of the two spacings; 0.5 and 0.8 give sqrt(0.4), about 0.632. The
		// result is 0 when no spacing can be found.
		return Math.sqrt(pixelResolution[0] * pixelResolution[1]);
	}
}
