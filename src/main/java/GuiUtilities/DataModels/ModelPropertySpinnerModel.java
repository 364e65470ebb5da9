/*
 * Spinner model that mirrors one DataModel property holding an Integer, Long or String, keeping
 * its own value as a long within the inclusive range given at construction. A weakly registered
 * listener copies each property change into the spinner and fires a state change, while setValue
 * validates a new value, stores it and writes it back converted to the property's own type. Values
 * read from the model are not range-checked; only values set through the spinner are.
 */
package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractSpinnerModel;

/**
 * A {@link javax.swing.SpinnerModel} that takes the values from a ModelProperty and on any changes fires an event.
 */
public class ModelPropertySpinnerModel extends AbstractSpinnerModel {

    private final DataModel mDataModel;
    private final ModelProperty mProperty;
    private final PropertyChangeListener mListener;
    private final long mFirst;
    private final long mLast;
    private long mCurrentValue;
    /**
     * Value classes the property may have; the constructor rejects any other with
     * IllegalArgumentException.
     */
    private static final Collection mAcceptedPropertyTypes = Arrays.asList(Integer.class, Long.class, String.class);

    public ModelPropertySpinnerModel(DataModel model, ModelProperty property, long first, long last) {
        if (!mAcceptedPropertyTypes.contains(property.getValueClass())) {
            throw new IllegalArgumentException("Invalid property type: " + property.getValueClass() + " "
                                               + property);
        }

        mDataModel = model;
        mProperty = property;
        mFirst = first;
        mLast = last;

        // Kept in a field so the listener lives as long as this spinner model, since the data
        // model receives it through addWeakPropertyChangeListener.
        mListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateSpinnerFromModelProperty();
            }
        };
        mDataModel.addWeakPropertyChangeListener(property, mListener);
        // Initial read; if the property is null or an unparseable string, mCurrentValue stays at
        // its default of 0.
        updateSpinnerFromModelProperty();
    }

    public Object getNextValue() {
        // Clamped to the upper bound, so at mLast, for example 100 with range 0..100, the next
        // value is 100 again rather than past it.
        return new Long(Math.min(mCurrentValue + 1, mLast));
    }

    public Object getPreviousValue() {
        return new Long(Math.max(mFirst, mCurrentValue - 1));
    }

    public Object getValue() {
        return new Long(mCurrentValue);
    }

    /**
     * Only a Long inside the range is accepted; an Integer, for example, throws
     * IllegalArgumentException. No state change is fired here; listeners hear of it only if the
     * data model notifies mListener after the write.
     */
    public void setValue(Object value) {
        validateValue(value);
        mCurrentValue = (Long) value;
        updateDataModel();
    }

    /**
     * False whenever the property is null or a string that does not parse as a long.
     */
    public boolean sameValueAsDataModel() {
        Long modelValue = convertToSpinnerValue(mDataModel.getProperty(mProperty));
        return modelValue != null && modelValue.longValue() == mCurrentValue;
    }

    private void validateValue(Object object) {
        if (!(object instanceof Long)) {
            throw new IllegalArgumentException("Value is not a Long, but a " + object.getClass());
        }
        long value = ((Long) object).longValue();
        if (isOutOfRange(value)) {
            throw new IllegalArgumentException("Value " + value
                                               + " is out of the range [" + mFirst + ", " + mLast + "]");
        }
    }

    private boolean isOutOfRange(long value) {
        return value < mFirst || value > mLast;
    }

    private void updateSpinnerFromModelProperty() {
        Object object = mDataModel.getProperty(mProperty);
        Long spinnerValue = convertToSpinnerValue(object);

        if (spinnerValue != null) {
            mCurrentValue = spinnerValue.longValue();
            fireStateChanged();
        }
    }

    public void updateDataModel() {
        mDataModel.setProperty(mProperty, convertToModelPropertyValue(mCurrentValue));
    }

    /**
     * Convert from the ModelProperty return type to the spinner type, a Long.
     */
    private Long convertToSpinnerValue(Object object) {
        if (object == null) {
            return null;
        } else if (Number.class.isAssignableFrom(object.getClass())) {
            return new Long(((Number) object).longValue());
        } else if (object instanceof String) {
            try {
                return new Long(Long.parseLong((String) object));
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            throw new IllegalArgumentException("Cannot convert values of type " + object.getClass());
        }
    }

    private Object convertToModelPropertyValue(long value) {
        if (mProperty.getValueClass() == Long.class) {
            return new Long(value);
        } else if (mProperty.getValueClass() == String.class) {
            return Long.toString(value);
        } else if (mProperty.getValueClass() == Integer.class) {
            // Checked before narrowing, so a value such as 3000000000 throws instead of wrapping
            // to a negative int.
            if (value < (long) Integer.MIN_VALUE || value > (long) Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Value out of range for an integer: " + value);
            }
            return new Integer((int) value);
        } else {
            throw new IllegalArgumentException("Cannot convert value to type " + mProperty.getValueClass());
        }
    }
}
