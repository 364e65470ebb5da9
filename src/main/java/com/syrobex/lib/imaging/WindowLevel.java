package com.syrobex.lib.imaging;

import StringUtilities.PrintfFormat;

import com.google.common.base.Optional;
import com.syrobex.tools.lib.math.DoubleRange;

/**
 * Immutable width/centre pair; the explanation is carried along but ignored by equals, hashCode
 * and compareTo.
 */
public class WindowLevel implements Comparable {

    private final static PrintfFormat PRINTF_FORMAT = new PrintfFormat("%.0f");

    private final double mWidth;
    private final double mCentre;
    private final Optional<String> mExplanation;

    private WindowLevel(final double width, final double centre) {
        this(width, centre, Optional.<String>absent());
    }

    private WindowLevel(final double width, final double centre, final Optional<String> explanation) {
        mWidth = width;
        mCentre = centre;
        mExplanation = explanation;
    }

    /**
     * Returns a new instance of <tt>WindowLevel</tt> with attributes set to the same values
     * as the attributes of the specified <tt>WindowLevel</tt> object.
     * @param windowLevel the <tt>WindowLevel</tt> object to copy the attributes from
     */
    public WindowLevel(final WindowLevel windowLevel) {
        mWidth = windowLevel.mWidth;
        mCentre = windowLevel.mCentre;
        mExplanation = windowLevel.mExplanation;
    }

    /**
     * Returns a new instance of <tt>WindowLevel</tt> with the specified window width and
     * window centre.
     *
     * @param width the <tt>WindowLevel</tt> width
     * @param centre the <tt>WindowLevel</tt> centre
     */
    public static WindowLevel createWindowLevelFromWidthCentre(final double width, final double centre) {
        return createWindowLevelFromWidthCentre(width, centre, Optional.<String>absent());
    }

    /**
     * Returns a new instance of <tt>WindowLevel</tt> with the specified window width and
     * window centre, along with a textual description explaining what / why this
     * <tt>WindowLevel</tt> has been chosen.
     *
     * @param width the <tt>WindowLevel</tt> width
     * @param centre the <tt>WindowLevel</tt> centre
     * @param explanation the textual explanation
     */
    public static WindowLevel createWindowLevelFromWidthCentre(final double width, final double centre, final Optional<String> explanation) {
        return new WindowLevel(width, centre, explanation);
    }

    /**
     * Returns a new instance of <tt>WindowLevel</tt> with the specified window range,
     * along with a textual description explaining what / why this <tt>WindowLevel</tt> has been chosen.
     *
     * @param lower the lower range of the new <tt>WindowLevel</tt>
     * @param upper the upper range of the new <tt>WindowLevel</tt>
     * @param explanation the textual explanation
     */
    public static WindowLevel createWindowLevelFromRange(final double lower, final double upper, final Optional<String> explanation) {
        final double centre = convertRangeToWindowCentre(lower, upper);
        final double width = convertRangeToWindowWidth(lower, upper);
        // Width is made non-negative so a reversed range still works, e.g. lower 100, upper 0
        // gives centre 50, width 100.
        return new WindowLevel(Math.abs(width), centre, explanation);
    }

    /**
     * Returns a new instance of <tt>WindowLevel</tt> with the specified window range.
     * @param lower the lower range of the new <tt>WindowLevel</tt>
     * @param upper the upper range of the new <tt>WindowLevel</tt>
     */
    public static WindowLevel createWindowLevelFromRange(final double lower, final double upper) {
        return createWindowLevelFromRange(lower, upper, Optional.<String>absent());
    }

    /**
     * Returns an <tt>Optional</tt> describing this <tt>WindowLevel</tt>.
     * @return an <tt>Optional</tt> describing this <tt>WindowLevel</tt>
     */
    public Optional<String> getExplanation() {
        return mExplanation;
    }

    /**
     * Returns the width of this <tt>WindowLevel</tt>.
     * @return the width of this <tt>WindowLevel</tt>
     */
    public double getWidth() {
        return mWidth;
    }

    /**
     * Returns the centre of this <tt>WindowLevel</tt>.
     * @return the centre of the <tt>WindowLevel</tt>
     */
    public double getCentre() {
        return mCentre;
    }

