/*
 * Holds a named set of column filter definitions plus a system flag. The constructor and
 * getFilterDefinitions both copy the set into a new HashSet, so callers cannot change which
 * definitions are stored. equals and hashCode compare the name, the set and the flag together.
 * equivalent compares only the sets, so two differently named filters with the same values count
 * as duplicates.
 */
package com.syrobex.lib.desktoputilities.filtering;

import com.syrobex.lib.guiutilities.table.filtering.FilterDefinition;

import java.util.HashSet;
import java.util.Set;

/**
 * A named set of column filter definitions.
 */
public class TableFilterDefinition {

    private final String mName;
    private final Set mFilterDefinitions;
    private final boolean mIsSytemFilter;

    public TableFilterDefinition(final String name, final Set filterDefinitions) {
        // New definitions default to non-system filters.
        this(name, filterDefinitions, false);
    }

    public TableFilterDefinition(final String name, final Set filterDefinitions, final boolean isSystem) {
        mName = name;
        // Copying here separates the stored set from the caller's. A null set fails in the HashSet
        // constructor.
        mFilterDefinitions = new HashSet(filterDefinitions);
        mIsSytemFilter = isSystem;
    }

    public Set getFilterDefinitions() {
        return new HashSet(mFilterDefinitions);
    }

    public String getName() {
        return mName;
    }

    public boolean isSystemFilter() {
        return mIsSytemFilter;
    }

    public String toStringDetailed() {
        String string = "[" + getName() + "] -> ";
        // Iterates a fresh copy in HashSet order, which is unspecified. For example, name "A" with
        // two definitions gives "[A] -> x; y; " in either order.
        for (FilterDefinition cfd : (Set<FilterDefinition>) getFilterDefinitions()) {
            string += cfd.toString() + "; ";
        }
        return string;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * @param other the definition with which to compare
     * @return true if the given definition is sufficiently be equivalent to be considered a duplicate
     * of filter definition
     */
    public boolean equivalent(final TableFilterDefinition other) {
        if (other == this) {
            return true;
        } else if (other == null) {
            return false;
        }
        // Ignores the name and the system flag; only set equality of the filter definitions
        // decides.
        return (getFilterDefinitions().equals(other.getFilterDefinitions()));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mFilterDefinitions == null) ? 0 : mFilterDefinitions.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (mIsSytemFilter ? 1231 : 1237);
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    /**
     * Unlike equivalent, this requires an exact class match and equal names and flags as well as
     * equal sets.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TableFilterDefinition other = (TableFilterDefinition) obj;
        if (mFilterDefinitions == null) {
            if (other.mFilterDefinitions != null) {
                return false;
            }
        } else if (!mFilterDefinitions.equals(other.mFilterDefinitions)) {
            return false;
        }
        if (mIsSytemFilter != other.mIsSytemFilter) {
            return false;
        }
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        return true;
    }

}
