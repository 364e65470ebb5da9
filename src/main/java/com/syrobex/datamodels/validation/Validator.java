package com.syrobex.datamodels.validation;

import java.util.List;

/**
 * <code>Validator</code> validates if an object is valid with respect to a set of constraints. Note that only immutable
 * value objects should be used with validators, such as those created by constructors like
 * <code>new Integer(...)</code>.
 */
public interface Validator {

    /**
     * Tests if a given object is valid.
     *
     * @param object The <code>Object</code> to validate against.
     * @return <code>true</code> if the object is valid, <code>false</code> if it is not.
     */
    boolean isValid(Object object);

    /**
     * Gets a list of all values that would be valid if tested against this <code>Validator</code>. Not all
     * <code>Validator</code> s may support this operation. <b>Important Warning</b>: While a <code>Validator</code> is
     * only capable of validating immutable <code>Object</code> s, the implementations return values <b>without making
     * an immutable copy</b>. The results of these calls should not be modified in-place as doing so would compromise
     * the immutability of the values.
     *
     * @return A list of all valid values matching this object.
     * @exception UnsupportedOperationException Operation not supported.
     */
    List getValidValues();
}
