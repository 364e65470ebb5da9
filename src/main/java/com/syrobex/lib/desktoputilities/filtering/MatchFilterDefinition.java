/*
 * Filter definition pairing a name with a search match, held as a ComparableMatch so two
 * definitions compare by the match's value.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Match;

import com.syrobex.lib.guiutilities.table.filtering.FilterDefinition;

public class MatchFilterDefinition implements FilterDefinition {

    private final String mName;
    private final ComparableMatch mMatch;

    public MatchFilterDefinition(String key, Match match) {
        mName = key;
        // The stored wrapper is never handed out; getMatch builds a new ComparableMatch from it on
        // each call.
        mMatch = new ComparableMatch(match);
    }

    public String getName() {
        return mName;
    }

    public Match getMatch() {
        return new ComparableMatch(mMatch);
    }

    /**
     * Combines match and name, the same fields equals compares, so equal definitions share a hash
     * code.
     */
    public int hashCode() {
        int result = 1;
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
        // Exact class comparison means a subclass instance is never equal to a
        // MatchFilterDefinition, even with the same name and match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MatchFilterDefinition other = (MatchFilterDefinition) obj;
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
