/*
 * Builds and caches a pixel-value-to-display-byte lookup table from colourmap parameters, a pixel
 * value transform and an optional padding range. getLookupTable calls updateLookupTable, which
 * rebuilds only when one of these three inputs differs from the previous call. Each entry is
 * either zeroed for padding or passed through the transform, the mapping function, optional
 * inversion, and then setTableValue. The table holds one row of grey bytes, or three RGB rows in
 * high bit depth mode. isIdentity reads the table from the last update, so it needs at least one
 * update call first.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.imaging.transform.Transform1D;

import org.apache.commons.lang.math.IntRange;
import org.apache.commons.lang.math.Range;

public class ColourmapLut {
	private static final int DEVICE_OUTPUT_MIN = 0;
	private static final int DEVICE_OUTPUT_MAX = 255;
	private static final int DEVICE_OUTPUT_RANGE = DEVICE_OUTPUT_MAX - DEVICE_OUTPUT_MIN;

	/**
	 * Shared by every instance; its grey-to-RGB rows are only read.
	 */
	private static final GrayscaleToRgbLut GRAYSCALE_TO_RGB_LUT = new GrayscaleToRgbLut();

	/**
	 * Indexed [channel][pixelValue]; a null value means no table has been built yet.
	 */
	private byte[][] mTable;
	private boolean mLastHighBitDepth = false;

	/**
	 * A copy of the last parameters, so that later setter calls on the caller's object are
	 * detected as a change.
	 */
	private ColourmapParameters mLastParameters = null;
	private Transform1D mLastPixelValueTransform = LinearTransform1D.createIdentityTransform();
	private Range mLastPixelPaddingValueRange = null;

	public byte[][] getLookupTable(ColourmapParameters parameters, Transform1D pixelValueTransform,
			Range pixelPaddingValueRange)
	{
		// The returned array is reused and overwritten in place by later updates whose inputs
		// differ.
		updateLookupTable(parameters, pixelValueTransform, pixelPaddingValueRange);
		return mTable;
	}

	public void updateLookupTable(ColourmapParameters parameters, Transform1D pixelValueTransform,
			Range pixelPaddingValueRange)
	{
		if (!updateRequired(parameters, pixelValueTransform, pixelPaddingValueRange))
			return;

		mLastParameters = new ColourmapParameters(parameters);
		mLastPixelValueTransform = pixelValueTransform;
		mLastPixelPaddingValueRange = pixelPaddingValueRange;

		// A new array is made only on first use, a bit depth switch or a size change.
		if (allocationRequired(parameters))
		{
			mLastHighBitDepth = parameters.isHighBitDepth();
			mTable = allocateTable(parameters.getSize(), mLastHighBitDepth);
		}

		final PixelDisplayValueMappingFunction pixelDisplayValueMappingFunction =
				parameters.getPixelDisplayValueMappingFunction();

		// Every pixel value from 0 to size - 1 is recomputed on each rebuild, including entries
		// that did not change.
		for (int pixelValue = 0; pixelValue < mTable[0].length; ++pixelValue)
		{
			// Padding values get output 0 before any transform or inversion is applied, so they
			// stay black even when the colourmap is inverted.
			if ((mLastPixelPaddingValueRange != null) && mLastPixelPaddingValueRange.containsInteger(pixelValue))
			{
				setTableValue(pixelValue, 0);
			}
			else
			{
				final double transformedPixelValue = mLastPixelValueTransform.transform(pixelValue);

				final double value =
						pixelDisplayValueMappingFunction.getDisplayValue(
								transformedPixelValue,
								parameters.getRealWindowLevel());

				// The mapping result is treated as a 0..1 fraction: an input of 0.2 becomes 0.8
				// when inverted.
				final double finalValue = parameters.isInverted() ? 1 - value : value;

				setTableValue(pixelValue, finalValue);
			}
		}
	}

	private boolean allocationRequired(ColourmapParameters parameters) {
		return (mTable == null) || (mLastHighBitDepth != parameters.isHighBitDepth())
				|| (mTable[0].length != parameters.getSize());
	}

	private static byte[][] allocateTable(int size, boolean highBitDepth) {
		// Three rows hold R, G and B for high bit depth; otherwise one row holds a grey level.
		return (highBitDepth) ? new byte[3][size] : new byte[1][size];
	}

	/**
	 * True only when every value in the given range maps to itself in the grey row. High bit depth
	 * tables and ranges outside 0..255 never qualify.
	 */
	public boolean isIdentity(Range validOriginalPixelValuesRange) {
		if (mLastHighBitDepth)
			return false;

		if (!new IntRange(DEVICE_OUTPUT_MIN, DEVICE_OUTPUT_MAX).containsRange(validOriginalPixelValuesRange))
			return false;

		// The ends are checked first for a cheap early exit. The mask turns the signed byte back
		// into 0..255, so a stored (byte) 200 reads as 200 and not -56.
		if (((mTable[0][validOriginalPixelValuesRange.getMinimumInteger()] & 0x00FF) !=
				validOriginalPixelValuesRange.getMinimumInteger()) ||
			((mTable[0][validOriginalPixelValuesRange.getMaximumInteger()] & 0x00FF) !=
					validOriginalPixelValuesRange.getMaximumInteger()))
		{
    		return false;
		}
		
		// The maximum is excluded here because the check above already covered it.
		for (int i = validOriginalPixelValuesRange.getMinimumInteger();
				i < validOriginalPixelValuesRange.getMaximumInteger(); ++i)
		{
			if ((mTable[0][i] & 0x00FF) != i)
				return false;
		}

		return true;
	}

	private boolean updateRequired(ColourmapParameters parameters, Transform1D pixelValueTransform,
			Range pixelPaddingValueRange)
	{
		// A missing table or missing parameters forces the first build.
		if ((mLastParameters == null) || (mTable == null))
			return true;

		if (!parameters.equals(mLastParameters))
			return true;

		if (!pixelValueTransform.equals(mLastPixelValueTransform))
			return true;

		if (!isLastPixelPaddingValueRange(pixelPaddingValueRange))
			return true;

		return false;
	}

	private void setTableValue(int pixelValue, double value) {
		// In high bit depth mode the grey fraction is spread over three bytes by the shared RGB
		// table instead of being rounded to a single byte.
		if (mLastHighBitDepth)
		{
			final int[] rgb = GRAYSCALE_TO_RGB_LUT.lookup(value);

			mTable[0][pixelValue] = (byte) rgb[0];
			mTable[1][pixelValue] = (byte) rgb[1];
			mTable[2][pixelValue] = (byte) rgb[2];
		}
		else
			mTable[0][pixelValue] = (byte) mapToDisplayDeviceOutputRange(value);
	}

	private static int mapToDisplayDeviceOutputRange(double currentValue) {
		final double minInputValue = 0.0;
		final double maxInputValue = 1.0;

		if (currentValue >= maxInputValue)
			return DEVICE_OUTPUT_MAX;

		if (currentValue <= minInputValue)
			return DEVICE_OUTPUT_MIN;

		// Rounds to the nearest level: 0.5 gives 0 + 127.5 + 0.5 = 128.0, which is stored as 128.
		final double mappedValue =
				DEVICE_OUTPUT_MIN +
				(currentValue * DEVICE_OUTPUT_RANGE) +
				0.5;

		return (int) mappedValue;
	}

	private boolean isLastPixelPaddingValueRange(Range pixelPaddingValueRange) {
		// Two null ranges count as equal, so a padding range that stays absent does not force a
		// rebuild.
		if (pixelPaddingValueRange == null)
			return (mLastPixelPaddingValueRange == null);

		return pixelPaddingValueRange.equals(mLastPixelPaddingValueRange);
	}
}
