/*
 * Clamps numbers into inclusive bounds and maps values between a DoubleRange and the unit
 * interval; normalize and denormalize undo each other for any range of nonzero width.
 */
package com.syrobex.tools.lib.math;

/**
 * This class implements several common functions related to getting values in
 * range
 */
public class RangeUtilities {

    // Numbers clamping methods

    public static int clamp(int value, int min, int max) {
        // If min exceeds max, min wins: clamp(5, 10, 0) gives max(10, min(0, 5)) = 10.
        return (Math.max(min, Math.min(max, value)));
    }

    public static short clamp(short value, short min, short max) {
        return ((short) Math.max(min, Math.min(max, value)));
    }

    public static float clamp(float value, float min, float max) {
        return (Math.max(min, Math.min(max, value)));
    }

    public static double clamp(double value, double min, double max) {
        return (Math.max(min, Math.min(max, value)));
    }

    // Numbers normalizing methods

    public static double normalize(double value, DoubleRange range) {
        // For range [2,6], value 4 gives (4-2)/4 = 0.5; a zero-width range gives infinity or NaN.
        return ((value - range.getMinimum()) / range.getWidth());
    }

    public static double denormalize(double value, DoubleRange range) {
        // Undoes normalize: 0.5 on [2,6] gives 0.5*4+2 = 4.
        return (value * range.getWidth() + range.getMinimum());
    }
}
