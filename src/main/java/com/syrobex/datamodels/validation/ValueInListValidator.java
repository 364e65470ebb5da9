package com.syrobex.datamodels.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>ValueInListValidator</code> contains a list of constant values and considers the given value as valid if
 * it is in the list.
 */
public class ValueInListValidator implements Validator {

    private final List mValidValues;

    /**
     * Creates a Validator for a list of values. Note that the values in the list should be immutable value objects, and
     * the <code>ValueInListValidator</code> will make a copy of the list.
     *
     * @param validValues The list of values that may be considered valid (must not be null).
     */
    public ValueInListValidator(List validValues) {
        // Copied and then wrapped read-only, so neither the caller's list nor getValidValues
        // callers can change it; a null list throws NullPointerException.
        mValidValues = Collections.unmodifiableList(new ArrayList(validValues));
    }

    /**
     * Tests if a property value is valid. The value passed in may be invalid or be the wrong type.
     *
     * @param value This value may be invalid and may be the wrong type.
     * @return Whether the value is valid.
     */
    public boolean isValid(Object value) {
        // Uses equals, so no type conversion is done: the String "1" does not match the Integer 1.
        return mValidValues.contains(value);
    }

    /**
     * Gets a list of valid values that can be added to a property.
     *
     * @return A List of valid values matching the object.
     */
    public List getValidValues() {
        // The list is read-only, so callers cannot change it, though its elements are the same
        // objects.
        return mValidValues;
    }

    /**
     * Returns the <code>String</code> representation of this <code>ValueInListValidator</code>.
     *
     * @return the <code>String</code> representation of this <code>ValueInListValidator</code>.
     */
    public String toString() {
        StringBuffer output = new StringBuffer();
        Iterator iterator = mValidValues.iterator();
        while (iterator.hasNext()) {
            // A null element in the list throws NullPointerException here.
            output.append(iterator.next().toString());
            if (iterator.hasNext()) {
                output.append(", ");
            }
        }
        return output.toString();
    }

    /**
     * Gets the hashCode value for the validator.
     *
     * @return the <code>hashCode</code> value for the validator.
     */
    public int hashCode() {
        return mValidValues.hashCode();
    }

    /**
     * Compares the validator with the given object for equality.
     *
     * @param o the object to compare to this validator.
     * @return <code>true</code> if the validator is equivalent to the given object; <code>false</code> if they are not
     *         equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ValueInListValidator)) {
            return false;
        }
        ValueInListValidator validator = (ValueInListValidator) o;
        // Order matters: the same values in another order give a different validator.
        return validator.mValidValues.equals(mValidValues);
    }
}
