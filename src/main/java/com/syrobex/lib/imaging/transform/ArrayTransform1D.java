/*
 * Maps a fractional index to a value by linear interpolation over a copied, strictly monotonic
 * array, and inverts that mapping. Validation runs before the copy and also records the array's
 * direction. inverseTransform relies on that direction to find the bracketing segment.
 */
package com.syrobex.lib.imaging.transform;

public class ArrayTransform1D extends Transform1D {
    private double[] mOutputValues;
    private boolean mIsAscending;

    public ArrayTransform1D(double[] outputValues) throws TransformException {
        checkArray(outputValues);
        mOutputValues = new double[outputValues.length];
        System.arraycopy(outputValues, 0, mOutputValues, 0, outputValues.length);
    }

    /**
     * Any zero step throws. The first step sets the direction, and any later step of the opposite
     * sign throws. A single-value array counts as ascending.
     */
    private void checkArray(double[] vals) throws TransformException {
        if (vals.length < 1) {
            throw new TransformException("ArrayTransform1D array must have at least 1 value");
        }

        double sameSign = 0;
        double diff;
        for (int i = 1; i < vals.length; i++) {
            diff = vals[i] - vals[i - 1];
            if (sameSign == 0) {
                sameSign = diff;
            }

            if (sameSign * diff < 0) {
                throw new TransformException("ArrayTransform1D array must be monotonic");
            } else if (diff == 0) {
                throw new TransformException("ArrayTransform1D must be invertible");
            }
        }

        mIsAscending = sameSign >= 0;
    }

    @Override
    public double transform(double inputValue) {
        if (mOutputValues.length == 1) {
            return mOutputValues[0];
        }
        int origin;
        // Inputs outside 0..length-1 extrapolate along the first or last segment. With {10, 20,
        // 40}, input 1.5 gives 30, input 3 gives 60, and input -1 gives 0.
        if (inputValue < 0) {
            origin = 0;
        } else if (inputValue >= mOutputValues.length - 1) {
            origin = mOutputValues.length - 2;
        } else {
            origin = (int) inputValue;
        }
        double delta = inputValue - origin;
        return (1 - delta) * mOutputValues[origin] + delta * mOutputValues[origin + 1];
    }

    @Override
    public double inverseTransform(double outputValue) {
        // Falls back to the last segment when no value lies past the target. A single-value array
        // starts at -1, is clamped to 0, and returns 0. With {10, 20, 40} and target 30, the loop
        // stops at i = 2, giving entry 1 and result 1 + 10 / 20 = 1.5.
        int entry = mOutputValues.length - 2;
        for (int i = 1; i < mOutputValues.length; i++) {
            if (compareIndexOrder(mOutputValues[i], outputValue) > 0) {
                entry = i - 1;
                break;
            }
        }

        if (entry < 0) {
            entry = 0;
        }

        double delta = mOutputValues.length > 1 ? mOutputValues[entry + 1] - mOutputValues[entry] : 0;
        double ratio = entry;
        if (delta != 0) {
            ratio += (outputValue - mOutputValues[entry]) / delta;
        }
        return ratio;
    }

    /**
     * Gives the sign of value minus reference, flipped for descending arrays, so a positive result
     * means value lies further along the array's direction.
     */
    private int compareIndexOrder(double value, double reference) {
        double result = value - reference;
        int comparison = 0;
        if (result < 0) {
            comparison = -1;
        } else if (result > 0) {
            comparison = 1;
        }
        if (!mIsAscending) {
            comparison *= -1;
        }
        return comparison;
    }
}
