/*
 * Immutable pair of a value label and a description label, compared and hashed by both fields,
 * either of which may be null.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

public class ValueDescriptionLabel {

    private final String mValueLabel;
    private final String mDescriptionLabel;

    /**
     * The description defaults to the empty string, so new ValueDescriptionLabel("A") equals new
     * ValueDescriptionLabel("A", "") but not one built with a null description.
     */
    public ValueDescriptionLabel(final String aValueLabel) {
        this(aValueLabel, "");
    }

    public ValueDescriptionLabel(final String aValueLabel, final String aDescriptionLabel) {
        mValueLabel = aValueLabel;
        mDescriptionLabel = aDescriptionLabel;
    }

    public String getDescriptionLabel() {
        return mDescriptionLabel;
    }

    public String getValueLabel() {
        return mValueLabel;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields hash as 0, which keeps hashCode consistent with equals, where two null
        // fields count as equal.
        result = prime * result + (mDescriptionLabel == null ? 0 : mDescriptionLabel.hashCode());
        result = prime * result + (mValueLabel == null ? 0 : mValueLabel.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object aObj) {
        if (this == aObj) {
            return true;
        }
        if (aObj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != aObj.getClass()) {
            return false;
        }
        final ValueDescriptionLabel other = (ValueDescriptionLabel)aObj;
        if (mDescriptionLabel == null) {
            if (other.mDescriptionLabel != null) {
                return false;
            }
        } else if (!mDescriptionLabel.equals(other.mDescriptionLabel)) {
            return false;
        }
        if (mValueLabel == null) {
            if (other.mValueLabel != null) {
                return false;
            }
        } else if (!mValueLabel.equals(other.mValueLabel)) {
            return false;
        }
        return true;
    }
}
