/*
 * Holds one chooser row: a value key, its ValueDescriptionLabel and a mutable selected flag. The
 * value label and description are read through from the label object.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

public class ValueRow {
    private Object mValue;
    private ValueDescriptionLabel mValueDescriptionLabel;
    private boolean mIsSelected;

    public ValueRow(Object value, ValueDescriptionLabel dlabel, boolean isSelected)
    {
        super();
        mValue = value;
        mValueDescriptionLabel = dlabel;
        mIsSelected = isSelected;
    }

    /**
     * Throws NullPointerException if the row was built with a null label, even though equals and
     * hashCode accept a null label.
     */
    public String getDescription()
    {
        return mValueDescriptionLabel.getDescriptionLabel();
    }

    public String getValueLabel() {
        return mValueDescriptionLabel.getValueLabel();
    }

    public Object getValue()
    {
        return mValue;
    }

    public boolean isSelected()
    {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected)
    {
        mIsSelected = isSelected;
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the hash codes Boolean uses for true and false. Because the selected
        // flag takes part in both hashCode and equals, setSelected changes a row's hash, and a
        // hash-based collection will no longer find a row stored there before the change.
        result = prime * result + (mIsSelected ? 1231 : 1237);
        result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
        result = prime * result + ((mValueDescriptionLabel == null) ? 0 : mValueDescriptionLabel.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass is never equal to a plain
        // ValueRow.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ValueRow other = (ValueRow)obj;
        if (mIsSelected != other.mIsSelected) {
            return false;
        }
        if (mValue == null) {
            if (other.mValue != null) {
                return false;
            }
        }
        else if (!mValue.equals(other.mValue)) {
            return false;
        }
        if (mValueDescriptionLabel == null) {
            if (other.mValueDescriptionLabel != null) {
                return false;
            }
        }
        else if (!mValueDescriptionLabel.equals(other.mValueDescriptionLabel)) {
            return false;
        }
        return true;
    }

}