    /**
     * Returns the lower range of this <tt>WindowLevel</tt>.
     * @return the lower range of this <tt>WindowLevel</tt>
     */
    public double getLower() {
        // Example: centre 40, width 400 gives lower -160 and upper 240.
        return (mCentre - (mWidth / 2));
    }

    /**
     * Returns the upper range of this <tt>WindowLevel</tt>.
     * @return the upper range of this <tt>WindowLevel</tt>
     */
    public double getUpper() {
        return (mCentre + (mWidth / 2));
    }

    /**
     * Returns the <tt>WindowLevel</tt>'s range as a <tt>DoubleRange</tt>.
     * @return the <tt>WindowLevel</tt>'s range
     */
    public DoubleRange toRange() {
        return new DoubleRange(convertLevelToRangeLower(getCentre(), getWidth()), convertLevelToRangeUpper(getCentre(), getWidth()));
    }

    public String getUiString() {
        // Values are printed rounded to whole numbers, e.g. width 399.6 shows as "W: 400".
        return "W: " + PRINTF_FORMAT.sprintf(getWidth()) + " "
                + "L: " + PRINTF_FORMAT.sprintf(getCentre());
    }

    @Override
    public String toString() {
        return "[" + getUiString() + "]";
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof WindowLevel)) {
            return false;
        }
        final WindowLevel wl = (WindowLevel) obj;
        // Exact double comparison; values that differ only by rounding are unequal, and NaN fields
        // make an instance unequal to itself.
        return (mWidth == wl.getWidth() && mCentre == wl.getCentre());
    }

    @Override
    public int compareTo(final Object obj) {
        // Throws ClassCastException for non-WindowLevel arguments; orders by centre, then width.
        final WindowLevel wl = (WindowLevel) obj;

        // Compare centre values first
        if (mCentre != wl.mCentre) {
            return Double.compare(mCentre, wl.mCentre);
        }

        // Centres equal: Compare widths
        return Double.compare(mWidth, wl.mWidth);
    }

    @Override
    public int hashCode() {
        final int PRIME = 37;
        int result = 17;

        result = PRIME * result + hashDouble(mWidth);
        result = PRIME * result + hashDouble(mCentre);

        return result;
    }

    private int hashDouble(final double value) {
        // Same mixing as Double.hashCode; -0.0 and 0.0 hash differently though equals treats them
        // as equal.
        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ (bits >>> 32));
    }

    /*
     * The following methods convert window levels to and from the DICOM convention, where
     * the window width is one larger and the window centre one half larger. Values for a
     * sigmoid VOI LUT function are left unchanged.
     */
    public static double convertToDicomWindowWidth(final double windowWidth) {
        // Example: internal width 399 and centre 39.5 become DICOM width 400 and centre 40.
        return windowWidth + 1;
    }

    public static double convertToDicomWindowCentre(final double windowCentre) {
        return windowCentre + 0.5;
    }

    /**
     * Any function other than SIGMOID, including null, gets the linear adjustment.
     */
    public static double convertFromDicomWindowWidth(final double windowWidth, final VoiLutFunction voiLutFunction) {
        if (voiLutFunction == VoiLutFunction.SIGMOID) {
            return windowWidth;
        }
        return windowWidth - 1;
    }

    public static double convertFromDicomWindowCentre(final double windowCentre, final VoiLutFunction voiLutFunction) {
        if (voiLutFunction == VoiLutFunction.SIGMOID) {
            return windowCentre;
        }
        return windowCentre - 0.5;
    }

    public static double convertLevelToRangeLower(final double windowCentre, final double windowWidth) {
        return windowCentre - (windowWidth / 2);
    }

    public static double convertLevelToRangeUpper(final double windowCentre, final double windowWidth) {
        // Computed as lower plus width, so upper minus lower equals width exactly as stored.
        return convertLevelToRangeLower(windowCentre, windowWidth) + windowWidth;
    }

    public static double convertRangeToWindowWidth(final double windowMin, final double windowMax) {
        return windowMax - windowMin;
    }

    public static double convertRangeToWindowCentre(final double windowMin, final double windowMax) {
        return (windowMin + windowMax) / 2.0;
    }

}
