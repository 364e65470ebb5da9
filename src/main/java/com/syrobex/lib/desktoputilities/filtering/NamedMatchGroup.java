/*
 * Gives a set of matches a display name; it prints as that name alone and equals another group
 * only when both name and set are equal.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataStructures.CollectionUtilities;

import java.util.Set;

public class NamedMatchGroup {

    private final String mName;
    private final Set mMatches;

    public NamedMatchGroup(String name, Set matches) {
        mName = name;
        // The set goes through CollectionUtilities.finalSet once here, and getMatches returns that
        // stored set itself, not a new one per call.
        mMatches = CollectionUtilities.finalSet(matches);
    }

    public Set getMatches() {
        return mMatches;
    }

    public String getName() {
        return mName;
    }

    public String toString() {
        return mName;
    }

    public int hashCode() {
        int result = 1;
        // Set hash codes depend on their elements, so groups with equal sets and names hash alike.
        result = 31 * result + ((mMatches == null) ? 0 : mMatches.hashCode());
        result = 31 * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NamedMatchGroup other = (NamedMatchGroup) obj;
        if (mMatches == null) {
            if (other.mMatches != null) {
                return false;
            }
        }
        else if (!mMatches.equals(other.mMatches)) {
            return false;
        }
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        }
        else if (!mName.equals(other.mName)) {
            return false;
        }
        return true;
    }
}
