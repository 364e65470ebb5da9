/*
 * Holds the settings that drive a colourmap lookup table: the table size, a window level, a
 * display value mapping function, a high bit depth flag and an inversion flag. The size is fixed
 * at construction, and every other setting has a setter. A window level with negative width is
 * replaced by one of zero width with the same centre. equals and hashCode cover all five settings,
 * which lets a cached table compare parameter sets.
 */
package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.WindowLevel;

public class ColourmapParameters {
	/**
	 * 32767 - (-32768) + 1 = 65536 entries, one for each unsigned 16-bit value; used when no size
	 * is given.
	 */
	public static final int USHORT_CARDINALITY = Short.MAX_VALUE - Short.MIN_VALUE + 1;

	private final int mSize;
	private WindowLevel mWindowLevel;
	private PixelDisplayValueMappingFunction mPixelDisplayValueMappingFunction =
			PixelDisplayValueMappingFunctionFactory.createLinearFunction();

	private boolean mHighBitDepth = false;
	private boolean mInvert = false;

	public ColourmapParameters(int size, double rangeMin, double rangeMax) {
		this(size, WindowLevel.createWindowLevelFromRange(rangeMin, rangeMax));
	}

	public ColourmapParameters(WindowLevel realWindowLevel) {
		this(USHORT_CARDINALITY, realWindowLevel);
	}

	public ColourmapParameters(int size, WindowLevel realWindowLevel) {
		mSize = size;
		setWindowLevel(realWindowLevel);
	}

	public ColourmapParameters(ColourmapParameters that) {
		// Reads the source window level directly, then copyState assigns the window level again
		// together with the other settings.
		this(that.getSize(), that.mWindowLevel);
		copyState(that);
	}

	private void setWindowLevel(WindowLevel realWindowLevel) {
		// Negative widths are clamped: width -10 with centre 50 becomes width 0 with centre 50.
		if (realWindowLevel.getWidth() < 0)
		{
			realWindowLevel = WindowLevel.createWindowLevelFromWidthCentre(0, realWindowLevel.getCentre());
		}

		mWindowLevel = realWindowLevel;
	}

	/**
	 * Copies every setting except the size, which is final and stays as constructed.
	 */
	public void copyState(ColourmapParameters that) {
		setRealWindowLevel(that.getRealWindowLevel());
		setPixelDisplayValueMappingFunction(that.getPixelDisplayValueMappingFunction());
		setHighBitDepth(that.isHighBitDepth());
		setInvert(that.isInverted());
	}

	public int getSize() {
		return mSize;
	}

	public void setHighBitDepth(boolean highBitDepth) {
		mHighBitDepth = highBitDepth;
	}

	public boolean isHighBitDepth() {
		return mHighBitDepth;
	}

	public void invert() {
		setInvert(!mInvert);
	}

	public void setInvert(boolean invert) {
		mInvert = invert;
	}

	public boolean isInverted() {
		return mInvert;
	}

	public void setRealWindowLevel(WindowLevel realWindowLevel) {
		setWindowLevel(realWindowLevel);
	}

	public WindowLevel getRealWindowLevel() {
		return mWindowLevel;
	}

	public PixelDisplayValueMappingFunction getPixelDisplayValueMappingFunction() {
		return mPixelDisplayValueMappingFunction;
	}

	public void setPixelDisplayValueMappingFunction(PixelDisplayValueMappingFunction pixelDisplayValueMappingFunction) {
		mPixelDisplayValueMappingFunction = pixelDisplayValueMappingFunction;
	}

	@Override
	public String toString() {
		return "ColourmapParameters[" + mSize + "] REAL = " + getRealWindowLevel();
	}

	/**
	 * 1231 and 1237 are the values Boolean.hashCode uses for true and false. The mapping function
	 * and the window level must be non-null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (mHighBitDepth ? 1231 : 1237);
		result = prime * result + (mInvert ? 1231 : 1237);
		result = prime * result + mPixelDisplayValueMappingFunction.hashCode();
		result = prime * result + mSize;
		result = prime * result + mWindowLevel.hashCode();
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
		ColourmapParameters other = (ColourmapParameters) obj;
		if (mHighBitDepth != other.mHighBitDepth)
			return false;
		if (mInvert != other.mInvert)
			return false;
		if (!mPixelDisplayValueMappingFunction.equals(other.mPixelDisplayValueMappingFunction))
			return false;
		if (mSize != other.mSize)
			return false;
		if (!mWindowLevel.equals(other.mWindowLevel))
			return false;
		return true;
	}
}
