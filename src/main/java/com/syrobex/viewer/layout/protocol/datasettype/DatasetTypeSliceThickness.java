package com.syrobex.viewer.layout.protocol.datasettype;

import DataStructures.LabeledEnum;
import DataStructures.Pair;

import StringUtilities.PrintfFormat;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * An instance is either named (THINNEST or THICKEST, with both limits at zero) or a range (no
 * name, with the label built from the limits), never both.
 */
public class DatasetTypeSliceThickness implements LabeledEnum {
    /**
     * The cache is a plain HashMap with no locking, so getInstance is not meant for concurrent
     * callers.
     */
    private static final Map sliceThicknessCache = new HashMap();

    public static final DatasetTypeSliceThickness THINNEST =
            new DatasetTypeSliceThickness("Thn", NamedSliceThickness.THINNEST);
    public static final DatasetTypeSliceThickness THICKEST =
            new DatasetTypeSliceThickness("Thk", NamedSliceThickness.THICKEST);
    /**
     * MISSING has no name and no labels; readers use it to flag a stored name that could not be
     * recognised, and compare against it by identity.
     */
    public static final DatasetTypeSliceThickness MISSING = new DatasetTypeSliceThickness(null, null);

    private final NamedSliceThickness namedSliceThickness;
    private final double lowerLimit;
    private final double upperLimit;
    private final String uiLabel;
    private final String shortLabel;

    public DatasetTypeSliceThickness(String shortLabel, NamedSliceThickness namedSize) {
        namedSliceThickness = namedSize;
        lowerLimit = 0;
        upperLimit = 0;
        // Builds the label from the enum name, so THINNEST gives "Thinnest"; a null name leaves
        // the label null.
        uiLabel = (namedSliceThickness == null) ? null : StringUtils.capitalize(StringUtils.lowerCase(namedSize.name()));
        this.shortLabel = shortLabel;
    }

    private DatasetTypeSliceThickness(double lowerLimit, double upperLimit) {
        namedSliceThickness = null;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        uiLabel = formatRange(lowerLimit, upperLimit);
        shortLabel = uiLabel;
    }

    public DatasetTypeSliceThickness(DatasetTypeSliceThickness copy) {
        namedSliceThickness = copy.namedSliceThickness;
        lowerLimit = copy.lowerLimit;
        upperLimit = copy.upperLimit;
        uiLabel = copy.uiLabel;
        shortLabel = copy.shortLabel;
    }

    /**
     * @return Whether this dataset type slice thickness is defined as a named slice size (e.g. "Thinnest" or
     *         "Thickest") or a specific range.
     */
    public boolean isNamed() {
        return (namedSliceThickness != null);
    }

    /**
     * @return The lower limit of the slice thickness range represented by this object.
     */
    public double getLowerLimit() {
        // Named instances hold zero limits, which must not be read as a real range of 0 to 0.
        if (isNamed()) {
            throw new UnsupportedOperationException(
                    "Named dataset slice thicknesses do not have defined lower or upper limits");
        }
        return lowerLimit;
    }

    /**
     * @return The upper limit of the slice thickness range represented by this object.
     */
    public double getUpperLimit() {
        if (isNamed()) {
            throw new UnsupportedOperationException(
                    "Named dataset slice thicknesses do not have defined lower or upper limits");
        }
        return upperLimit;
    }

    public boolean isWithinRange(double sliceThickness) {
        if (namedSliceThickness != null) {
            throw new UnsupportedOperationException(
                    "Cannot test for the range of THINNEST or THICKEST SliceThicknessMatch");
        }
        // Both ends are inclusive, so a range of [1.0, 3.0] accepts 1.0 and 3.0.
        return (lowerLimit <= sliceThickness) && (sliceThickness <= upperLimit);
    }

    /**
     * @return THINNEST, THICKEST, or null.
     */
    public NamedSliceThickness getNamedSliceThickness() {
        return namedSliceThickness;
    }

    /**
     * @return A user interface label that describes this dataset thickness.
     */
    @Override
    public String getUiLabel() {
        return uiLabel;
    }

    /**
     * @return A short user interface label that describes this dataset thickness.
     */
    @Override
    public String getShortLabel() {
        return shortLabel;
    }

