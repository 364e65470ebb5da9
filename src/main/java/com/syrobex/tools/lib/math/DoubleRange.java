package com.syrobex.tools.lib.math;

/**
 * A min and max pair that is unset until its first value arrives. When set, mMinimum <= mMaximum
 * always holds through the methods; the public fields can break it.
 */
public class DoubleRange {
    public boolean mIsSet;
    public double  mMinimum;
    public double  mMaximum;

    /**
     * Default constructor. Does not initialize the range. See
     * {@link #isRangeSet()}.
     */
    public DoubleRange() {
        clearRange();
    }

    /**
     * Constructor which sets the minimum and maximum values of the range.
     */
    public DoubleRange(double minimum, double maximum) {
        mIsSet = true;

        // Arguments given in either order are swapped, so new DoubleRange(5, 2) holds [2, 5].
        if (minimum <= maximum) {
            mMinimum = minimum;
            mMaximum = maximum;
        }
        else {
            mMinimum = maximum;
            mMaximum = minimum;
        }
    }

    /**
     * Clear the range. After this function is called, this DoubleRange
     * instance is the same as the one created by {@link #DoubleRange()}.
     */
    public void clearRange() {
        mIsSet = false;
        mMinimum = 0;
        mMaximum = 0;
    }

    /**
     * Check whether the range is set.
     *
     * @return true if the range is set.
     */
    public boolean isRangeSet() {
        return (mIsSet);
    }

    /**
     * @return Get the minimum recorded value in the range.
     */
    public double getMinimum() {
        return (mMinimum);
    }

    /**
     * @return Get the maximum recorded value in the range.
     */
    public double getMaximum() {
        return (mMaximum);
    }

    /**
     * @return Get the width (difference between maximum and minimum) of the
     *         range.
     */
    public double getWidth() {
        return (mMaximum - mMinimum);
    }

    /**
     * Updates the range considering the provided value. The range is updated so
     * that its minimum doesn't exceed the value and its maximum is at least as
     * large as the value.
     *
     * If the range hasn't been initialized, then both its minimum and maximum
     * are set to value.
     *
     * @param value
     *            the value that should be included in the range
     */
    public void updateRange(Double value) {
        // null value, do nothing
        if (value == null) {
            return;
        }

        updateRange(value.doubleValue());
    }

    /**
     * Updates the range considering the provided value. The range is updated so
     * that its minimum doesn't exceed the value and its maximum is at least as
     * large as the value.
     *
     * If the range hasn't been initialized, then both its minimum and maximum
     * are set to value.
     *
     * @param value
     *            the value that should be included in the range
     */
    public void updateRange(double value) {
        if (!mIsSet) {
            mMinimum = value;
            mMaximum = value;
            mIsSet = true;
        }
        else {
            if (value < mMinimum) {
                mMinimum = value;
            }

            if (value > mMaximum) {
                mMaximum = value;
            }
        }
    }

    /**
     * Updates the range such that the resulting range includes both the current
     * range and the provided input range.
     *
     * @param range
     *            the range that should be included in the range
     */
    public void updateRange(DoubleRange range) {
        // An unset argument range still counts: its zeroed bounds are copied, or they widen this
        // range toward 0.
        if (!mIsSet) {
            mMinimum = range.getMinimum();
            mMaximum = range.getMaximum();
            mIsSet = true;
        }
        else {
            double min = range.getMinimum();
            double max = range.getMaximum();

            if (min < mMinimum) {
                mMinimum = min;
            }

            if (max > mMaximum) {
                mMaximum = max;
            }
        }
    }

    /**
     * Intersects this range with the passed in range such that the range is
     * updated to the common intersection of the two ranges. If the passed in
     * range is not set or the two ranges don't overlap, the range is cleared.
     */
    public void intersect(final DoubleRange range) {
        // Intersecting with an unset range clears this one, while an unset this range stays unset.
        // Ranges that only touch, e.g. [0,2] and [2,4], give [2,2].
        if (!range.isRangeSet()) {
            clearRange();
        }
        else if (isRangeSet()) {
            if (range.getMaximum() < mMaximum) {
                mMaximum = range.getMaximum();
            }

            if (range.getMinimum() > mMinimum) {
                mMinimum = range.getMinimum();
            }

            if (mMaximum < mMinimum) {
                clearRange();
            }
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        if (isRangeSet()) {
            return "DoubleRange ["+mMinimum + "," + mMaximum+"]";
        }
        return "DoubleRange not set";
    }
}
