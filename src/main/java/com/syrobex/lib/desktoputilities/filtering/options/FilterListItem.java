/*
 * Wraps one filter definition so it can be shown in a list, with the definition's name as its
 * text. Equality and hash code follow only the wrapped definition, so two items wrapping equal
 * definitions count as the same list entry.
 */
package com.syrobex.lib.desktoputilities.filtering.options;

import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;

public class FilterListItem
{
    private TableFilterDefinition mTableFilterDefinition;

    public FilterListItem(TableFilterDefinition tableFilterDefinition)
    {
        mTableFilterDefinition = tableFilterDefinition;
    }

    /**
     * Replacing the definition changes this item's hash code, so an item held in a hash-based
     * collection should not be changed this way.
     */
    public void setTableFilterDefinition(TableFilterDefinition tableFilterDefinition)
    {
        mTableFilterDefinition = tableFilterDefinition;
    }

    public TableFilterDefinition getTableFilterDefinition()
    {
        return mTableFilterDefinition;
    }

    public String getDisplayName()
    {
        return mTableFilterDefinition.getName();
    }

    /**
     * JList's default renderer uses toString, so the list shows the filter name.
     */
    @Override
    public String toString()
    {
        return getDisplayName();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null definition hashes as 31 (31 * 1 + 0).
        result = prime * result + (mTableFilterDefinition == null ? 0 : mTableFilterDefinition.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain item.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FilterListItem other = (FilterListItem)obj;
        if (mTableFilterDefinition == null) {
            if (other.mTableFilterDefinition != null) {
                return false;
            }
        } else if (!mTableFilterDefinition.equals(other.mTableFilterDefinition)) {
            return false;
        }
        return true;
    }
}
