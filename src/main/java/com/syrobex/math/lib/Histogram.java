package com.syrobex.math.lib;

/**
 * Constructs a histogram for floating point numbers.
 */
public class Histogram {
	/**
	 * Fixed-width bins over [min, max). Values below min count as underflow, values at or above
	 * max as overflow, and every value adds to the total.
	 */
	private final int mNumBins;
	private double mMin;
	private double mMax;
	private double mWidth;
	private int mTotalCounts;
	private int mUnderflow;
	private int mOverflow;
	private int[] mCounts;

	public Histogram(int numBins, double minimum, double maximum) {
		mNumBins = numBins;
		mMin = minimum;
		mMax = maximum;
		// Accepts the bounds in either order.
		if (mMax < mMin) {
			// swap min and max
			mMin = maximum;
			mMax = minimum;
		}
		// Example: 10 bins over 0 to 5 gives a width of 0.5. With zero bins the width is infinite
		// or NaN.
		mWidth = (mMax - mMin) / numBins;
		mCounts = new int[mNumBins];
		reset();
	}

	/**
	 * Accumulate a data point into the histogram.
	 *
	 * @param value the value to be accumulated
	 */
	public void accumulate(double value) {
		mTotalCounts++;
		if (value < mMin) {
			mUnderflow++;
		} else if (value >= mMax) {
			mOverflow++;
		} else {
			int bin = findBin(value);
			mCounts[bin]++;
		}
	}

	/**
	 * Return the left edge of the given bin
	 *
	 * @param bin the bin number
	 * @return lower edge of bin
	 */
	public double getBinLow(int bin) {
		return mMin + bin * mWidth;
	}

	/**
	 * Return the center of the given bin
	 *
	 * @param bin the bin number
	 * @return center of bin
	 */
	public double getBinCentre(int bin) {
		return mMin + (bin + 0.5) * mWidth;
	}

	/**
	 * Return the right edge of the given bin
	 *
	 * @param bin the bin number
	 * @return higher edge of bin
	 */
	public double getBinHigh(int bin) {
		return mMin + (bin + 1) * mWidth;
	}

	/**
	 * Return the bin number for the given value.
	 *
	 * @param value the value to check
	 * @return index of the bin containing the value
	 */
	public int findBin(double value) {
		// Example: min 0, width 0.5, value 1.2 gives bin 2. There is no range check, so values
		// outside [min, max) give indexes outside the array.
		return (int) ((value - mMin) / mWidth);
	}

	/**
	 * Get the left bound on the given quantile.
	 *
	 * @param quantile a value between 0 and 1
	 * @return the leftmost bin equal to the quantile
	 */
	public int findLeftmostQuantileBin(double quantile) {
		// Underflow values count as lying below bin 0.
		int accumulate = mUnderflow;
		// Truncates. Example: quantile 0.5 with 7 values gives a target of 3.
		int values = (int) (quantile * getTotalCounts());
		for (int i = 0; i < mNumBins; ++i) {
			accumulate += mCounts[i];
			if (accumulate >= values) {
				return i;
			}
		}
		// Reached only when the target exceeds everything below max, for example when overflow
		// holds it.
		return mNumBins - 1;
	}

	/**
	 * Get the right bound on the given quantile.
	 *
	 * @param quantile a value between 0 and 1
	 * @return the rightmost bin equal to the quantile
	 */
	public int findRightmostQuantileBin(double quantile) {
		// With no data, bin 0 is returned without reading the counts.
		if (getTotalCounts() == 0) {
			return 0;
		}
		int accumulate = mUnderflow + mCounts[0];
		int values = (int) (quantile * getTotalCounts());
		for (int i = 1; i < mNumBins; ++i) {
			accumulate += mCounts[i];
			// Returns the bin just before the running count first goes above the target.
			if (accumulate > values) {
				return i - 1;
			}
		}
		return mNumBins - 1;
	}

	/**
	 * Reinitialize histogram
	 */
	public void reset() {
		mOverflow = 0;
		mUnderflow = 0;
		mTotalCounts = 0;
		for (int i = 0; i < mNumBins; ++i) {
			mCounts[i] = 0;
		}
	}

	private int getTotalCounts() {
		return mTotalCounts;
	}
}
