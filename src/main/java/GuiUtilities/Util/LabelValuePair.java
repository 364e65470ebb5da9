/*
 * Pairs a display label with any value; equality and hashing follow the value alone, and a
 * comparator orders pairs by label.
 */
package GuiUtilities.Util;

import java.util.Comparator;

/**
 * label and value pairs - used for things like combo box models.
 */
public class LabelValuePair {
    private String mLabel;
    private Object mValue;

    /**
     * Arguments come value first, then label.
     */
    public LabelValuePair(Object aValue, String aLabel) {
        mLabel = aLabel;
        mValue = aValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public Object getValue() {
        return mValue;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LabelValuePair)) {
            return false;
        }
        // A pair with a null value equals nothing, not even itself.
        if (getValue() == null) {
            return false;
        }
        return this.getValue().equals(((LabelValuePair)o).getValue());
    }

    public int hashCode() {
        // Identity hashing keeps null-value pairs, which equal nothing, consistent with equals.
        if (getValue() == null) {
            return super.hashCode();
        }
        return getValue().hashCode();
    }

    public String toString() {
        return "{value=" + getValue() + ", label=" + getLabel() +"}";
    }

    public static Comparator<LabelValuePair> compareByLabel () {
        return new Comparator<LabelValuePair>() {
            public int compare (final LabelValuePair first, final LabelValuePair second) {
                // Uses String's case-sensitive ordering; a null label on either side throws
                // NullPointerException.
                return first.getLabel().compareTo(second.getLabel());
            }
        };
    }
}
