/*
 * Pairs a view code with its list of modifier codes, and compares and hashes by both. The
 * constructor copies the list and wraps it as unmodifiable, so later changes to the caller's list
 * do not show here. Callers of getViewModifierCodes also cannot add or remove entries.
 */
package com.syrobex.lib.imaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ViewCode {

    private final CodeSequenceMacro mViewCode;
    private final List mViewModifierCodes;

    /**
     * viewModifierCodes must not be null, because copying it into a new ArrayList would throw
     * NullPointerException. viewCode may be null.
     */
    public ViewCode(CodeSequenceMacro viewCode, List viewModifierCodes) {
        mViewCode = viewCode;
        mViewModifierCodes = Collections.unmodifiableList(new ArrayList(viewModifierCodes));
    }

    public CodeSequenceMacro getCode() {
        return mViewCode;
    }

    public List getViewModifierCodes() {
        return mViewModifierCodes;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((mViewCode == null) ? 0 : mViewCode.hashCode());
        result = PRIME * result + ((mViewModifierCodes == null) ? 0 : mViewModifierCodes.hashCode());
        return result;
    }

    @Override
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
        ViewCode other = (ViewCode) obj;
        if (mViewCode == null) {
            if (other.mViewCode != null) {
                return false;
            }
        } else if (!mViewCode.equals(other.mViewCode)) {
            return false;
        }
        // The constructor always assigns a list, so this branch comes down to list equality: the
        // same elements in the same order.
        if (mViewModifierCodes == null) {
            if (other.mViewModifierCodes != null) {
                return false;
            }
        } else if (!mViewModifierCodes.equals(other.mViewModifierCodes)) {
            return false;
        }
        return true;
    }

}
