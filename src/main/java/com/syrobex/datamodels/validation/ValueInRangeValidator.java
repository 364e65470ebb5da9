package com.syrobex.datamodels.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>ValueInRangeValidator</code> contains a range of values and considers the given value as valid if it is
 * within this range. In the current implementation, the range only applies to values of type Integer. When configured
 * to do so, this validator can convert String objects to Integer and still do the validation for the numeric range.
 */
public class ValueInRangeValidator implements Validator {

    /**
     * Both bounds are inclusive and must be non-null, as isValid, hashCode and equals use them
     * directly.
     */
    private final Integer mFirst;
    private final Integer mLast;
    private final boolean mConvertStrings;

    /**
     * Creates a <code>ValueInRangeValidator</code> to check inclusive ranges of values.
     *
     * @param first First value to check.
     * @param last Last value to check, inclusive.
     * @param convertStrings Whether the validator should accept Strings and try to convert to Integers.
     */
    public ValueInRangeValidator(Integer first,
                                 Integer last,
                                 boolean convertStrings) {
        mFirst = first;
        mLast = last;
        mConvertStrings = convertStrings;
    }

    /**
     * Tests if a property value is valid. The <code>value</code> passed in may be invalid. Not only can it be an invalid
     * value, but it can also be the wrong type. <code>ValueInListValidator</code> and <code>ValueInRangeValidator</code>
     * sometimes do extra work to deal with type conversion.
     *
     * @param value This value may be invalid and may be the wrong type.
     * @return Whether the value is valid.
     */
    public boolean isValid(Object value) {
        // Conversion runs before the type check, so "7" counts as 7 only when strings are
        // accepted.
        if (mConvertStrings) {
            value = tryStringConversion(value);
        }
        // Checks mFirst <= value <= mLast; with first 1 and last 5, the values 1 and 5 pass and 0
        // and 6 fail.
        return (value instanceof Integer)
                && lessOrEqualThan(mFirst, (Integer) value)
                && greaterOrEqualThan(mLast, (Integer) value);
    }

    /**
     * Gets a list of valid values that can be added to a property.
     *
     * @return A List of valid values matching the object.
     */
    public List getValidValues() {
        List validValues = new ArrayList();
        // Lists every integer in the range, so a large range makes a large list; with first
        // greater than last the list is empty.
        for (int i = mFirst.intValue(); i <= mLast.intValue(); i++) {
            validValues.add(new Integer(i));
        }
        return validValues;
    }

    /**
     * Returns the first valid value of the range.
     *
     * @return The first value.
     */
    public Integer getFirst() {
        return mFirst;
    }

    /**
     * Returns the inclusive last valid value of the range.
     *
     * @return The last value.
     */
    public Integer getLast() {
        return mLast;
    }

    /**
     * Returns whether this validator will accept strings and try to convert them to Integer values as necessary.
     *
     * @return true if the validator will accept strings.
     */
    public boolean acceptsStrings() {
        return mConvertStrings;
    }

    /**
     * Helper method to convert the object into integer if it is a string.
     *
     * @param object The object to convert.
     * @return The converted object, if the conversion was successful, the original object otherwise.
     */
    private Object tryStringConversion(Object object) {
        // Non-string values, null included, are returned as given and then fail the Integer check
        // if they are not Integers.
        if (!(object instanceof String)) {
            return object;
        }

        try {
            // Accepts only plain decimal text such as "-12"; surrounding spaces make it fail.
            return Integer.valueOf((String) object);
        } catch (NumberFormatException e) {
            // Could not parse the String as a number.
            return object;
        }
    }

    /**
     * Checks whether <code>i1 &lt;= i2</code>.
     *
     * @param i1 The lefthand side component.
     * @param i2 The righthand side component.
     * @return <code>i1 &lt;= i2</code>.
     */
    private boolean lessOrEqualThan(Integer i1, Integer i2) {
        return i1.compareTo(i2) <= 0;
    }

    /**
     * Checks whether <code>i1 &gt;= i2</code>.
     *
     * @param i1 The lefthand side component.
     * @param i2 The righthand side component.
     * @return <code>i1 &gt;= i2</code>.
     */
    private boolean greaterOrEqualThan(Integer i1, Integer i2) {
        return i1.compareTo(i2) >= 0;
    }

    /**
     * Returns the <code>String</code> representation of this <code>ValueInRangeValidator</code>.
     *
     * @return the <code>String</code> representation of this <code>ValueInRangeValidator</code>.
     */
    public String toString() {
        return mFirst + ".." + mLast;
    }

    /**
     * Gets the hashCode value for the validator.
     *
     * @return the <code>hashCode</code> value for the validator.
     */
    public int hashCode() {
        // Ignores mConvertStrings, which equals compares; equal objects still get equal hash
        // codes.
        return (mFirst.hashCode() ^ mLast.hashCode());
    }

    /**
     * Compares the validator with the given object for equality.
     *
     * @param obj the object to compare to this validator.
     * @return <code>true</code> if the validator is equivalent to the given object; <code>false</code> if they are not
     *         equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ValueInRangeValidator)) {
            return false;
        }
        ValueInRangeValidator validator = (ValueInRangeValidator) obj;
        // Two ranges with the same bounds but different string handling are not equal.
        return (validator.mFirst.equals(mFirst)
                && validator.mLast.equals(mLast)
                && validator.mConvertStrings == mConvertStrings);
    }
}
