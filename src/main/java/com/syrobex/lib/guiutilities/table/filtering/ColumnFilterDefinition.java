/*
 * Filter on one table column holding a list of accepted values, named by the column's identifier.
 * The value list is copied on construction and on every read, so changes to the caller's list, or
 * to a list returned by getFilterValues, never reach the stored values. This keeps equals and
 * hashCode stable while a definition sits in a hash set or map.
 */
package com.syrobex.lib.guiutilities.table.filtering;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColumnFilterDefinition implements FilterDefinition {

    private final GenericTableColumn mColumn;
    private final List mFilterValues;

    public ColumnFilterDefinition(final GenericTableColumn aColumn, final Object aFilterValue) {
        // Wraps the single value, which may be null, in a one-element list.
        this(aColumn, Collections.singletonList(aFilterValue));
    }

    public ColumnFilterDefinition(final GenericTableColumn aColumn, final List aFilterValues) {
        mColumn = aColumn;
        // A null list throws NullPointerException from the ArrayList copy.
        mFilterValues = new ArrayList(aFilterValues);
    }

    public GenericTableColumn getColumn() {
        return mColumn;
    }

    @Override
    public String getName() {
        // Requires a non-null column.
        return getColumn().getIdentifier();
    }

    public List getFilterValues() {
        return new ArrayList(mFilterValues);
    }

    @Override
    public String toString() {
        return mColumn + "=" + getFilterValues();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (mColumn == null ? 0 : mColumn.hashCode());
        result = prime * result + (mFilterValues == null ? 0 : mFilterValues.hashCode());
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
        if (getClass() != aObj.getClass()) {
            return false;
        }
        final ColumnFilterDefinition other = (ColumnFilterDefinition)aObj;
        if (mColumn == null) {
            if (other.mColumn != null) {
                return false;
            }
        } else if (!mColumn.equals(other.mColumn)) {
            return false;
        }
        if (mFilterValues == null) {
            if (other.mFilterValues != null) {
                return false;
            }
        } else if (!mFilterValues.equals(other.mFilterValues)) {
            return false;
        }
        return true;
    }

}
