/*
 * Names a search match and flags whether it is contextual; name, match and flag are fixed at
 * construction and all three take part in equality and hashing.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Match;

public class NamedMatch {

    private final String mName;
    private final ComparableMatch mMatch;
    private final boolean mContextual;

    public NamedMatch(String key, Match match, boolean contextual) {
        mName = key;
        mMatch = new ComparableMatch(match);
        mContextual = contextual;
    }

    public String getName() {
        return mName;
    }

    public Match getMatch() {
        // Each call returns a new object, wrapping a new Match built from the stored one, so
        // callers get a different instance every time.
        return new ComparableMatch(new Match(mMatch));
    }

    public boolean isContextual() {
        return mContextual;
    }

    public int hashCode() {
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = 31 * result + (mContextual ? 1231 : 1237);
        result = 31 * result + ((mMatch == null) ? 0 : mMatch.hashCode());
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
        NamedMatch other = (NamedMatch) obj;
        // Checked first, so two matches with the same name and match but different flags are never
        // equal.
        if (mContextual != other.mContextual) {
            return false;
        }
        if (mMatch == null) {
            if (other.mMatch != null) {
                return false;
            }
        }
        else if (!mMatch.equals(other.mMatch)) {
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
