/*
 * Identifies a signing item by a scope string and an ordered list of identifier values, with
 * equality and hashing over both. The constructor and getIdentifier each copy the list, so the
 * stored list is never the one a caller passed in or received back.
 */
package com.syrobex.datamodels.signing;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PacsSigningItemId implements SigningItemId {

    private final String mScope;
    private final List mIdentifer;

    public PacsSigningItemId(final String scope, final List identifier) {
        // Both arguments must be non-null; checkNotNull throws NullPointerException otherwise.
        Preconditions.checkNotNull(scope);
        Preconditions.checkNotNull(identifier);

        mScope = scope;
        mIdentifer = Lists.newArrayList(identifier);
    }

    @Override
    public String toString() {
        // Renders the scope in parentheses, a space, then the identifiers joined by commas; scope
        // A with identifiers 1 and 2 gives (A) 1,2.
        return "(" + mScope + ")" + " " + StringUtils.join(mIdentifer.iterator(), ',');
    }

    public String getScope() {
        return mScope;
    }

    public List getIdentifier() {
        return Lists.newArrayList(mIdentifer);
    }

    @Override
    public int hashCode() {
        // Combines the list and scope hashes with multiplier 31, over the same two fields equals
        // compares, so equal ids get equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mIdentifer == null) ? 0 : mIdentifer.hashCode());
        result = prime * result + ((mScope == null) ? 0 : mScope.hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // An exact class match is required, so a subclass instance never equals a
        // PacsSigningItemId.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final PacsSigningItemId other = (PacsSigningItemId) obj;
        if (mIdentifer == null) {
            if (other.mIdentifer != null) {
                return false;
            }
        } else if (!mIdentifer.equals(other.mIdentifer)) {
            return false;
        }

        if (mScope == null) {
            if (other.mScope != null) {
                return false;
            }
        } else if (!mScope.equals(other.mScope)) {
            return false;
        }

        return true;
    }
}
