package com.syrobex.datamodels.validation;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DataModelValidator validates a set of property values according to constraints for each property. The validator
 * supports three types of constraints on property, which can be combined into one. The first is a list of valid values.
 * The second is a range of numeric values. The third is a special class that extends this class and overrides the
 * <code>isValidProperty</code> method for more special behaviour. By default, if no constraints are added to the
 * property, the validator will consider all values valid (<code>isValidProperty</code> always returns
 * <code>true</code>).
 */
public class DataModelValidator implements Validator {

    /**
     * A property with no key, or with a null validator, accepts any value.
     */
    private Map mPropertyValidators = new HashMap();

    /**
     * Creates a <code>DataModelValidator</code> object with no values.
     */
    public DataModelValidator() {
    }

    /**
     * Copies a <code>DataModelValidator</code> object.
     *
     * @param dataModelValidator The <code>DataModelValidator</code> to copy.
     */
    public DataModelValidator(DataModelValidator dataModelValidator) {
        // Copies the map entries only; the validators themselves are shared with the source.
        mPropertyValidators.putAll(dataModelValidator.mPropertyValidators);
    }

    /**
     * Tests if a property value is valid.
     *
     * @param dataModel This value object should be converted into a <code>DataModel</code> in subclasses.
     * @return Whether the value is valid.
     */
    public boolean isValid(Object dataModel) {
        // Anything that is not a DataModel is invalid, including null.
        if (!(dataModel instanceof DataModel)) {
            return false;
        }

        DataModel dataModelObject = (DataModel) dataModel;
        // Only properties with an entry are checked; the first failing property makes the whole
        // model invalid.
        Iterator modelPropertyIterator = mPropertyValidators.keySet().iterator();
        while (modelPropertyIterator.hasNext()) {
            ModelProperty modelProperty = (ModelProperty) modelPropertyIterator.next();
            Validator validator = (Validator) mPropertyValidators.get(modelProperty);
            // Goes through isValidProperty so that subclasses can add their own checks for each
            // property.
            if (!(isValidProperty(validator, modelProperty, dataModelObject.getProperty(modelProperty)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests if a property value is valid. The <code>value</code> passed in may be invalid. Not only can it be an invalid
     * value, but it can also be the wrong type. <code>ValueInListValidator</code> and <code>ValueInRangeValidator</code>
     * sometimes do extra work to deal with type conversion.
     *
     * @param validator This value is null if any value is accepted for the property.
     * @param property The property that is being validated.
     * @param value This value may be invalid and may be the wrong type.
     * @return Whether the value is valid.
     */
    public boolean isValidProperty(Validator validator, ModelProperty property, Object value) {
        // A null validator, set by acceptAnyValue, accepts every value.
        return ((validator == null) || validator.isValid(value));
    }

    /**
     * Listing valid values is not supported for a whole data model.
     *
     * @return never returns normally.
     * @exception UnsupportedOperationException always.
     */
    public List getValidValues() {
        // Whole-model values cannot be listed, so this always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Gets a map of all <code>ModelProperty</code> to <code>Validator</code>s.
     *
     * @return map of <code>ModelProperty</code> to <code>Validator</code> s.
     */
    public Map getValidators() {
        // A copy, so the caller cannot change this validator's map through it.
        return new HashMap(mPropertyValidators);
    }

    /**
     * Gets the <code>Validator</code> for a given property.
     *
     * @param property The property to get the validator for.
     * @return The <code>Validator</code>.
     */
    public Validator getValidator(ModelProperty property) {
        // Returns null both for a property never set and for one that accepts any value.
        return (Validator) mPropertyValidators.get(property);
    }

    /**
     * Sets a whole collection of validators based on the map passed in.
     *
     * @param validators Map to copy into the validators for this object.
     */
    public void addValidators(Map validators) {
        // Entries for the same property replace the existing ones; null values are kept and mean
        // any value is accepted.
        mPropertyValidators.putAll(validators);
    }

    /**
     * Sets the <code>Validator</code> for a given property, or set it to null to remove the validation (i.e. set
     * that any value is valid).
     *
     * @param property The property to set the range of valid values.
     * @param validator The validator to set on that property (or null).
     */
    public void setValidator(ModelProperty property, Validator validator) {
        if (validator == null) {
            // Removing the entry and storing null both mean any value is accepted, but they differ
            // for equals and getValidators.
            mPropertyValidators.remove(property);
        } else {
            mPropertyValidators.put(property, validator);
        }
    }

    /**
     * Sets the inclusive range of valid integers for the given property. If the property holds Strings, String values
     * are converted to Integers before being checked against the range.
     *
     * @param property The property to set the range of valid values.
     * @param min The minimum valid value.
     * @param max The maximum valid value.
     */
    public void setValidRange(ModelProperty property, int min, int max) {
        // Replaces any validator set earlier for the property, including a list or combined one.
        mPropertyValidators.put(property, rangeValidator(property, min, max));
    }

    /**
     * Sets the list of values that can be added for a given property.
     *
     * @param property The <code>ModelProperty</code> to set the valid values for.
     * @param values The list of valid values.
     */
    public void setValidValues(ModelProperty property, List values) {
        mPropertyValidators.put(property, new ValueInListValidator(values));
    }

    /**
     * Sets the list of values that can be added for a given property.
     *
     * @param property The <code>ModelProperty</code> to set the valid values for.
     * @param values The array of valid values.
     */
    public void setValidValues(ModelProperty property, Object[] values) {
        // The array is wrapped, and ValueInListValidator then copies it, so later changes to the
        // array have no effect.
        setValidValues(property, Arrays.asList(values));
    }

    /**
     * Combines list and range validators for a given property.
     *
     * @param property The <code>ModelProperty</code> to set the list and range validators for.
     * @param values The array of valid values for property being validated.
     * @param min The minimum valid value.
     * @param max The maximum valid value.
     */
    public void setValidValuesAndRange(ModelProperty property, Object[] values, int min, int max) {
        // A value passes if it is in the list or in the range, not both; for example values "A"
        // with range 1..5 accept "A" and 3.
        List validators = Arrays.asList(new Object[] {
            new ValueInListValidator(Arrays.asList(values)),
            rangeValidator(property, min, max),
        });
        mPropertyValidators.put(property, new CompositeValidator(validators));
    }

    /**
     * Lets any value be set (and considers this value to be valid) for a given property.
     *
     * @param property The <code>ModelProperty</code> to set the ranges.
     */
    public void acceptAnyValue(ModelProperty property) {
        // Stores an explicit null rather than removing the key, so the property still appears in
        // getValidators.
        mPropertyValidators.put(property, null);
    }

    /**
     * Gets the hashCode value for the data model validator.
     *
     * @return the <code>hashCode</code> value for the validator.
     */
    public int hashCode() {
        // Based only on the validator map, which also drives equals.
        return mPropertyValidators.hashCode();
    }

    /**
     * Compares the data model validator with the given object for equality.
     *
     * @param o the object to compare to this validator.
     * @return <code>true</code> if the data model validator is equivalent to the given object; <code>false</code> if they are not
     *         equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DataModelValidator)) {
            return false;
        }
        DataModelValidator validator = (DataModelValidator) o;
        // Subclasses with the same map are equal, since only the map is compared.
        return mPropertyValidators.equals(validator.mPropertyValidators);
    }

    /** Create a range validator with the given min and max values for the given property. */
    private ValueInRangeValidator rangeValidator(ModelProperty property, int min, int max) {
        // Strings are converted for checking only when the property holds Strings; other types
        // must already be Integers.
        boolean acceptsStrings = (property.getValueClass() == String.class);
        return new ValueInRangeValidator(new Integer(min), new Integer(max), acceptsStrings);
    }
}
