package com.syrobex.datamodels.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A CompositeValidator is a <code>Validator</code> implements a disjunction of other validators. A value is considered
 * valid if it is considered valid by any of the validators in the composition.
 */
public class CompositeValidator implements Validator {

    /**
     * Order is kept from the list given to the constructor; it decides which validator answers
     * first and how getValidValues and toString are ordered.
     */
    private final List mValidators;

    /**
     * Returns the given validator if it is a <code>ValueInListValidator</code>, or the one it contains if it is a
     * <code>CompositeValidator</code>.
     *
     * @param validator the validator to be checked.
     * @return the <code>ValueInListValidator</code>, or <code>null</code> if the validator neither is nor contains
     *         one.
     */
    public static ValueInListValidator getValueInListValidator(Validator validator) {
        // The check for a plain ValueInListValidator comes first, so a composite is only searched
        // when the validator is not one itself.
        if (validator instanceof ValueInListValidator) {
            return (ValueInListValidator) validator;
        } else if (validator instanceof CompositeValidator) {
            // Searches only direct children; a ValueInListValidator nested in an inner composite
            // is not found.
            return ((CompositeValidator) validator).getValueInListValidator();
        } else {
            return null;
        }
    }

    /**
     * Returns the given validator if it is a <code>ValueInRangeValidator</code>, or the one it contains if it is a
     * <code>CompositeValidator</code>.
     *
     * @param validator the validator to be checked.
     * @return the <code>ValueInRangeValidator</code>, or <code>null</code> if the validator neither is nor contains
     *         one.
     */
    public static ValueInRangeValidator getValueInRangeValidator(Validator validator) {
        if (validator instanceof ValueInRangeValidator) {
            return (ValueInRangeValidator) validator;
        } else if (validator instanceof CompositeValidator) {
            // Only direct children are searched, like in getValueInListValidator.
            return ((CompositeValidator) validator).getValueInRangeValidator();
        } else {
            return null;
        }
    }

    /**
     * Creates a composite validator from a list of validators.
     *
     * @param validators the list of validators to compose. The list is copied.
     */
    public CompositeValidator(List validators) {
        // Copied so that later changes to the caller's list do not change this validator; a null
        // list throws NullPointerException.
        mValidators = new ArrayList(validators);
    }

    /**
     * Indicates whether a value is valid by this validator.
     *
     * @param object the value to check.
     * @return <code>true</code> if at least one of the composed validators considers the value valid. <code>false</code>
     *         if none of the validators considers the value valid.
     */
    public boolean isValid(Object object) {
        // An empty composition accepts nothing, since no validator can say the value is valid.
        Iterator validatorsIterator = mValidators.iterator();
        while (validatorsIterator.hasNext()) {
            // Stops at the first validator that accepts, so the later ones are not called.
            if (((Validator) validatorsIterator.next()).isValid(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a list of all values that would be considered valid by this validator.
     *
     * @return a list of all the valid values.
     */
    public List getValidValues() {
        List validValues = new ArrayList();
        Iterator validatorsIterator = mValidators.iterator();
        while (validatorsIterator.hasNext()) {
            // Values accepted by more than one validator appear more than once; for example the
            // list 1, 2 with range 1..3 gives 1, 2, 1, 2, 3.
            validValues.addAll(((Validator) validatorsIterator.next()).getValidValues());
        }
        return validValues;
    }

    /**
     * Returns the list of validators composed by this validator.
     *
     * @return the list of validators.
     */
    public List getValidators() {
        // A read-only view of the internal list, which reflects the list but cannot change it.
        return Collections.unmodifiableList(mValidators);
    }

    /**
     * Returns a <code>ValueInListValidator</code> composed by this validator, or <code>null</code> if this validator
     * does not have one.
     *
     * @return the <code>ValueInListValidator</code>.
     */
    public ValueInListValidator getValueInListValidator() {
        return (ValueInListValidator) getValidator(ValueInListValidator.class);
    }

    /**
     * Returns a <code>ValueInRangeValidator</code> composed by this validator, or <code>null</code> if this validator
     * does not have one.
     *
     * @return the <code>ValueInRangeValidator</code>.
     */
    public ValueInRangeValidator getValueInRangeValidator() {
        return (ValueInRangeValidator) getValidator(ValueInRangeValidator.class);
    }

    /**
     * Returns a validator of a specific class composed by this validator, or <code>null</code> if this validator does
     * not have one of the given class.
     *
     * @param validatorClass the class of the validator to retrieve.
     * @return the validator of the given class.
     */
    public Validator getValidator(Class validatorClass) {
        Iterator validatorsIterator = mValidators.iterator();
        while (validatorsIterator.hasNext()) {
            Validator validator = (Validator) validatorsIterator.next();
            // Requires the exact class, so a subclass of the requested validator class does not
            // match; the first match in order is returned.
            if (validator.getClass() == validatorClass) {
                return validator;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer output = new StringBuffer();
        Iterator iterator = mValidators.iterator();
        while (iterator.hasNext()) {
            output.append(iterator.next().toString());
            if (iterator.hasNext()) {
                output.append(", ");
            }
        }
        return output.toString();
    }

    /**
     * Gets the hashCode value for a composite validator.
     *
     * @return the <code>hashCode</code> value for the validator.
     */
    public int hashCode() {
        // Matches equals, which compares the validator lists in order.
        return mValidators.hashCode();
    }

    /**
     * Compares the validator with the given object for equality.
     *
     * @param object the object to compare to this validator.
     * @return <code>true</code> if the validator is equivalent to the given object; <code>false</code> if they are not
     *         equal.
     */
    public boolean equals(Object object) {
        if (!(object instanceof CompositeValidator)) {
            return false;
        }
        CompositeValidator validator = (CompositeValidator) object;
        // The same validators in a different order are not equal.
        return mValidators.equals(validator.mValidators);
    }
}