    /**
     * @return A hashcode generated from the fields that define this dataset type slice thickness.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Every field takes part, so a named instance and a range instance never compare equal
        // even if their labels coincide.
        result = prime * result + ((uiLabel == null) ? 0 : uiLabel.hashCode());
        long temp;
        temp = Double.doubleToLongBits(lowerLimit);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result =
                prime * result + ((namedSliceThickness == null) ? 0 : namedSliceThickness.hashCode());
        result = prime * result + ((shortLabel == null) ? 0 : shortLabel.hashCode());
        temp = Double.doubleToLongBits(upperLimit);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * @param object
     *            The object to compare this dataset type slice thickness against.
     * @return Whether the object is another dataset type slice thickness with the same attributes as this one.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null) {
            return false;
        } else if (getClass() != object.getClass()) {
            return false;
        }

        DatasetTypeSliceThickness other = (DatasetTypeSliceThickness) object;

        if (uiLabel == null) {
            if (other.uiLabel != null) {
                return false;
            }
        } else if (!uiLabel.equals(other.uiLabel)) {
            return false;
        }

        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 apart from -0.0, in line
        // with hashCode.
        if (Double.doubleToLongBits(lowerLimit) != Double.doubleToLongBits(other.lowerLimit)) {
            return false;
        }

        if (namedSliceThickness == null) {
            if (other.namedSliceThickness != null) {
                return false;
            }
        } else if (!namedSliceThickness.equals(other.namedSliceThickness)) {
            return false;
        }

        if (shortLabel == null) {
            if (other.shortLabel != null) {
                return false;
            }
        } else if (!shortLabel.equals(other.shortLabel)) {
            return false;
        }

        if (Double.doubleToLongBits(upperLimit) != Double.doubleToLongBits(other.upperLimit)) {
            return false;
        }

        return true;
    }

    /**
     * One decimal place, so the range 0.25 to 2 is labelled "[0.3, 2.0]" and two nearby ranges can
     * show the same label.
     */
    private static final PrintfFormat decimalFormat = new PrintfFormat("%.1f");

    /**
     * Looks up an instance of a "by range" slice thickness dataset type, using an existing instance of the object if
     * possible.
     * 
     * @param lowerLimit
     *            The inclusive lower limit of the range.
     * @param upperLimit
     *            The inclusive upper limit of the range.
     * @return An existing instance of a slice thickness dataset type for the given range, or a new one if not found.
     */
    public static DatasetTypeSliceThickness getInstance(double lowerLimit, double upperLimit) {
        // An empty range is rejected before it reaches the cache; equal limits are allowed.
        if (lowerLimit > upperLimit) {
            throw new IllegalArgumentException();
        }

        Pair key = makeKey(lowerLimit, upperLimit);

        // Reusing the cached object means repeated calls with the same limits return the same
        // instance.
        if (!sliceThicknessCache.containsKey(key)) {
            sliceThicknessCache.put(key, new DatasetTypeSliceThickness(lowerLimit, upperLimit));
        }

        return (DatasetTypeSliceThickness) sliceThicknessCache.get(key);
    }

    /**
     * Given a string, if this helper could recognize the string as a slice thickness value, this would return the value
     * object that corresponds to the string; otherwise, this returns null.
     * 
     * @param str A string representation slice thickness values, that is, THINNEST or THICKEST.
     * @return The slice thickness value object that the string represents, or null.
     */
    public static DatasetTypeSliceThickness lookup(String str) {
        // Only the two names are recognised; range thicknesses cannot be looked up by string.
        if (NamedSliceThickness.THINNEST.name().equals(str)) {
            return THINNEST;
        }
        if (NamedSliceThickness.THICKEST.name().equals(str)) {
            return THICKEST;
        }
        return null;
    }

    private static String formatRange(double lowerLimit, double upperLimit) {
        return "[" + decimalFormat.sprintf(lowerLimit) + ", " + decimalFormat.sprintf(upperLimit) + "]";
    }

    private static Pair makeKey(double lowerLimit, double upperLimit) {
        return new Pair(lowerLimit, upperLimit);
    }

    /**
     * Slice thicknesses defined by name rather than by a range.
     */
    public enum NamedSliceThickness {
        THINNEST,
        THICKEST
    }
}
